/*
 * Builds Retrofit download services whose response bodies report progress as they are read.
 * getInstance() must run before createService(), since only it creates the logging interceptor and
 * the shared OkHttp builder with its timeouts; without it the builder is null. Each
 * createService() call gives the shared settings a fresh client carrying one extra interceptor
 * that wraps the body in a ProgressResponseBody bound to that listener.
 */
package cc.dranevan.net.api;

import rx.schedulers.Schedulers;
import rx.Subscriber;

import cc.dranevan.net.progress.ProgressListener;
import cc.dranevan.net.progress.ProgressResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class DownloadClient {
    /**
     * Read once at class load, so later changes to ApiConfig.BASE_URL do not reach
     * retrofitBuilder.
     */
    private static final String BASE_URL = cc.dranevan.config.ApiConfig.BASE_URL;
    private static volatile DownloadClient instance;
    static OkHttpClient.Builder httpClientBuilder;
    static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    static HttpLoggingInterceptor loggingInterceptor;

    private static final int TIMEOUT_SECONDS = 60;

    private DownloadClient() {
    }

    public static DownloadClient getInstance() {
        if (instance == null) {
            synchronized (DownloadClient.class) {
                if (instance == null) {
                    instance = new DownloadClient();
                    loggingInterceptor = createLoggingInterceptor();
                    configureClient();
                }
            }
        }
        return instance;
    }

    private static void configureClient() {
        httpClientBuilder = new OkHttpClient().newBuilder();
        // 三个超时时间均为 60 秒
        httpClientBuilder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor);
    }

    /**
     * 创建Http请求拦截器
     */
    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // HEADERS logs request and response lines and headers but no bodies, so the logger never
        // reads the downloaded file.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        return interceptor;
    }

    /**
     * 创建一个指定的Service接口实现
     * @param service   Service类
     * @param progressListener 下载进度监听
     * @return service接口实现
     */
    public static synchronized <S> S createService(Class<S> service, final ProgressListener progressListener) {
        // Building and then copying keeps the progress interceptor off httpClientBuilder;
        // otherwise each call would add one more listener to every later client.
        OkHttpClient.Builder builder = httpClientBuilder.build().newBuilder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        });
        OkHttpClient client = builder.build();//每次创建client  然后关联对应的一个拦截器  这个代价很大  这里先这么处理  后续优化


        // retrofitBuilder is shared, so the class lock keeps concurrent callers from swapping
        // clients between client() and build().
        return retrofitBuilder.client(client).build().create(service);
    }


    /**
     * range goes out verbatim as the Range header, e.g. bytes=100- for the body from byte 100 on;
     * subscriber callbacks run on an IO thread.
     */
    public static void downloadFile(String range, String url, ProgressListener progressListener, Subscriber<Response<ResponseBody>> subscriber) {
        DownloadClient.createService(DownloadService.class, progressListener).downloadRange(range, url)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

}

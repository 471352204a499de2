/*
 * Builds one shared OkHttpClient with 25-second timeouts, a 10 MiB disk cache and three
 * interceptors. Application interceptors run in the order added: cache control, then logging, then
 * the header interceptor, which adds the signed parameters just before the request leaves, so
 * logging sees the unsigned request. The cache-control interceptor is also a network interceptor,
 * rewriting responses before the cache stores them. The static fields call
 * BaseApplication.getInstance when the class loads, so the application must already exist.
 */
package cc.dranevan.basemoudle.network;

import cc.dranevan.basemoudle.account.RequestSigner;
import cc.dranevan.basemoudle.api.network.interceptor.LoggingInterceptor;
import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.basemoudle.util.common.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    private static OkHttpClient client;
    private static File cacheDir = new File(BaseApplication.getInstance().getCacheDir(), "dranevanCache");
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static int cacheSize = 10 * 1024 * 1024;
    private static Cache cache = new Cache(cacheDir, cacheSize);

    private final static int TIMEOUT_SECONDS = 25;

    /**
     * Adds fixed Connection and Content-Type headers to every outgoing request, and the signed
     * common parameters (token among them): to the form body of a form or body-less POST, to the
     * query of any other request (multipart uploads).
     */
    private final static Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            // Runs once per request, so each request gets a fresh timestamp and signature.
            RequestSigner.appendSignedParams(keys, values);
            RequestBody body = original.body();
            HttpUrl.Builder url = original.url().newBuilder();
            // A FormBody, or any non-null body of zero length, is rebuilt as a form; a null body,
            // as on GET, or a non-empty non-form body goes to the query branch.
            if (body instanceof FormBody || body != null && body.contentLength() == 0) {
                FormBody.Builder form = new FormBody.Builder();
                for (int i = 0; body instanceof FormBody && i < ((FormBody) body).size(); i++) {
                    // Existing pairs are copied with addEncoded so they are not encoded twice; the
                    // signed pairs are plain text and go through add.
                    form.addEncoded(((FormBody) body).encodedName(i), ((FormBody) body).encodedValue(i));
                }
                for (int i = 0; i < keys.size(); i++) {
                    form.add(keys.get(i), values.get(i));
                }
                body = form.build();
            } else {
                for (int i = 0; i < keys.size(); i++) {
                    url.addQueryParameter(keys.get(i), values.get(i));
                }
            }
            // Reusing the original method keeps the verb while swapping in the rebuilt body;
            // header replaces any earlier value of those names.
            Request request = original.newBuilder()
                    .url(url.build())
                    .header("Connection", "close")
                    .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .method(original.method(), body)
                    .build();
            return chain.proceed(request);
        }
    };
    private final static Interceptor loggingInterceptor = new LoggingInterceptor();
    private final static Interceptor cacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                // Offline, the request is answered from the cache alone (28 days stale at most).
                request = request.newBuilder()
                        .cacheControl(new CacheControl.Builder().onlyIfCached().maxStale(28, TimeUnit.DAYS).build())
                        .build();
            }
            // Network state is read again here, apart from the check made before the call.
            final Response response = chain.proceed(request);
            // Online responses are marked cacheable for 10 seconds, replacing the server's cache
            // headers.
            int maxAge = 10;
            if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                // 60 * 60 * 24 * 28 = 2,419,200 seconds.
                int maxStale = 60 * 60 * 24 * 28; // tolerate 28-day stale
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
        }
    };

    /**
     * Built on the first call and reused, so all requests share one connection pool and cache.
     */
    protected static OkHttpClient getClient() {
        if (null == client) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .addNetworkInterceptor(cacheControlInterceptor)
                    .addInterceptor(cacheControlInterceptor)
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(headerInterceptor)
                    .cache(cache);
            client = builder.build();
        }
        return client;
    }
}

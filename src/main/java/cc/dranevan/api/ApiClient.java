/*
 * Gives the app one shared client that lazily builds and caches a Retrofit proxy for each of seven
 * endpoint interfaces. getInstance creates the client on first use. Each getter then builds its
 * proxy on its first call and returns that same proxy afterwards. All proxies share the base URL
 * from ApiConfig, the OkHttp client from the inherited getClient, an RxJava call adapter and one
 * Gson. That Gson's ResponseDeserializer fills every BaseResponse and decodes its data into the
 * interface's declared type argument.
 */
package cc.dranevan.api;

import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.HttpClient;
import cc.dranevan.config.ApiConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient extends HttpClient {

    /**
     * Volatile so that, under the double-checked locking in getInstance, a thread that reads a
     * non-null value also sees the client's fields fully initialized.
     */
    public static volatile ApiClient instance;

    /**
     * Each of the seven API fields stays null until its getter first runs, so reading one directly
     * before then gives null.
     */
    public ChildrenApi childrenApi;
    public LoginApi loginApi;
    public MineApi mineApi;
    public HomeworkApi homeworkApi;
    public PhysicalApi physicalApi;
    public CommonApi commonApi;
    public EasyWorkApi easyWorkApi;

    /**
     * Registered for the raw BaseResponse class. Gson matches such a registration by raw type, so
     * every parameterization, BaseResponse<UserInfo> and BaseResponse<Object> alike, goes through
     * ResponseDeserializer.
     */
    private Gson gson =
            new GsonBuilder().registerTypeAdapter(BaseResponse.class, new ResponseDeserializer()).create();

    /**
     * One monitor serves all seven getters and is separate from the ApiClient.class monitor used
     * by getInstance. While one thread builds a proxy, other threads building any proxy wait.
     */
    private Object lock = new Object();

    public static ApiClient getInstance() {
        // The unlocked check skips synchronization once the client exists. The check inside the
        // lock stops two threads that both saw null from each creating a client.
        if (null == instance) {
            synchronized (ApiClient.class) {
                if (null == instance) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Every getter repeats this lazy build with its own Retrofit instance and identical settings.
     * A change to the chain has to be made in all seven to keep them alike.
     */
    public ChildrenApi getChildrenApi() {
        if (null == childrenApi) {
            synchronized (lock) {
                if (null == childrenApi) {
                    childrenApi = new Retrofit.Builder()
                            .baseUrl(ApiConfig.BASE_URL)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(getClient())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                            .create(ChildrenApi.class);
                }
            }
        }

        return childrenApi;
    }

    public LoginApi getLoginApi() {
        if (null == loginApi) {
            synchronized (lock) {
                if (null == loginApi) {
                    loginApi = new Retrofit.Builder()
                            .baseUrl(ApiConfig.BASE_URL)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(getClient())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                            .create(LoginApi.class);
                }
            }
        }

        return loginApi;
    }

    public MineApi getMineApi() {
        if (null == mineApi) {
            synchronized (lock) {
                if (null == mineApi) {
                    mineApi = new Retrofit.Builder()
                            .baseUrl(ApiConfig.BASE_URL)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(getClient())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                            .create(MineApi.class);
                }
            }
        }

        return mineApi;
    }

    public HomeworkApi getHomeworkApi() {
        if (null == homeworkApi) {
            synchronized (lock) {
                if (null == homeworkApi) {
                    homeworkApi = new Retrofit.Builder()
                            .baseUrl(ApiConfig.BASE_URL)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(getClient())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                            .create(HomeworkApi.class);
                }
            }
        }
        return homeworkApi;
    }

    public PhysicalApi getPhysicalApi() {
        if (null == physicalApi) {
            synchronized (lock) {
                if (null == physicalApi) {
                    physicalApi = new Retrofit.Builder()
                            .baseUrl(ApiConfig.BASE_URL)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(getClient())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                            .create(PhysicalApi.class);
                }
            }
        }
        return physicalApi;
    }

    public CommonApi getCommonApi() {
        if (null == commonApi) {
            synchronized (lock) {
                if (null == commonApi) {
                    commonApi = new Retrofit.Builder()
                            .baseUrl(ApiConfig.BASE_URL)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(getClient())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                            .create(CommonApi.class);
                }
            }
        }
        return commonApi;
    }

    public EasyWorkApi getEasyWorkApi() {
        if (null == easyWorkApi) {
            synchronized (lock) {
                if (null == easyWorkApi) {
                    easyWorkApi = new Retrofit.Builder()
                            .baseUrl(ApiConfig.BASE_URL)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(getClient())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                            .create(EasyWorkApi.class);
                }
            }
        }
        return easyWorkApi;
    }

    class ResponseDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                        JsonDeserializationContext context) throws JsonParseException {
            return parse(json, typeOfT, context);
        }

        /**
         * Always returns a BaseResponse, never null; when json.isJsonObject() is false no setter is
         * called on it.
         */
        public BaseResponse<?> parse(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            BaseResponse response = new BaseResponse();

            if (json.isJsonObject()) {
                JsonObject jsonObject = json.getAsJsonObject();
                // code and message are required. If either key is absent, get returns null and the
                // getAs call throws NullPointerException, which fails the whole response.
                response.setCode(jsonObject.get("code").getAsInt());
                response.setMessage(jsonObject.get("message").getAsString());

                // typeOfT is the full declared type, so for BaseResponse<UserInfo> index 0 is
                // UserInfo. A raw BaseResponse return type would make this cast throw
                // ClassCastException.
                Type elementType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
                // Example: {"code":0,"message":"ok","data":null} gives get("data") a JsonNull, not
                // null, so isJsonObject is false and the else branch runs. data then holds an
                // object decoded from an empty JSON object instead of null; a data array takes the
                // same path.
                if (jsonObject.get("data") != null
                        && jsonObject.get("data").isJsonObject()) {
                    response.setData(context.deserialize(jsonObject.get("data"), elementType));
                } else {
                    // missing or non-object data is read from an empty object
                    response.setData(context.deserialize(new JsonObject(),
                            elementType));
                }
            }
            return response;
        }


    }


}

/*
 * Passes each call through one HttpLoggingInterceptor at BASIC level, which logs the request line
 * and the response code, message and time, and returns the response unchanged.
 */
package cc.dranevan.basemoudle.api.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs each request line and the response status through OkHttp's HttpLoggingInterceptor.
 */
public class LoggingInterceptor implements Interceptor {

    private final HttpLoggingInterceptor logging =
            new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

    @Override
    public Response intercept(Chain chain) throws IOException {
        return logging.intercept(chain);
    }
}

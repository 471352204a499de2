/*
 * Declares a single ranged GET whose target URL is supplied per call and whose streamed response
 * arrives as an Observable.
 */
package cc.dranevan.net.api;

import rx.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
    @Streaming
    @GET
    Observable<Response<ResponseBody>> downloadRange(@Header("Range") String range, @Url String url);
}

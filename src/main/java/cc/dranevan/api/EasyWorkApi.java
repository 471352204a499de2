/*
 * Declares POST endpoints for today's assignments, a paged assignment list and marking one work
 * item finished.
 */
package cc.dranevan.api;

import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.modle.easywork.EasyWorkTodayData;

import rx.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface EasyWorkApi {
    @POST("genearch/assignment/today")
    Observable<BaseResponse<EasyWorkTodayData>> fetchTodayWork();

    /**
     * With Object as the type argument, ResponseDeserializer hands data to Gson's built-in Object
     * handling, which yields a map for a JSON object. page is sent as a string.
     */
    @POST("genearch/assignment/list")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> fetchWorkList(@Field("student_id") String studentId,
                                            @Field("page") String page);

    @POST("genearch/assignment/finish")
    @FormUrlEncoded
    Observable<BaseResponse<Object>> finishWork(@Field("work_item_id") String workItemId,
                                         @Field("feel_type") String feelType,
                                         @Field("use_time_type") String useTimeType);
}

/*
 * Declares POST endpoints for a student's homework: today's list, one day's detail, submitting an
 * item's record, finishing a day and several history views. Every method sends form fields except
 * fetchTodayList, which takes none and posts an empty body.
 */
package cc.dranevan.api;

import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.modle.homework.HomeWorkDetailData;
import cc.dranevan.modle.homework.HomeWorkFinishData;
import cc.dranevan.modle.homework.HomeWorkTotalData;
import cc.dranevan.modle.homework.history.HistoryAllData;
import cc.dranevan.modle.homework.history.HistoryDayData;
import cc.dranevan.modle.homework.history.HistoryWeekMountData;

import rx.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HomeworkApi {

    @POST("genearch/homework/today_list")
    Observable<BaseResponse<HomeWorkTotalData>> fetchTodayList();

    @POST("genearch/homework/work_list")
    @FormUrlEncoded
    Observable<BaseResponse<HomeWorkDetailData>> fetchHomeworkDetail(
            @Field("student_id") String studentId, @Field("work_date") String workDate
    );

    /**
     * record_data travels as a single form string, and any structure inside it is built by the
     * caller.
     */
    @POST("genearch/homework/do_work")
    @FormUrlEncoded
    Observable<BaseResponse<HomeWorkFinishData>> submitWork(
            @Field("student_id") String studentId, @Field("student_homework_id") String itemId,
            @Field("record_data") String recordData
    );

    @POST("genearch/homework/finish_work")
    @FormUrlEncoded
    Observable<BaseResponse<HomeWorkFinishData>> finishHomework(
            @Field("student_id") String studentId, @Field("homework_date") String date
    );

    /**
     * fetchDailyHistory and fetchWeeklyHistory post to the same path with the same fields, and
     * only the model the reply is decoded into differs. The caller must therefore pick the method
     * that matches the date_type it sends.
     */
    @POST("genearch/homework/history")
    @FormUrlEncoded
    Observable<BaseResponse<HistoryDayData>> fetchDailyHistory(
            @Field("student_id") String studentId, @Field("date_type") String dateType
    );

    @POST("genearch/homework/history")
    @FormUrlEncoded
    Observable<BaseResponse<HistoryWeekMountData>> fetchWeeklyHistory(
            @Field("student_id") String studentId, @Field("date_type") String dateType
    );

    @POST("genearch/homework/history_all")
    @FormUrlEncoded
    Observable<BaseResponse<HistoryAllData>> fetchAllHistory(
            @Field("student_id") String studentId, @Field("page") String page
    );
}

/*
 * Declares health endpoints under genearch/health: student info, body data, adding a record, score
 * lists, reports, news, experience data, history and a report card. Every method except
 * fetchStudentInfo posts a form. All except fetchStudentInfo and fetchNews send a student_id.
 */
package cc.dranevan.api;

import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.physical.ExpData;
import cc.dranevan.modle.physical.NationalData;
import cc.dranevan.modle.physical.NewsData;
import cc.dranevan.modle.physical.PhysicalBodayData;
import cc.dranevan.modle.physical.PhysicalData;
import cc.dranevan.modle.physical.ReportData;
import cc.dranevan.modle.physical.ScoreData;
import cc.dranevan.modle.physical.StudentInfo;

import rx.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PhysicalApi {

    @POST("genearch/health/student_info")
    Observable<BaseResponse<StudentInfo>> fetchStudentInfo();

    @POST("genearch/health/body_info")
    @FormUrlEncoded
    Observable<BaseResponse<PhysicalBodayData>> fetchBodyInfo(
            @Field("student_id") String studentId
    );

    /**
     * record_data is passed as one form string, and any structure inside it is built by the
     * caller.
     */
    @POST("genearch/health/item_add")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> addHealthItem(
            @Field("student_id") String studentId, @Field("record_data") String recordData
    );

    @POST("genearch/health/health_list")
    @FormUrlEncoded
    Observable<BaseResponse<ScoreData>> fetchHealthList(
            @Field("student_id") String studentId
    );

    @POST("genearch/health/report")
    @FormUrlEncoded
    Observable<BaseResponse<ReportData>> fetchReport(
            @Field("student_id") String studentId
    );

    /**
     * page is sent as a string, so the caller formats the page number itself.
     */
    @POST("genearch/health/news")
    @FormUrlEncoded
    Observable<BaseResponse<NewsData>> fetchNews(@Field("page") String page);

    @POST("genearch/health/exp_data")
    @FormUrlEncoded
    Observable<BaseResponse<ExpData>> fetchExpData(@Field("student_id") String studentId);

    @POST("genearch/health/history")
    @FormUrlEncoded
    Observable<BaseResponse<PhysicalData>> fetchHistory(
            @Field("student_id") String studentId
    );


    /**
     * report_card has its own path and model, NationalData, separate from fetchReport.
     */
    @POST("genearch/health/report_card")
    @FormUrlEncoded
    Observable<BaseResponse<NationalData>> fetchReportCard(@Field("student_id") String studentId);

}

/*
 * Declares Retrofit POST endpoints for binding students to an account, most of them under
 * genearch/children. They cover checking and requesting a binding, searching schools, listing,
 * deleting and defaulting a child, approving or removing other bound accounts, and uploading a
 * child's image. Each reply is decoded as a BaseResponse wrapping the named model. Methods with
 * @FormUrlEncoded send their @Field arguments as a form body, and Retrofit omits any field whose
 * argument is null.
 */
package cc.dranevan.api;

import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.modle.UserInfo;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.children.BindMasterData;
import cc.dranevan.modle.children.ChildrenBindStatusData;
import cc.dranevan.modle.children.ChildrenDeleteData;
import cc.dranevan.modle.children.ChildrenWaitData;
import cc.dranevan.modle.children.ManageChildrenData;
import cc.dranevan.modle.children.ManageChildrenDetailData;
import cc.dranevan.modle.children.SchoolData;
import cc.dranevan.modle.children.SelectChildrenData;

import rx.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface ChildrenApi {

    @POST("genearch/children/children_bind_status")
    @FormUrlEncoded
    Observable<BaseResponse<ChildrenBindStatusData>> checkBindStatus(
            @Field("school_id") String schoolId, @Field("student_code") String studentCode,
            @Field("student_name") String studentName
    );

    @POST("genearch/children/add_again")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> addChildAgain(@Field("id") String id);

    @POST("genearch/children/add")
    @FormUrlEncoded
    Observable<BaseResponse<UserInfo>> addChild(
            @Field("identity") String identity, @Field("school_id") String schoolId,
            @Field("id_card") String idCard, @Field("student_name") String studentName
    );

    @POST("common/school_list")
    @FormUrlEncoded
    Observable<BaseResponse<SchoolData>> searchSchools(@Field("name") String name);

    @POST("genearch/mine/change_remark")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> changeRemark(
            @Field("remark") String remark, @Field("to_parent_id") String toParentId
    );

    /**
     * Each map entry becomes one multipart part named by its key and sent with that RequestBody's
     * own media type. The caller decides which keys and parts go in.
     */
    @POST("genearch/children/children_image_change")
    @Multipart
    Observable<BaseResponse<Verification>> uploadChildImage(@PartMap Map<String, RequestBody> params);

    @POST("genearch/homework/child_list")
    @FormUrlEncoded
    Observable<BaseResponse<SelectChildrenData>> fetchHomeworkChildren(@Field("student_id") String studentId);

    @POST("genearch/children/review_list")
    Observable<BaseResponse<ChildrenWaitData>> fetchReviewList();

    @POST("genearch/children/list")
    Observable<BaseResponse<ManageChildrenData>> fetchChildrenList();

    @POST("genearch/children/student/del")
    @FormUrlEncoded
    Observable<BaseResponse<ChildrenDeleteData>> deleteStudent(@Field("student_id") String studentId);

    /**
     * Uses a different path from MineApi.fetchVerifyList, which sits under genearch/children/mine,
     * and decodes into ManageChildrenDetailData rather than Verification.
     */
    @POST("genearch/mine/children_verify_list")
    @FormUrlEncoded
    Observable<BaseResponse<ManageChildrenDetailData>> fetchVerifyDetail(@Field("student_id") String studentId);

    @POST("genearch/children/default")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> setDefaultChild(@Field("student_id") String studentId);

    /**
     * agreeBinding and removeBinding send the same two fields and differ only in their path.
     */
    @POST("genearch/children/account/agree")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> agreeBinding(
            @Field("account_id") String accountId, @Field("student_id") String studentId
    );

    @POST("genearch/children/account/del")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> removeBinding(
            @Field("account_id") String accountId, @Field("student_id") String studentId
    );

    @POST("genearch/children/bind_master_param")
    @FormUrlEncoded
    Observable<BaseResponse<BindMasterData>> fetchBindMasterParams(@Field("apply_account_id") String applyAccountId);
}

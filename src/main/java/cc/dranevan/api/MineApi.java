/*
 * Declares account settings endpoints for the default child, a verify list, password check and
 * change, phone and name changes, and avatar upload. Most are form POSTs. fetchDefaultChildren
 * sends an empty body, and uploadAvatar sends multipart parts.
 */
package cc.dranevan.api;

import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.mine.MineData;

import rx.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface MineApi {

    @POST("genearch/mine/get_default_children")
    Observable<BaseResponse<MineData>> fetchDefaultChildren();

    /**
     * This path is not the same as the genearch/mine/children_verify_list used by
     * ChildrenApi.fetchVerifyDetail, and its reply decodes into Verification.
     */
    @POST("genearch/children/mine/children_verify_list")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> fetchVerifyList(@Field("student_id") String studentId);

    @POST("user/check_password")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> checkPassword(
            @Field("password") String password, @Field("type") String type
    );

    @POST("user/change_pwd")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> changePassword(
            @Field("oldpwd") String oldPwd, @Field("newpwd") String newPwd, @Field("type") String type
    );

    @POST("user/edit_user_phone")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> changePhone(
            @Field("phone") String phone, @Field("code") String code, @Field("password") String password,
            @Field("prefix") String prefix, @Field("type") String type
    );

    /**
     * Each map entry is sent as one part named by its key, and the caller builds the RequestBody
     * values.
     */
    @POST("user/parent_avator_upload")
    @Multipart
    Observable<BaseResponse<Verification>> uploadAvatar(@PartMap Map<String, RequestBody> params);

    @POST("user/edit_user_name")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> changeName(@Field("name") String name);
}

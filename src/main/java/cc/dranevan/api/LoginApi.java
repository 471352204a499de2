/*
 * Declares the account endpoints under user/: login, password reset, registration, and sending and
 * checking verification codes. Each is a form POST, and the reply carries UserInfo where an
 * account comes back and Verification otherwise.
 */
package cc.dranevan.api;

import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.modle.UserInfo;
import cc.dranevan.modle.Verification;

import rx.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {

    /**
     * Fields are encoded in parameter order, so type goes before password and account. Retrofit
     * omits any field whose value is null.
     */
    @POST("user/login")
    @FormUrlEncoded
    Observable<BaseResponse<UserInfo>> login(
            @Field("type") String type, @Field("password") String password, @Field("account") String account
    );

    @POST("user/forget_pwd")
    @FormUrlEncoded
    Observable<BaseResponse<UserInfo>> resetPassword(
            @Field("account") String account, @Field("code") String code, @Field("password") String password
    );

    @POST("user/get_verify_code")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> getVerifyCode(
            @Field("phone") String phone, @Field("type") String type
    );

    @POST("user/register_patriarch")
    @FormUrlEncoded
    Observable<BaseResponse<UserInfo>> registerPatriarch(
            @Field("account") String account, @Field("realname") String realname,
            @Field("code") String code, @Field("type") String type, @Field("password") String password
    );

    @POST("user/check_verify_code")
    @FormUrlEncoded
    Observable<BaseResponse<Verification>> checkVerifyCode(
            @Field("phone") String phone, @Field("code") String code, @Field("type") String type
    );
}

/*
 * Declares app-wide POST endpoints for startup data, the latest-version check and score level
 * setup.
 */
package cc.dranevan.api;

import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.modle.InitData;
import cc.dranevan.modle.update.UpdateData;

import rx.Observable;

import com.google.gson.JsonObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommonApi {
    @POST("common/init")
    Observable<BaseResponse<InitData>> fetchInit();

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of ApiConfig.BASE_URL. Paths without it, like common/init, are appended to that base.
     */
    @POST("/common/get_latest_version")
    @FormUrlEncoded
    Observable<BaseResponse<UpdateData>> checkLatestVersion(@Field("i_version") String version);

    /**
     * data is decoded into JsonObject itself, so no model class sits in between.
     */
    @POST("/genearch/score_level_init")
    Observable<BaseResponse<JsonObject>> fetchScoreLevels();

}

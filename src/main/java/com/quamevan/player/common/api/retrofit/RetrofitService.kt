/*
 * Declares the HTTP endpoints that Retrofit turns into Call objects; RetrofitClient reaches them
 * through services supplied by UtilBase, each bound to one of its Retrofit instances. Most
 * endpoints return the raw body as a String for the caller to parse, while checkVideoPluginVer is
 * decoded into UpdateInfo by a converter. The two report endpoints post form-encoded fields to a
 * caller-chosen path substituted into the URL.
 */
package com.quamevan.player.common.api.retrofit

import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.api.retrofit.model.UpdateInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit对外暴露的方法
 */
interface RetrofitService {

    /**
     * 查询广告顺序
     * @param versionCode APP版本号
     * @param platform APP平台标识
     * @param client 客户端渠道标识
     */
     @GET("v1/player/adc")
    fun getAdOrder(@Query("version_code") versionCode: Int,
                   @Query("platform") platform:String,
                   @Query("client") client:String): Call<String>

    /**
     * 获取更新信息
     * @param productId 产品标识
     * @param platform 平台标识
     */
    @GET("get_version")
    fun checkVideoPluginVer(@Query("productid") productId: String,
                            @Query("platform") platform: String): Call<UpdateInfo>

    /**
     * Sends platform, channel, ver and func as query parameters and returns the raw response body.
     */
    @GET("v1/player/ad")
    fun isFuncEnable(@Query("platform") platform: String,
                     @Query("channel") channel: String,
                     @Query("ver") ver:Int,
                     @Query("func")func:String): Call<String>

    /**
     * 数据上报
     * @param path 路径
     * @param iVersion 协议版本
     * @param dateTime 日志生成时间
     * @param sign 签名
     * @param logs 日志JSON字符串
     */
    @FormUrlEncoded
    @POST("{path}")
    fun report(@Path("path")path:String,@Field("iVersion")iVersion:Int,@Field("dateTime")dateTime:Long,@Field("sign")sign:String,@Field("logs")logs:String): Call<String>

    /**
     * Sends the same form fields as report, but here sign comes before dateTime in the parameter
     * list, so positional callers must follow this order.
     */
    @FormUrlEncoded
    @POST("{path}")
    fun reportSearch(@Path("path")path:String,@Field("iVersion")iVersion:Int,@Field("sign")sign:String,@Field("dateTime")dateTime:Long,@Field("logs")logs:String): Call<String>

    @GET("v1/player/promote_app")
    fun getPromoteInfo(): Call<String>

    /**
     * platform defaults to "android" when omitted; all other values are sent exactly as given.
     */
    @GET("v1/player/notice")
    fun getNoticeUrl(@Query("dbver") dbver: String,
                     @Query("plugver") plugver: String,
                     @Query("appver") appver: String,
                     @Query("imei") imei: String,
                     @Query("channel") channel: String,
                     @Query("platform")  platform: String = "android"): Call<String>
    
    /**
     * Takes only the channel and returns the raw body for the caller to parse.
     */
    @GET("v1/player/tv_cl_rec_apps")
    fun getTvRecApps(@Query("channel") channel: String): Call<String>

    /**
     * 查询检测信息
     */
    @GET("v1/player/settings")
    fun checkAudit(@Query("platform") platform: String,
                   @Query("id")id:String,
                   @Query("version")version:String,
                   @Query("channel")channel:String):Call<String>

    @GET("v1/player/func_info")
    fun getNovelUrl(@Query("func") func: String,
                    @Query("platform") platform: String = "android",
                    @Query("pkg") pkg: String = UtilBase.getPackageName(),
                    @Query("channel") channel: String = UtilBase.getChannel(UtilBase.getAppContext()),
                    @Query("vetsion") vetsion: String = UtilBase.getVersionName()): Call<String>
}

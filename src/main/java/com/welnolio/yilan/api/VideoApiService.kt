/*
 * Declares the video API endpoints. Each returns a Call whose body is an ApiResult wrapping the
 * payload type shown. When built through YilanClient.videoApi, each request passes through
 * ApiInterceptor before it is sent.
 */
package com.welnolio.yilan.api

import com.welnolio.yilan.api.model.ApiResult
import com.welnolio.yilan.api.model.Channel
import com.welnolio.yilan.api.model.ChannelVideo
import com.welnolio.yilan.api.model.VideoProvider
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface VideoApiService {


    @GET("/plat/getchannel")
    fun getChannel(): Call<ApiResult<List<Channel>>>

    /**
     * reqnums defaults to 8 when omitted; the id, page and time range values must always be given.
     */
    @GET("/plat/channellist")
    fun getChannelList(@Query("id") id: Long,
                       @Query("pg") pg: Long,
                       @Query("begin_time") begin_time: Long,
                       @Query("end_time") end_time: Long,
                       @Query("reqnums") reqnums: Int = 8)
            : Call<ApiResult<List<ChannelVideo>>>

    /**
     * Empty defaults are still sent, as empty query values such as uid=.
     */
    @GET("/plat/timeline")
    fun getTimeline(@Query("uid") uid: String = "",
                    @Query("channel_id") channel_id: String = "",
                    @Query("log_id") log_id: String = ""): Call<ApiResult<List<ChannelVideo>>>

    /**
     * Same path as getTimeline, but this one never sends log_id.
     */
    @GET("/plat/timeline")
    fun getNoLogTimeline(@Query("uid") uid: String = "",
                         @Query("channel_id") channel_id: String = "")
            : Call<ApiResult<List<ChannelVideo>>>

    @GET("/plat/getuid")
    fun getUid(@Query("uid") uid: String = "是"): Call<ApiResult<Map<String, String>>>

    /**
     * Without a leading slash the path resolves against the base URL; since that is the bare host,
     * it reaches the same root as the slashed paths.
     */
    @GET("plat/getauthor")
    fun getAuthor(@Query("id") id: String): Call<ApiResult<List<VideoProvider>>>

    /**
     * Retrofit leaves category_id out of the query when it is null.
     */
    @GET("plat/search")
    fun getSearchResult(@Query("key") key: String,
                        @Query("category_id") category_id: String?): Call<ApiResult<List<ChannelVideo>>>

}

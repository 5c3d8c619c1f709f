/*
 * Declares the GET endpoints of the data host, each returning an untyped Call. A caller that omits
 * an argument still sends that query parameter, with the fixed default string as its value.
 */
package com.welnolio.yilan.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface DataService {

    @GET("/platform/videoplay")
    fun videoPlay(@Query("videoid") videoId: String = "无",
                  @Query("referpage") referPage: String = "无",
                  @Query("logid") logId: String = "无",
                  @Query("taskid") taskId: String = "无"): Call<Any>

    @GET("/platform/videoshow")
    fun videoShowed(@Query("videoid") videoId: String = "无",
                    @Query("referpage") referPage: String = "无"): Call<Any>

    @GET("/platform/videoshow")
    fun videoInteract(@Query("videoid") videoId: String = "无",
                      @Query("event") event: String = "无"): Call<Any>
}

/*
 * Builds Retrofit services for two hosts: videoApi targets the video API host and data targets the
 * data host. Both share the Retrofit setup from readyClient and differ only in base URL and
 * interceptor. Each call builds a new OkHttpClient and Retrofit instance, while the interceptor
 * objects are shared.
 */
package com.welnolio.yilan.api

import com.welnolio.yilan.util.GsonConverterFactory
import com.welnolio.yilan.util.ToStringConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class YilanClient {

    companion object {

        private const val VIDEO_DOMAIN = "openapis.yladm.com"
        private const val VIDEO_API_HOST = "https://${VIDEO_DOMAIN}"

        private const val DATA_DOMAIN = "data.1lan.tv"
        private const val DATA_HOST = "https://${DATA_DOMAIN}"

        private const val S_SCHEMA = "https://"

        /**
         * Retrofit asks converter factories in the order they were added, so GsonConverterFactory
         * gets the first chance at every body type and ToStringConverterFactory handles only the
         * types it declines.
         */
        private fun readyClient(basePath: String): Retrofit.Builder {
            return Retrofit.Builder()
                    .baseUrl(basePath)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ToStringConverterFactory())
        }

        /**
         * Created once with the companion and reused by every client that data() and videoApi()
         * build.
         */
        private val dataInterceptor = DataInterceptor()
        private val apiInterceptor = ApiInterceptor()

        fun videoApi(): VideoApiService {
            val client = OkHttpClient.Builder()
                    .addInterceptor(apiInterceptor)
                    .build()
            return readyClient(VIDEO_API_HOST)
                    .client(client)
                    .build()
                    .create(VideoApiService::class.java)
        }

        fun data(): DataService {
            val client = OkHttpClient.Builder()
                    .addInterceptor(dataInterceptor)
                    .build()
            return readyClient(DATA_HOST)
                    .client(client)
                    .build()
                    .create(DataService::class.java)
        }

    }
}

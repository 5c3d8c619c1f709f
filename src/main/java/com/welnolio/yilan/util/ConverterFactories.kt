package com.welnolio.yilan.util

/** Retrofit's served converter-gson, under the name the short-video client imports. */
typealias GsonConverterFactory = retrofit2.converter.gson.GsonConverterFactory

/** The app's String converter, under the name the short-video client imports. */
typealias ToStringConverterFactory = com.quamevan.player.common.api.retrofit.ToStringConverterFactory

package com.quamevan.player.common.api.retrofit

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Retrofit converter for String bodies: a response body as its text, a String as a text body.
 */
class ToStringConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
            if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>,
                                      retrofit: Retrofit): Converter<*, RequestBody>? =
            if (type == String::class.java) Converter<String, RequestBody> { RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), it) } else null

    companion object {
        fun create() = ToStringConverterFactory()
    }
}

/** The same converter under the name the other clients use. */
typealias StringConverterFactory = ToStringConverterFactory

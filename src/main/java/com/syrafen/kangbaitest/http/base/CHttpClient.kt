/*
 * Builds the network stack: one OkHttpClient that adds the token saved in MMKV to each request and
 * logs traffic, and two Retrofit factories that wrap that client with or without a Gson converter.
 * createService then makes an API proxy from either Retrofit.
 */
package com.syrafen.kangbaitest.http.base

import android.content.Context
import com.tencent.mmkv.MMKV
import com.syrafen.kangbaitest.ksf.TOKEN_KEY
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

fun createOkHttpClient(context: Context): OkHttpClient {
    return OkHttpClient.Builder().apply {

        // The cache holds up to 100 * 1024 * 1024 = 104,857,600 bytes under cacheDir.
        cache(Cache(File(context.cacheDir, "http_cache"), 100 * 1024 * 1024L))

        connectTimeout(60L, TimeUnit.SECONDS)
        readTimeout(60L, TimeUnit.SECONDS)
        writeTimeout(60L, TimeUnit.SECONDS)
        retryOnConnectionFailure(true)

        addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // The token and Content-Type headers are added only while the key is stored. If
                // the key is present but decodes to null, an empty token header is sent.
                if (MMKV.defaultMMKV().contains(TOKEN_KEY)) {
                    val newRequest = request.newBuilder()
                        .addHeader("token", MMKV.defaultMMKV().decodeString(TOKEN_KEY) ?: "")
                        .addHeader("Content-Type", "application/json")
                        .build()
                    return chain.proceed(newRequest)
                }
                return chain.proceed(request)
            }
        })
        // This interceptor is added after the token interceptor, so it logs the token header;
        // redactHeader masks that header's value in the log.
        addInterceptor(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
            redactHeader("token")
        })
    }.build()
}

fun createGsonRetrofit(client: OkHttpClient, url: String): Retrofit {
    return Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build()
}

/**
 * With no converter added, service methods here must use Retrofit's built-in types, such as OkHttp
 * ResponseBody, instead of Gson-mapped beans.
 */
fun createRawRetrofit(client: OkHttpClient, url: String): Retrofit {
    return Retrofit.Builder()
        .baseUrl(url)
        .client(client)
        .build()
}

fun <S> createService(serviceClass: Class<S>, retrofit: Retrofit): S {
    return retrofit.create(serviceClass)
}

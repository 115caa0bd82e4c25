/*
 * Builds one shared Retrofit instance over a default OkHttp client with Gson conversion, and hands
 * out typed service implementations from it.
 */
package com.fenvanor.bhm.Utils

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Retrofit needs the trailing slash, and relative endpoint paths resolve against this base.
     */
    const val BASE_URL = "https://api.app.example/appapi/api/"

    private val client = OkHttpClient.Builder()
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build()

    /**
     * Each call returns a new proxy for the interface, all sharing the same client and base URL.
     */
    fun <T> buildService(service: Class<T>): T {
        return retrofit.create(service)
    }
}

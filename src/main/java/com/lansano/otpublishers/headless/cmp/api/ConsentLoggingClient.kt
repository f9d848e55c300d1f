package com.lansano.otpublishers.headless.cmp.api

import android.content.Context
import io.zaltalia.rdr2map.R
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/** Posts a stored consent payload to an end point of the consent server (consent_base_url). */
class ConsentLoggingClient(context: Context) {
    /**
     * The scalars converter lets Call<String> return the raw reply body. Retrofit rejects a base
     * url whose path does not end in a slash.
     */
    private val api = Retrofit.Builder()
        .baseUrl(context.getString(R.string.consent_base_url))
        .client(CmpApiClient.client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
        .create(ConsentLoggingApi::class.java)

    /** Runs on the caller's thread; a network failure throws IOException. */
    fun logConsent(endPoint: String, payload: String): Response<String>? =
        api.log(endPoint, RequestBody.create(MediaType.get("application/json; charset=utf-8"), payload)).execute()

    interface ConsentLoggingApi {
        // @Url takes the end point at call time, so one method serves every end point; a relative
        // one is resolved against the base url.
        @POST
        fun log(@Url endPoint: String, @Body payload: RequestBody): Call<String>
    }
}

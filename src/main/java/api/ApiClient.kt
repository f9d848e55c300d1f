/*
 * Gives the app one lazily built Retrofit service over ApiService, reached through api(). An
 * OkHttp interceptor reads the stored token from Preferences on each request, so a sign-in or
 * sign-out applies to the next call without rebuilding the client. Moshi with the GeoJSON and
 * LatLng adapters parses bodies.
 */
package api

import com.aungkyawpaing.geoshi.adapter.GeoshiJsonAdapterFactory
import com.squareup.moshi.Moshi
import io.reactivex.schedulers.Schedulers
import io.zaltalia.rdr2map.model.LatLngJsonAdapter
import io.zaltalia.rdr2map.utils.Preferences
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The one Retrofit client over [ApiService]: the signed-in user's token rides on every request.
 */
object ApiClient {
    val moshi: Moshi = Moshi.Builder().add(GeoshiJsonAdapterFactory()).add(LatLngJsonAdapter()).build()

    private val service: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = Preferences.instance.getAuthToken()
                // With no stored token (null or empty), the request goes out unchanged, without an
                // Authorization header.
                val request = if (token.isNullOrEmpty()) {
                    chain.request()
                } else {
                    chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                }
                chain.proceed(request)
            }
            .build()
        // Rx calls subscribe on the io scheduler, so callers need not choose one.
        Retrofit.Builder()
            .baseUrl(ApiService.Companion.baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ApiService::class.java)
    }

    fun api(): ApiService = service
}

/*
 * Wraps the API's Nazar cycle request and formats the current UTC date as a day number and month
 * name. One shared instance is built eagerly from ApiClient. getNazarCycles copies the response's
 * validForToday flag into this repository on success, so the flag reads false until a fetch
 * succeeds.
 */
package io.zaltalia.rdr2map.repository

import android.annotation.SuppressLint
import api.ApiClient
import api.ApiService
import io.zaltalia.rdr2map.model.TagFilters
import io.reactivex.Single
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class NazarRepository (
    val api: ApiService,
) {
    companion object {
        private val INSTANCE: NazarRepository = NazarRepository(ApiClient.api())

        fun getSharedInstance(): NazarRepository {
            return INSTANCE
        }

        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat("d MMMM").apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    var validForToday: Boolean = false
        private set

    fun getCurrentNazarDate(): Date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).time

    fun formatNazarDate(): String {
        val nazarDate = getCurrentNazarDate()
        return dateFormat.format(nazarDate)
    }

    fun getNazarCycles(): Single<TagFilters> {
        // The flag only changes when a subscribed request succeeds; an error leaves the previous
        // value in place.
        return api.getNazarCycles().doOnSuccess {
            validForToday = it.validForToday
        }
    }
}

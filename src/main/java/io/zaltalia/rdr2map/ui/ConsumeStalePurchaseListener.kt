/*
 * Holds no state and passes nothing onward. An error is logged with its response code, and a
 * success is logged at debug level.
 */
package io.zaltalia.rdr2map.ui

import org.solovyev.android.checkout.RequestListener
import timber.log.Timber

/**
 * Logs the result of consuming a purchase.
 */
class ConsumeStalePurchaseListener : RequestListener<Any> {
    override fun onError(response: Int, e: Exception) {
        Timber.e(e, "Couldn't consume purchase: $response")
    }

    override fun onSuccess(result: Any) {
        Timber.d("onSuccess: $result")
    }
}

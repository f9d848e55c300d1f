/*
 * Completes the Rx emitter whether consumption succeeds or fails, so the waiting Completable never
 * signals an error. A failure is only logged, with the purchase's order id.
 */
package io.zaltalia.rdr2map.ui

import io.reactivex.CompletableEmitter
import org.solovyev.android.checkout.Purchase
import org.solovyev.android.checkout.RequestListener
import timber.log.Timber

class ConsumePurchaseListener(
        internal val callback: CompletableEmitter,
        internal val purchase: Purchase) : RequestListener<Any> {
    override fun onError(response: Int, e: Exception) {
        Timber.e(e, "Error consuming purchase: ${purchase.orderId}")
        callback.onComplete()
    }

    override fun onSuccess(result: Any) {
        callback.onComplete()
        Timber.i("Purchase consumed: $result")
    }
}

/*
 * Once the Checkout billing service is ready, asks it to consume the given purchase by its token.
 * The emitter goes to a ConsumePurchaseListener, which completes it.
 */
package io.zaltalia.rdr2map.ui

import io.reactivex.CompletableEmitter
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Purchase

class ConsumePurchaseCallback(
        private val purchase: Purchase,
        internal val callback: CompletableEmitter) : Checkout.EmptyListener() {

    override fun onReady(requests: BillingRequests) {
        requests.consume(purchase.token,
                ConsumePurchaseListener(callback, purchase)
        )
    }
}

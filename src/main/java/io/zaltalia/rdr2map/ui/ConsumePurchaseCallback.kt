package io.zaltalia.rdr2map.ui

import completion.CompletionCallback
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Purchase

class ConsumePurchaseCallback(
        private val purchase: Purchase,
        internal val callback: CompletionCallback) : Checkout.EmptyListener() {

    /**
     * The purchase token identifies what is consumed; the listener reports back through callback.
     */
    override fun onReady(requests: BillingRequests) {
        requests.q(purchase.token,
                ConsumePurchaseListener(callback, purchase)
        )
    }
}

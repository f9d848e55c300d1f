package io.zaltalia.rdr2map.ui

import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout

/**
 * Loads all in-app purchases and consumes the first one.
 */
class RestorePurchasesCallback : Checkout.EmptyListener() {
    /**
     * Runs once billing is ready and queries only in-app products, not subscriptions.
     */
    override fun onReady(requests: BillingRequests) {
        requests.getAllPurchases("inapp", RestorePurchasesListener(requests))
    }
}

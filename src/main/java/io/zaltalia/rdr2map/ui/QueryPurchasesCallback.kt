/*
 * When billing is ready, requests every purchase of the inapp type. The result goes to a
 * QueryPurchasesListener, which receives the same progress dialog and activity.
 */
package io.zaltalia.rdr2map.ui

import android.app.ProgressDialog
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout

/**
 * Query Purchases to see if Pro Upgrade was purchased.
 */
class QueryPurchasesCallback(
        private val dialog: ProgressDialog,
        private val activity: MapActivity) : Checkout.EmptyListener() {

    override fun onReady(requests: BillingRequests) {
        requests.getAllPurchases(
                "inapp", QueryPurchasesListener(dialog, activity)
        )
    }
}

/*
 * Uses the BillingRequests that ran the query to consume only the first purchase returned, if
 * there is one. ConsumeStalePurchaseListener reports the outcome. A failed query is only logged,
 * and an empty list does nothing.
 */
package io.zaltalia.rdr2map.ui

import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Purchases
import org.solovyev.android.checkout.RequestListener
import timber.log.Timber

class RestorePurchasesListener (val requests: BillingRequests)  : RequestListener<Purchases> {
    override fun onError(response: Int, e: Exception) {
        Timber.e(e, "Couldn't load purchases: $response")
    }

    override fun onSuccess(result: Purchases) {
        if (result.list.isNotEmpty()) {
            requests.consume(result.list[0].token, ConsumeStalePurchaseListener())
        }
    }
}

/*
 * Handles the reply to the purchase query and closes the caller's progress dialog on every
 * outcome. On success, the first purchase whose sku equals MapActivity.productId is passed to
 * activity.verifyPurchase. A failed query, or a reply with no matching sku, ends in an alert whose
 * only button starts an email through NavigationDialogs.sendEmail. The two alerts differ only in
 * their message text.
 */
package io.zaltalia.rdr2map.ui

import android.app.ProgressDialog
import androidx.appcompat.app.AlertDialog
import io.zaltalia.rdr2map.utils.NavigationDialogs
import org.solovyev.android.checkout.Purchases
import org.solovyev.android.checkout.RequestListener
import timber.log.Timber

/**
 * Query Purchases to see if Pro Upgrade was purchased.
 */
class QueryPurchasesListener(
        internal val dialog: ProgressDialog,
        internal val activity: MapActivity) : RequestListener<Purchases> {
    override fun onError(response: Int, e: Exception) {
        Timber.e(e, "Couldn't load purchases: $response")

        dialog.dismiss()

        // The alert offers no retry of the query, only the email action.
        AlertDialog.Builder(activity)
                .setTitle("Something went wrong")
                .setMessage(
                        "We couldn't load your Play Store account purchases - "
                                + "which is very strange :/ Please email "
                                + "support@app.example"
                                + " and we'll get you sorted ASAP!"
                )
                .setPositiveButton("Send Email") { _, _ ->
                    NavigationDialogs.sendEmail(
                            activity, "Android PRO Upgrade Issue"
                    )
                }
                .show()
    }

    override fun onSuccess(result: Purchases) {
        // filter to pull out only the correct purchase (if multiple
        // purchases are added for whatever reason)
        val filteredPurchaseList = result.list.filter {
            // Purchases with any other sku are dropped, so an account holding only unrelated
            // in-app items takes the else branch.
            it.sku == MapActivity.productId
        }

        // The dialog is dismissed before either branch runs, just as onError does, so it never
        // stays open after a reply.
        dialog.dismiss()

        if (filteredPurchaseList.isNotEmpty()) {
            // If several purchases share the sku, only the first in the list is verified.
            activity.verifyPurchase(filteredPurchaseList.first())
        } else {
            AlertDialog.Builder(activity)
                    .setTitle("Something went wrong")
                    .setMessage(
                            "We didn't find any purchases on your account "
                                    + "- which is very strange :/ Please email "
                                    + "support@app.example"
                                    + " and we'll get you sorted ASAP!"
                    )
                    .setPositiveButton(
                            "Send Email"
                    ) { _, _ ->
                        NavigationDialogs.sendEmail(
                                activity, "Android PRO Upgrade Issue"
                        )
                    }
                    .show()
        }
    }
}

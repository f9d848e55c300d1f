/*
 * Robolectric tests that drive MapActivity against the stub backend of BackendRule to check the
 * PRO purchase flow and the gates on PRO features. Most tests sign in through TestHost, open the
 * map and tap a gated control. They then inspect the upgrade sheet, a dialog, a toast, or the user
 * as the server stores it. To test the PRO side, a test sets the account to PRO on the server with
 * setPro, signs in again and opens a second map, so that screen loads the new status.
 */
package io.zaltalia.rdr2map.ui

import account.UserManager
import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.widget.TextView
import api.ApiClient
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.maps.GoogleMap
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.TestHost
import io.zaltalia.rdr2map.ui.fragment.UpgradeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** PRO: buying it through Google Play, and the gates that keep its features from free users. */
@RunWith(RobolectricTestRunner::class)
class ProFeaturesTest {
    /**
     * JUnit applies this rule around each test; setPro and baseUrl below act on its server.
     */
    @get:Rule
    val backend = BackendRule()
    /**
     * A getter, not a stored value, so each use reads the rule's server as it is at that moment.
     */
    private val server get() = backend.server

    /** A signed-in free user taps "track category", which PRO gates, and then the sheet's Upgrade button. */
    private fun tapUpgrade(activity: MapActivity) {
        TestHost.tapTrackCategory(activity)
        // runUntil polls until the sheet is added under its tag; the !! fails the test if it never
        // shows.
        val sheet = upgradeSheet(activity)!!
        // Settling between finding the sheet and clicking lets the sheet finish showing before its
        // button is used.
        TestHost.settle(activity)
        sheet.upgradeButton.performClick()
    }

    @Test
    fun upgradingOpensGooglePlayWhoseCancelledPurchaseLeavesTheUserFree() {
        TestHost.signIn()
        val (activity, _) = TestHost.openMap()
        tapUpgrade(activity)
        // The purchase screen is started as an IntentSender; its request code is needed to hand a
        // result back to the activity.
        val purchaseScreen = TestHost.runUntil { shadowOf(activity).lastIntentSenderRequest }!!
        // Delivers a cancelled result under the same request code, with data built by the stub
        // billing.
        shadowOf(activity).callOnActivityResult(purchaseScreen.requestCode, Activity.RESULT_CANCELED, TestHost.playBilling.purchaseResult())
        TestHost.settle(activity)
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.getInstance().currentUser!!.isPro)
    }

    @Test
    fun anOwnedPurchaseWithoutPlaysSignatureIsNotApplied() {
        TestHost.signIn()
        val (activity, _) = TestHost.openMap()
        // With the product already owned, tapping Upgrade leads to a dialog about the owned
        // purchase rather than the purchase screen.
        TestHost.playBilling.setPaid("pro_upgrade")
        tapUpgrade(activity)
        val owned = TestHost.dialog()
        owned.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // the licence check drops the purchase that Play's key did not sign, so none is found to verify
        val message = TestHost.runUntil {
            // Each poll draws a frame so the next dialog can appear; takeIf skips the
            // owned-purchase dialog, which is still the latest one until then.
            TestHost.drawFrame(activity)
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== owned }?.findViewById<android.widget.TextView>(android.R.id.message)?.text
        }
        assertTrue(message.toString().contains("didn't find any purchases"))
        // The server's copy of the user is checked, not only the local one.
        assertFalse(TestHost.userOnServer().isPro)
    }

    /**
     * Returns null if no UpgradeFragment is found under "upgrade_dialog" while runUntil polls.
     */
    private fun upgradeSheet(activity: MapActivity) =
        TestHost.runUntil { activity.supportFragmentManager.findFragmentByTag("upgrade_dialog") as? UpgradeFragment }

    private fun openNote(activity: MapActivity, map: GoogleMap) {
        // Note pins are hidden until the notes button is pressed, so they are shown before one is
        // clicked.
        activity.userPanel.showNotesButton.performClick()
        map.performMarkerClick(map.addedMarkers.first { it.tag is Note })
    }

    @Test
    fun adsShowForFreeUsersAndNotForPro() {
        // Nobody is signed in yet, so this map is a free user's.
        val (free, _) = TestHost.openMap()
        val banner = free.adViewContainer.getChildAt(0) as AdManagerAdView
        // The banner must have a request made on it, not merely exist.
        assertTrue(banner.adUnitId.endsWith("/rdr2") && banner.lastRequest != null)

        server.setPro("arthur@example.com", true)
        TestHost.signIn()
        val (pro, _) = TestHost.openMap()
        assertEquals(View.GONE, pro.adViewContainer.visibility)
    }

    @Test
    fun aFreeUserWithFiveNotesIsOfferedTheUpgradeInsteadOfANewNote() {
        TestHost.signIn()
        // The five notes are created through the API before the map opens, so the map loads them;
        // adding a sixth must be refused.
        repeat(5) { ApiClient.api().createNote("Camp $it", "", null, 60.0, 0.0, 1).blockingGet() }
        val (activity, map) = TestHost.openMap()
        activity.userPanel.addNoteButton.performClick()
        assertTrue(upgradeSheet(activity)!!.requireArguments().getString(UpgradeFragment.ARG_MESSAGE)!!.startsWith("Free users can only save 5 notes"))
        // Neither the save button nor a draggable marker appears, so no new note is started.
        assertTrue(activity.saveButton.visibility != View.VISIBLE && map.addedMarkers.none { it.isDraggable })
    }

    @Test
    fun onlyAProUserSharesANoteLink() {
        TestHost.signIn()
        val note = ApiClient.api().createNote("Camp", "", null, 60.0, 0.0, 1).blockingGet()
        val (free, freeMap) = TestHost.openMap()
        openNote(free, freeMap)
        free.infoPanel.shareButton.performClick()
        // The free user's share button is dimmed, and tapping it opens the upgrade sheet instead
        // of sharing.
        assertTrue(free.infoPanel.shareButton.alpha < 1f && upgradeSheet(free) != null)

        server.setPro("arthur@example.com", true)
        TestHost.signIn()
        val (pro, proMap) = TestHost.openMap()
        openNote(pro, proMap)
        pro.infoPanel.shareButton.performClick()
        // The started activity is a chooser; its EXTRA_INTENT holds the share intent, whose
        // EXTRA_TEXT is the link.
        val chooser = shadowOf(pro).nextStartedActivity
        val link = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("${server.baseUrl()}maps/world?note=${note.id}", link)
    }

    @Test
    fun aPremiumCategoryOffersTheUpgradeToFreeUsersAndShowsItsLocationsToPro() {
        TestHost.signIn()
        val (free, _) = TestHost.openMap()
        // Finds the drawer row whose item is a Category marked premium.
        val premium = TestHost.drawerRow(free) { (it as? Category)?.premium == true }
        // The title ends with two spaces and then "PRO".
        assertTrue(premium.findViewById<TextView>(R.id.title).text.endsWith("  PRO"))
        premium.performClick()
        assertEquals("Upgrade to PRO to unlock Madam Nazar's item locations for Red Dead Online",
            upgradeSheet(free)!!.requireArguments().getString(UpgradeFragment.ARG_MESSAGE))

        server.setPro("arthur@example.com", true)
        TestHost.signIn()
        val (pro, map) = TestHost.openMap()
        // Counts the visible markers whose Int tag lies in 1007..1009; a PRO user's map starts
        // with 3 of them.
        fun nazarMarkers() = map.addedMarkers.count { it.isVisible && (it.tag as? Int) in 1007..1009 }
        assertEquals(3, nazarMarkers())
        // Tapping the category's row hides its locations, so the count drops to 0.
        TestHost.categoryRow(pro, "Madam Nazar's Collectibles").performClick()
        assertEquals(0, nazarMarkers())
    }
}

/*
 * Robolectric tests that read and change the consent SDK's stored consent. Each test opens the map
 * screen through TestHost and waits until the SDK's group statuses leave -1. It then drives the
 * preference-centre sheet or the SDK's headless API directly. Results are checked in the SDK, in
 * the app's recorded broadcasts, in the SDK's shared preferences or on the BackendRule's server.
 * The consent-logging worker's run is found in WorkManager by tag, so retries and drops can be
 * followed against the failure codes set on that server.
 */
package io.zaltalia.rdr2map.utils

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.cmp.CmpDataManager
import com.lansano.otpublishers.headless.cmp.api.OTCMPConsentLoggingWorker
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.TestHost
import io.zaltalia.rdr2map.ui.MapActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/** The consent the splash fetches, and the preference centre that changes it. */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    /**
     * The annotation targets the getter because JUnit looks for public rule fields or methods, and
     * a Kotlin property's backing field is private; JUnit makes a new test instance, and so a new
     * rule, for each test.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * A new SDK handle on every call, so each read sees what is stored at that moment; the tests
     * wait for a value other than -1 before trusting it.
     */
    private fun status(groupId: String) = OTPublishersHeadlessSDK(App.instance).getConsentStatusForGroupId(groupId)

    /** The consent worker's run (WorkManager tags work with its worker's class). */
    private fun consentWork(): WorkInfo? = WorkManager.getInstance(App.instance)
        .getWorkInfosByTag(OTCMPConsentLoggingWorker::class.java.name).get().singleOrNull()

    /** Once the splash stored the consent data, Targeting is given and saved, as the preference centre does. */
    private fun saveTargeting() {
        TestHost.openMapWithConsent()
        // updatePurposeConsent only changes the pending choice; saveConsent commits it, and the
        // retry tests then look for the logging worker's run that follows.
        OTPublishersHeadlessSDK(App.instance).run { updatePurposeConsent("C0004", true); saveConsent("Preference Center - Confirm") }
    }

    @Test
    fun theSplashStoresTheConsentAndThePreferenceCentreSavesAChange() {
        val (activity, _) = TestHost.openMap()
        // runUntil keeps polling while its lambda yields null; takeIf maps -1 to null, so this
        // waits for the splash's fetch to store statuses before the asserts below read them.
        TestHost.runUntil { status("C0004").takeIf { it != -1 } }
        // The served defaults: C0001 given, C0004 refused before any user choice.
        assertEquals(1, status("C0001"))
        assertEquals(0, status("C0004"))

        ConsentManager.showPreferenceCenter(activity)
        switchTargetingAndSave(activity)

        // Any status other than 1 becomes null, so this waits for the save to reach the SDK, then
        // asserts the value it returned.
        assertEquals(1, TestHost.runUntil { status("C0004").takeIf { it == 1 } })
    }

    /** In the preference centre sheet that activity shows, Targeting's switch is tapped, then save. */
    private fun switchTargetingAndSave(activity: MapActivity) {
        // The SDK adds its preference-centre sheet under this tag, and not at once, hence the
        // wait.
        val sheet = TestHost.runUntil { activity.supportFragmentManager.findFragmentByTag("OT_UC_PURPOSES") as? DialogFragment }!!
        // The sheet's views live in the dialog's own window, so every lookup starts at that
        // window's decor view.
        val root = sheet.dialog!!.window!!.decorView
        // A frame is drawn on each pass so the list lays out and binds its rows; the wait ends
        // once at least one row is bound.
        val rows = TestHost.runUntil { TestHost.drawFrame(activity); root.findViewById<RecyclerView>(R.id.consent_preferences_list).takeIf { it.childCount > 0 } }!!
        // Only bound children are searched, and first throws if no row title contains "Targeting".
        val targeting = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_title).text.contains("Targeting") }
        // Targeting starts refused, so this tap gives it.
        targeting.findViewById<SwitchCompat>(R.id.item_toggle).performClick()
        root.findViewById<android.view.View>(R.id.btn_save_consent_preferences).performClick()
    }

    @Test
    fun aPreferenceCentreSheetRestoredFromItsScreensSavedStateListsAndSavesThePurposes() {
        val (activity, _) = TestHost.openMap()
        TestHost.runUntil { status("C0004").takeIf { it != -1 } }
        ConsentManager.showPreferenceCenter(activity)
        // The sheet must already be added for its state to go into the Bundle saved next.
        TestHost.runUntil { activity.supportFragmentManager.findFragmentByTag("OT_UC_PURPOSES") }
        // the screen as the platform starts it again after the process ended: the sheet comes from its saved state
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, it) }
        // A second MapActivity, built from the same intent, goes through setup with the saved
        // Bundle, so its fragment manager recreates the sheet from that state; switching and
        // saving then happen in this new activity.
        switchTargetingAndSave(Robolectric.buildActivity(MapActivity::class.java, activity.intent).setup(state).get())

        assertEquals(1, TestHost.runUntil { status("C0004").takeIf { it == 1 } })
    }

    @Test
    fun aConfirmedSdkChoiceIsSyncedAsChosenAndAUcPurposeWithoutCustomPreferencesIsSkipped() {
        TestHost.openMapWithConsent()
        // sdk-crash is stored refused; confirming it refused tells no receiver that it is given
        OTPublishersHeadlessSDK(App.instance).run { updateSDKConsentStatus("sdk-crash", false); saveConsent("Preference Center - Confirm") }
        // broadcastIntents records every broadcast sent through the app context; this passes only
        // if none announces "sdk-crash" with status 1.
        assertTrue(shadowOf(App.instance).broadcastIntents.none { it.action == "sdk-crash" && it.getIntExtra("OT_CONSENT_STATUS", -1) == 1 })

        // The banner data as served, to which a ucPurposesData holding one purpose, UC1, without
        // custom preferences is added.
        val banner = JSONObject(URL("http://localhost:${backend.server.port()}/consent/banner").readText())
        CmpDataManager(App.instance).saveBannerData(banner.put("ucPurposesData", JSONObject("""{"purposes":[{"id":"UC1"}]}""")).toString())
        val consent = App.instance.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
        // UC1 has no custom preferences, so the stored hierarchy stays the empty object.
        assertEquals("{}", consent.getString("OT_CMP_UCP_HIERARCHY", null))
    }

    @Test
    fun aConsentTheServerFailsOnIsSentAgainLater() {
        // From here the server answers consent posts with 503.
        backend.server.setConsentFailure(503)
        saveTargeting()
        // Waits until WorkManager has run the worker once and put it back as ENQUEUED for a retry;
        // the attempt count of 1 tells that state from the first enqueue.
        TestHost.runUntil { consentWork()?.takeIf { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 1 } }!!
        // The failed post left the server's C0004 at 0.
        assertEquals(0, backend.serverConsent("C0004"))

        backend.server.setConsentFailure(0)
        Thread.sleep(30_000) // WorkManager's first backoff, on the wall clock
        // idleFor moves the main looper's clock on by the same 30 s and runs what fell due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so the wait ends on any final
        // state and the assert then names which one.
        assertEquals(WorkInfo.State.SUCCEEDED, TestHost.runUntil { consentWork()?.state?.takeIf { it.isFinished } })
        assertEquals(1, backend.serverConsent("C0004"))
    }

    @Test
    fun aRefusedConsentIsDroppedAndNotSentAgain() {
        // A 400, unlike the 503 above, ends the worker as FAILED with no retry.
        backend.server.setConsentFailure(400)
        saveTargeting()
        assertEquals(WorkInfo.State.FAILED, TestHost.runUntil { consentWork()?.state?.takeIf { it.isFinished } })
        val consent = App.instance.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
        // No stored payload key remains, so nothing is left to send again.
        assertTrue(consent.all.keys.none { it.startsWith("OT_CMP_CONSENT_PAYLOAD_") })
    }
}

package io.zaltalia.rdr2map.utils

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.TestHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The consent the splash fetches, and the preference centre that changes it. */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    @get:Rule
    val backend = BackendRule()

    private fun status(groupId: String) = OTPublishersHeadlessSDK(App.instance).getConsentStatusForGroupId(groupId)

    @Test
    fun theSplashStoresTheConsentAndThePreferenceCentreSavesAChange() {
        val (activity, _) = TestHost.openMap()
        TestHost.runUntil { status("C0004").takeIf { it != -1 } }
        assertEquals(1, status("C0001"))
        assertEquals(0, status("C0004"))

        ConsentManager.showPreferenceCenter(activity)
        val sheet = TestHost.runUntil { activity.supportFragmentManager.findFragmentByTag("OT_UC_PURPOSES") as? DialogFragment }!!
        val root = sheet.dialog!!.window!!.decorView
        val rows = TestHost.runUntil { TestHost.drawFrame(activity); root.findViewById<RecyclerView>(R.id.consent_preferences_list).takeIf { it.childCount > 0 } }!!
        val targeting = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_title).text.contains("Targeting") }
        targeting.findViewById<SwitchCompat>(R.id.item_toggle).performClick()
        root.findViewById<android.view.View>(R.id.btn_save_consent_preferences).performClick()

        assertEquals(1, TestHost.runUntil { status("C0004").takeIf { it == 1 } })
    }
}

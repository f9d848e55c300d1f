package io.zaltalia.rdr2map.utils

import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.TestHost
import io.zaltalia.rdr2map.ui.MapActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

/** The consent SDK's TV vendor list, reached from the preference centre's partners link. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class ConsentTvListsTest {
    @get:Rule
    val backend = BackendRule()

    /** A vendor's consent as the consent server holds it. */
    private fun serverVendorConsent(list: String, id: String): Int =
        JSONObject(URL("http://localhost:${backend.server.port()}/consent/vendors").readText())
            .getJSONObject(list).getJSONObject("vendors").getJSONObject(id).getInt("consentStatus")

    private fun press(view: View) {
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
    }

    /** A view of dialog's window once it shows and fits. */
    private fun <T : View> shown(dialog: () -> DialogFragment?, id: Int, fits: (T) -> Boolean = { true }): T =
        TestHost.runUntil { dialog()?.dialog?.window?.decorView?.findViewById<T>(id)?.takeIf { it.isShown && fits(it) } }!!

    private fun names(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    /** The map screen, its banner's preference centre, and the vendor list opened from the partners link. */
    private fun openVendorList(): Pair<MapActivity, () -> DialogFragment?> {
        val activity = TestHost.openMapWithConsent()
        val consent = { activity.supportFragmentManager.findFragmentByTag("OT_TV_CONSENT") as? DialogFragment }
        press(shown<View>(consent, R.id.btn_mp_TV))
        val groups = shown<RecyclerView>(consent, R.id.ot_tv_pc_group_list) { it.childCount > 2 }
        (0 until groups.childCount).map { groups.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_grp_name).text == "Our partners" }.requestFocus()
        press(shown<View>(consent, R.id.tv_consent_vendors_btn))
        return activity to { consent()?.childFragmentManager?.findFragmentByTag("OT_VENDOR_LIST") as? DialogFragment }
    }

    @Test
    fun theVendorListShowsTheVendorsAndConfirmSavesAVendorsConsent() {
        val (_, vendorList) = openVendorList()
        val list = shown<RecyclerView>(vendorList, R.id.tv_grp_list) { it.childCount > 0 }
        assertEquals(listOf("Acorn Ads", "Birch Metrics", "Hazel Media", "Maple Insights", "Spruce Data"), names(list))

        press(shown<View>(vendorList, R.id.tv_iab_tab))
        val google = shown<RecyclerView>(vendorList, R.id.tv_grp_list) { names(it) == listOf("Cedar Audience", "Tamarack Labs") }
        google.getChildAt(1).performClick()
        shown<CheckBox>(vendorList, R.id.ot_tv_detail_consent) { !it.isChecked }.performClick()
        press(shown<View>(vendorList, R.id.tv_btn_vl_confirm))

        assertEquals(1, TestHost.runUntil { serverVendorConsent("googleVendors", "22").takeIf { it == 1 } })
        assertEquals(0, serverVendorConsent("googleVendors", "21"))
    }

    @Test
    fun theLetterFiltersKeepTheVendorsOfTheChosenRangesAndARangeWithNoneShowsNoResults() {
        val (_, vendorList) = openVendorList()
        val list = { fits: (RecyclerView) -> Boolean -> shown(vendorList, R.id.tv_grp_list, fits) }
        list { it.childCount == 5 }
        press(shown<View>(vendorList, R.id.ot_tv_alphabet_g_l))
        press(shown<View>(vendorList, R.id.ot_tv_alphabet_s_z))
        assertEquals(listOf("Hazel Media", "Spruce Data"), names(list { it.childCount == 2 }))
        press(shown<View>(vendorList, R.id.ot_tv_alphabet_g_l))
        assertEquals(listOf("Spruce Data"), names(list { it.childCount == 1 }))

        press(shown<View>(vendorList, R.id.tv_iab_tab))
        list { names(it) == listOf("Cedar Audience", "Tamarack Labs") }
        press(shown<View>(vendorList, R.id.ot_tv_alphabet_m_r))
        assertEquals(listOf("No results found"), names(list { it.childCount == 1 }))
    }

    @Test
    fun thePurposeFilterKeepsTheVendorsOfTheChosenPurposesUntilItIsCleared() {
        val (_, vendorList) = openVendorList()
        val filter = { vendorList()?.childFragmentManager?.findFragmentByTag("OT_VENDOR_FILTER") as? DialogFragment }
        press(shown<View>(vendorList, R.id.ot_vl_tv_filter))
        val purposes = shown<RecyclerView>(filter, R.id.ot_tv_filter_list) { it.childCount > 0 }
        assertEquals(listOf("Performance", "Targeting"), names(purposes))
        purposes.getChildAt(1).performClick()
        press(shown<View>(filter, R.id.ot_tv_filter_apply))
        assertEquals(listOf("Acorn Ads", "Hazel Media"), names(shown(vendorList, R.id.tv_grp_list) { it.childCount == 2 }))

        press(shown<View>(vendorList, R.id.ot_vl_tv_filter))
        shown<RecyclerView>(filter, R.id.ot_tv_filter_list) { it.childCount == 2 && (it.getChildAt(1) as CheckBox).isChecked }
        press(shown<View>(filter, R.id.ot_tv_filter_clear))
        press(shown<View>(filter, R.id.ot_tv_filter_apply))
        assertEquals(5, shown<RecyclerView>(vendorList, R.id.tv_grp_list) { it.childCount == 5 }.childCount)
    }
}

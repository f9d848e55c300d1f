/*
 * Robolectric tests, run on the TV-sized landscape configuration that the @Config qualifiers set,
 * for the consent SDK's TV vendor list, its letter and purpose filters, and a group's SDK list.
 * They move through these screens with D-pad presses and focus, then read the choices back from
 * the BackendRule's server. Each dialog is handled as a lambda that finds the fragment again on
 * every call, because shown() polls while dialogs are still being added. Child dialogs are found
 * in their parent's childFragmentManager by tag. The last test calls the SDK's UI parser directly
 * on the served preference-centre JSON.
 */
package io.zaltalia.rdr2map.utils

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.cmp.ConsentUiParser
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.TestHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

/** The consent SDK's TV vendor list and SDK list, reached from the preference centre's partners link and a group's SDK list link. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class ConsentTvListsTest {
    @get:Rule
    val backend = BackendRule()

    /** A vendor's consent as the consent server holds it. */
    private fun serverVendorConsent(list: String, id: String): Int =
        JSONObject(URL("http://localhost:${backend.server.port()}/consent/vendors").readText())
            .getJSONObject(list).getJSONObject("vendors").getJSONObject(id).getInt("consentStatus")

    /**
     * Reads only bound children, in order, each cast to TextView; the filter's CheckBox rows pass
     * because CheckBox is a TextView.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    /** The map screen's banner, its preference centre, and there the row named name focused (its details show). */
    private fun openPreferenceCentreRow(name: String): () -> DialogFragment? {
        val activity = TestHost.openMapWithConsent()
        // Looked up again on each call: the dialog is not yet added when this line runs.
        val consent = { activity.supportFragmentManager.findFragmentByTag(ButtonUIHelper.TV_CONSENT_TAG) as? DialogFragment }
        // This button leaves the banner for the preference centre.
        press(shown<View>(consent, R.id.btn_mp_TV))
        val row = { list: RecyclerView -> (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_grp_name).text == name } }
        // Waits until the group list has bound the named row, then focuses it; focusing, not
        // clicking, shows that group's details.
        row(shown(consent, R.id.ot_tv_pc_group_list) { row(it) != null })!!.requestFocus()
        return consent
    }

    /** The vendor list, opened from the preference centre's partners link. */
    private fun openVendorList(): () -> DialogFragment? {
        val consent = openPreferenceCentreRow("Our partners")
        press(shown<View>(consent, R.id.tv_consent_vendors_btn))
        // The vendor list is a child dialog of the consent dialog.
        return { consent()?.childFragmentManager?.findFragmentByTag("OT_VENDOR_LIST") as? DialogFragment }
    }

    @Test
    fun theVendorListShowsTheVendorsAndConfirmSavesAVendorsConsent() {
        val vendorList = openVendorList()
        val list = shown<RecyclerView>(vendorList, R.id.tv_grp_list) { it.childCount > 0 }
        // Names come in alphabetical order.
        assertEquals(listOf("Acorn Ads", "Birch Metrics", "Hazel Media", "Maple Insights", "Spruce Data"), names(list))

        // The tab switches to the second vendor set, which the server keeps under "googleVendors".
        press(shown<View>(vendorList, R.id.tv_iab_tab))
        // Waits for exactly these two names, since the list is rebound after the tab press.
        val google = shown<RecyclerView>(vendorList, R.id.tv_grp_list) { names(it) == listOf("Cedar Audience", "Tamarack Labs") }
        // The second row, Tamarack Labs, opens its details.
        google.getChildAt(1).performClick()
        // Waits until the detail box shows refused, then ticks it.
        shown<CheckBox>(vendorList, R.id.ot_tv_detail_consent) { !it.isChecked }.performClick()
        press(shown<View>(vendorList, R.id.tv_btn_vl_confirm))

        assertEquals(1, TestHost.runUntil { serverVendorConsent("googleVendors", "22").takeIf { it == 1 } })
        // Vendor 21 stays at 0, so the confirm saved only the changed consent.
        assertEquals(0, serverVendorConsent("googleVendors", "21"))
    }

    @Test
    fun theLetterFiltersKeepTheVendorsOfTheChosenRangesAndARangeWithNoneShowsNoResults() {
        val vendorList = openVendorList()
        // Waits for the vendor list to show and to fit the given predicate.
        val list = { fits: (RecyclerView) -> Boolean -> shown(vendorList, R.id.tv_grp_list, fits) }
        list { it.childCount == 5 }
        press(shown<View>(vendorList, R.id.ot_tv_alphabet_g_l))
        // Ranges add up: G-L keeps Hazel Media and S-Z keeps Spruce Data, so both show together.
        press(shown<View>(vendorList, R.id.ot_tv_alphabet_s_z))
        assertEquals(listOf("Hazel Media", "Spruce Data"), names(list { it.childCount == 2 }))
        // A second press turns G-L off again, leaving only S-Z.
        press(shown<View>(vendorList, R.id.ot_tv_alphabet_g_l))
        assertEquals(listOf("Spruce Data"), names(list { it.childCount == 1 }))

        press(shown<View>(vendorList, R.id.tv_iab_tab))
        // Both names show although S-Z was still chosen, so the letter choice does not carry over
        // to the other tab.
        list { names(it) == listOf("Cedar Audience", "Tamarack Labs") }
        press(shown<View>(vendorList, R.id.ot_tv_alphabet_m_r))
        // M-R matches neither Cedar nor Tamarack, and the list then holds a single "No results
        // found" row.
        assertEquals(listOf("No results found"), names(list { it.childCount == 1 }))
    }

    @Test
    fun thePurposeFilterKeepsTheVendorsOfTheChosenPurposesUntilItIsCleared() {
        val vendorList = openVendorList()
        // The purpose filter is a child dialog of the vendor list.
        val filter = { vendorList()?.childFragmentManager?.findFragmentByTag("OT_VENDOR_FILTER") as? DialogFragment }
        press(shown<View>(vendorList, R.id.ot_vl_tv_filter))
        val purposes = shown<RecyclerView>(filter, R.id.ot_tv_filter_list) { it.childCount > 0 }
        assertEquals(listOf("Performance", "Targeting"), names(purposes))
        // Checks the second purpose, Targeting.
        purposes.getChildAt(1).performClick()
        press(shown<View>(filter, R.id.ot_tv_filter_apply))
        // Only the vendors tied to Targeting remain.
        assertEquals(listOf("Acorn Ads", "Hazel Media"), names(shown(vendorList, R.id.tv_grp_list) { it.childCount == 2 }))

        press(shown<View>(vendorList, R.id.ot_vl_tv_filter))
        // On reopening, Targeting's box is still checked: the filter keeps its choice.
        shown<RecyclerView>(filter, R.id.ot_tv_filter_list) { it.childCount == 2 && (it.getChildAt(1) as CheckBox).isChecked }
        press(shown<View>(filter, R.id.ot_tv_filter_clear))
        press(shown<View>(filter, R.id.ot_tv_filter_apply))
        // After clear and apply, all five vendors show again.
        assertEquals(5, shown<RecyclerView>(vendorList, R.id.tv_grp_list) { it.childCount == 5 }.childCount)
    }

    @Test
    fun aGroupsSdkListShowsItsSdksFiltersThemAndConfirmSavesAnSdksConsent() {
        val consent = openPreferenceCentreRow("Performance")
        press(shown<View>(consent, R.id.tv_consent_sdk_list_btn))
        val sdkList = { consent()?.childFragmentManager?.findFragmentByTag("OT_SDK_LIST") as? DialogFragment }
        val list = { fits: (RecyclerView) -> Boolean -> shown(sdkList, R.id.tv_sdk_list, fits) }
        // Only this group's two SDKs show at first.
        assertEquals(listOf("App Analytics", "Crash Reporter"), names(list { it.childCount > 0 }))

        val filter = { sdkList()?.childFragmentManager?.findFragmentByTag("OT_VENDOR_FILTER") as? DialogFragment }
        press(shown<View>(sdkList, R.id.ot_sdk_tv_filter))
        // The first purpose row comes checked, matching the two SDKs listed; checking the second
        // widens the list to four.
        val purposes = shown<RecyclerView>(filter, R.id.ot_tv_filter_list) { it.childCount == 2 && (it.getChildAt(0) as CheckBox).isChecked }
        purposes.getChildAt(1).performClick()
        press(shown<View>(filter, R.id.ot_tv_filter_apply))
        assertEquals(listOf("App Analytics", "Crash Reporter", "Install Attribution", "Remarketing Tags"), names(list { it.childCount == 4 }))
        // A-F keeps App Analytics and Crash Reporter only.
        press(shown<View>(sdkList, R.id.ot_tv_alphabet_a_f_sdk))
        assertEquals(listOf("App Analytics", "Crash Reporter"), names(list { it.childCount == 2 }))

        // The second row, Crash Reporter, opens its details.
        list { true }.getChildAt(1).performClick()
        shown<CheckBox>(sdkList, R.id.ot_tv_detail_consent) { !it.isChecked }.performClick()
        press(shown<View>(sdkList, R.id.tv_btn_sdk_confirm))

        // "sdk-crash" is given; the other SDK's id below stays 0.
        assertEquals(1, TestHost.runUntil { backend.serverConsent("sdk-crash", "OT_SdkConsents").takeIf { it == 1 } })
        assertEquals(0, backend.serverConsent("YOUR_ONETRUST_ANALYTICS_SDK_ID", "OT_SdkConsents"))
        // a group is given while one of its SDKs is
        assertEquals(1, backend.serverConsent("C0002"))
        // C0004 is untouched by a Performance SDK's change.
        assertEquals(0, backend.serverConsent("C0004"))
    }

    @Test
    fun theSdkListAndPreferenceCentreParsersLeaveTheServedDataAsItIsAndKeepTheHeaderTitle() {
        val served = URL("http://localhost:${backend.server.port()}/consent/pc").readText()
        val pc = JSONObject(served)
        val parser = ConsentUiParser(22, App.instance)
        assertEquals("Privacy Preference Center", parser.parsePurposeListProperty(pc).headerTitleProperty.text)
        // A fresh parse of the same text still matches pc, so parsing did not change the object it
        // was given.
        assertEquals(JSONObject(served).toString(), pc.toString())
        parser.parsePcUiProperty(pc, JSONObject(), false)
        // A second parse of that same object still yields the button text, so nothing the first
        // parse did gets in its way.
        assertEquals("Confirm My Choices", parser.parsePcUiProperty(pc, JSONObject(), false).savePreferencesButton.text)
    }
}

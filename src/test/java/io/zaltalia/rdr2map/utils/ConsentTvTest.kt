/*
 * Robolectric tests, run on the TV configuration, for the consent SDK's TV banner and preference
 * centre. Both show in the one dialog the activity holds under ButtonUIHelper.TV_CONSENT_TAG.
 * Buttons are pressed with the D-pad centre key, and groups are opened by focusing their row.
 * Results are read from the BackendRule's server or from the SDK's stored consent date. The last
 * two tests look at SDK fragments directly: where the banner's focus points after coming back from
 * the preference centre, and whether the checkbox accessibility delegates report the box's checked
 * state.
 */
package io.zaltalia.rdr2map.utils

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.GroupListAdapter
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.BannerTVFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.FirstCheckBoxAccessibilityDelegate
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.ConsentCheckboxAccessibilityDelegateCompat
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.ConsentFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.OnOffConsentFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.SecondCheckBoxAccessibilityDelegate
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.TestHost
import io.zaltalia.rdr2map.ui.MapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The consent SDK's TV screens: the banner at the map screen's start, and the preference centre. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class ConsentTvTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Null until the dialog is added and again after it is dismissed, which the accept test relies
     * on.
     */
    private fun tvConsent(activity: MapActivity) = activity.supportFragmentManager.findFragmentByTag(ButtonUIHelper.TV_CONSENT_TAG) as? DialogFragment

    /** A view of the TV consent dialog once it shows and fits. */
    private fun <T : View> shown(activity: MapActivity, id: Int, fits: (T) -> Boolean = { true }): T = shown({ tvConsent(activity) }, id, fits)

    /** The preference centre's details of a group, opened by focusing its row. */
    private fun openGroup(activity: MapActivity, name: String) {
        // The position comes from the adapter's groupMap JSON rather than from bound views, so a
        // group below the visible rows is still found; it is null while the list has no
        // GroupListAdapter or lacks the name.
        fun position(list: RecyclerView) = (list.adapter as? GroupListAdapter)?.groupMap?.let { groups ->
            (0 until groups.length()).firstOrNull { groups.getJSONObject(it).optString("groupName") == name }
        }
        val list = shown<RecyclerView>(activity, R.id.ot_tv_pc_group_list) { position(it) != null }
        val position = position(list)!!
        // Scrolling makes the list bind a view holder at that position; the next line polls until
        // it exists before focusing it.
        list.scrollToPosition(position)
        TestHost.runUntil { list.findViewHolderForAdapterPosition(position)?.itemView }!!.requestFocus()
        // Waits until the details title shows this group, so callers act on the right group.
        shown<TextView>(activity, R.id.tv_consent_title) { it.text == name }
    }

    @Test
    fun theBannerShowsAtTheMapsStartAndAcceptAllStoresTheConsent() {
        val activity = TestHost.openMapWithConsent()
        val accept = shown<TextView>(activity, R.id.btn_accept_TV)
        assertEquals("Accept All", accept.text)
        press(accept)

        // Accept All gives both C0004 and C0002.
        assertEquals(1, TestHost.runUntil { backend.serverConsent("C0004").takeIf { it == 1 } })
        assertEquals(1, backend.serverConsent("C0002"))
        // The dialog is gone once the choice is made.
        assertNull(tvConsent(activity))
    }

    @Test
    fun theBannersManagePreferencesOpensThePreferenceCentreWhichConfirmsAChangedGroup() {
        val activity = TestHost.openMapWithConsent()
        press(shown<View>(activity, R.id.btn_mp_TV))
        openGroup(activity, "Targeting")
        // Toggles Targeting's box, which starts refused.
        press(shown<View>(activity, R.id.tv_consent_row))
        press(shown<View>(activity, R.id.ot_tv_pc_confirm_choice_btn))

        assertEquals(1, TestHost.runUntil { backend.serverConsent("C0004").takeIf { it == 1 } })
        // C0002 stays 0: confirming saved only the changed group.
        assertEquals(0, backend.serverConsent("C0002"))
    }

    @Test
    fun anAlwaysActiveGroupHasNoBoxInTheOptionsMenusPreferenceCentre() {
        val activity = TestHost.openMapWithConsent()
        // Opens the preference centre directly rather than through the banner.
        ConsentManager.showPreferenceCenter(activity)
        openGroup(activity, "Strictly Necessary")
        shown<TextView>(activity, R.id.tv_consent_always_active)
        // Read through rootView, not shown(), because shown() only returns views that are
        // displayed and this row is expected to be GONE.
        assertEquals(View.GONE, shown<View>(activity, R.id.tv_consent_title).rootView.findViewById<View>(R.id.tv_consent_row).visibility)
    }

    @Test
    fun theBannerIsNotShownAgainOnceConsentWasGiven() {
        val activity = TestHost.openMapWithConsent()
        press(shown<View>(activity, R.id.btn_reject_TV))
        // Waits until a non-zero consent date is stored, so the next show sees a saved consent.
        TestHost.runUntil { CmpConsentHelper.getLastConsentDate(App.instance).takeIf { it != 0L } }

        LaunchPrompts.show(activity)
        // A bounded wait gives the dialog time to appear before asserting that it did not.
        TestHost.runUntil(1_000) { tvConsent(activity) }
        assertNull(tvConsent(activity))
    }

    @Test
    fun theBannerShownAgainFromThePreferenceCentreReturnsFocusToItsOwnViews() {
        val activity = TestHost.openMapWithConsent()
        press(shown<View>(activity, R.id.btn_mp_TV))
        press(shown<View>(activity, R.id.ot_tv_pc_back_btn))
        shown<View>(activity, R.id.btn_accept_TV)
        // single() fails unless exactly one banner fragment is present.
        val banner = tvConsent(activity)!!.childFragmentManager.fragments.filterIsInstance<BannerTVFragment>().single()
        // The focus target is attached, so it is a view of the banner shown now rather than one
        // left over from before the preference centre.
        assertTrue(banner.firstFocusedDetailViewItem.isAttachedToWindow)
    }

    @Test
    fun theConsentBoxDelegatesReportTheBoxesOwnState() {
        val box = CheckBox(App.instance).apply { isChecked = true }
        // One checked box serves as both the on and the off box, so each delegate can only report
        // checked.
        val sdk = OnOffConsentFragment().apply { onCheckBox = box; offCheckBox = box }
        val group = ConsentFragment().apply { consentCheckbox = box }
        listOf(FirstCheckBoxAccessibilityDelegate(sdk), SecondCheckBoxAccessibilityDelegate(sdk), ConsentCheckboxAccessibilityDelegateCompat(group)).forEach {
            ViewCompat.setAccessibilityDelegate(box, it)
            // createAccessibilityNodeInfo goes through the delegate just set, so each of the three
            // delegates is checked in turn.
            assertTrue(box.createAccessibilityNodeInfo().isChecked)
        }
    }
}

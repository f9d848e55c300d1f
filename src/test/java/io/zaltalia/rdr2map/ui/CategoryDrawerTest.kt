package io.zaltalia.rdr2map.ui

import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.store.AppStore
import app.store.FilterAction
import app.store.MapSelectors
import com.google.android.gms.maps.GoogleMap
import com.google.android.material.switchmaterial.SwitchMaterial
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.TestHost
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.ui.adapter.CategoryAdapter
import io.zaltalia.rdr2map.ui.fragment.SavePresetFragment
import io.zaltalia.rdr2map.utils.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The left drawer's category list: pickers, group headers, cycle filters, links, presets, remembering. */
@RunWith(RobolectricTestRunner::class)
class CategoryDrawerTest {
    /**
     * Before each test the rule starts the backend; after it, the rule resets the user manager and
     * stops the server, so no login or preset carries into the next test.
     */
    @get:Rule
    val backend = BackendRule()
    /**
     * This is a getter rather than a stored value because the rule assigns its server only in
     * before(), which runs after this test object is built.
     */
    private val server get() = backend.server

    @After
    fun forgetSelection() {
        Preferences.instance.setRememberSelection(false) // the preferences outlive a test's App
    }

    /**
     * With pro set, the backend marks the seeded account as PRO and signIn stores its login before
     * the launcher runs, so the splash loads that user. The left icon then opens the drawer, and
     * settle lets the opening finish.
     */
    private fun openDrawer(pro: Boolean = false): Pair<MapActivity, GoogleMap> {
        if (pro) {
            server.setPro("arthur@example.com", true)
            TestHost.signIn()
        }
        val (activity, map) = TestHost.openMap()
        activity.searchBox.leftIcon.performClick()
        TestHost.settle(activity)
        return activity to map
    }

    /**
     * Counts the visible markers whose tag is one of the given location ids. For example, with
     * 1001 shown and 1002 hidden, visible(map, 1001, 1002) is 1.
     */
    private fun visible(map: GoogleMap, vararg ids: Int) = map.addedMarkers.count { it.isVisible && it.tag in ids.toList() }

    @Test
    fun longPressingACategoryListsItsLocationsByTitleAndShowsThePickedOne() {
        val (activity, map) = openDrawer()
        TestHost.categoryRow(activity, "Treasures").performLongClick()
        // The long press opens an alert dialog listing the category's locations in title order.
        // Picking the first fills the info panel with it and centres the camera on its marker,
        // location 1002.
        val list = TestHost.dialog().listView
        assertEquals(listOf("High Stakes Treasure", "Jack Hall Gang Treasure", "Owanjila Dig Site"),
            (0 until list.count).map { list.adapter.getItem(it).toString() })
        shadowOf(list).performItemClick(0)
        assertEquals("High Stakes Treasure", activity.infoPanel.titleView.text.toString())
        assertEquals(map.addedMarkers.single { it.tag == 1002 }.position, map.cameraPosition.target)
    }

    @Test
    fun aGroupHeaderHidesItsCategoriesWhenMostAreShownAndShowsThemAgain() {
        val (activity, map) = openDrawer()
        val header = TestHost.drawerRow(activity) { (it as? CategoryAdapter.HeaderItem)?.title == "Points of Interest" }
        // Both treasure locations are visible before the header is clicked.
        assertEquals(2, visible(map, 1001, 1002))
        header.findViewById<TextView>(R.id.title).performClick() // Treasures shown, Shops hidden: a tie hides all
        assertEquals(0, visible(map, 1001, 1002, 1010, 1011))
        // A second click on the same header shows the group again, so all four locations of
        // Treasures and Shops become visible, Shops included although it was hidden at the start.
        TestHost.drawerRow(activity) { (it as? CategoryAdapter.HeaderItem)?.title == "Points of Interest" }
            .findViewById<TextView>(R.id.title).performClick()
        assertEquals(4, visible(map, 1001, 1002, 1010, 1011))
    }

    @Test
    fun aCycleButtonShowsTheLocationsOfThatCycle() {
        val (activity, map) = openDrawer()
        // Reads today's cycle for category 564 from the filters the splash loaded; getValue fails
        // the test if there is none.
        val today = AppStore.store.state.mapState.tagFilters.getValue(564)
        // Picks the other of cycles 1 and 2 so the click always changes the filter: today 1 gives
        // 2, and today 2 or any other value gives 1.
        val other = if (today == 1) 2 else 1
        // The cycle row is found by its first category id, and button1 or button2 is clicked for
        // cycle 1 or 2.
        TestHost.drawerRow(activity) { (it as? CategoryAdapter.FilterItem)?.categoryIds?.first() == 564 }
            .findViewById<TextView>(if (other == 1) R.id.button1 else R.id.button2).performClick()
        assertEquals(other, AppStore.store.state.mapState.tagFilters[564])
        // Location 1003 is 564's cycle-1 location and 1004 its cycle-2 one, so exactly the one of
        // the chosen cycle stays visible.
        val dreamcatcher = if (other == 1) 1003 else 1004
        assertEquals(1, visible(map, 1003, 1004))
        assertEquals(1, visible(map, dreamcatcher))
        // every cycle row's button filters its categories, down to the last row's (1459)
        TestHost.drawerRow(activity) { (it as? CategoryAdapter.FilterItem)?.categoryIds == listOf(1459) }
            .findViewById<TextView>(if (other == 1) R.id.button1 else R.id.button2).performClick()
        assertEquals(other, AppStore.store.state.mapState.tagFilters[1459])
        assertEquals(1, visible(map, 1039, 1040)) // 1459's locations of cycle 1 and 2
        // a cycle's filter cleared shows all of its locations again
        AppStore.store.dispatch(FilterAction.ApplyTagFilters(AppStore.store.state.mapState.tagFilters - 564, listOf(564)))
        // Dispatching the filters without 564, with 564 named as the category to apply, must bring
        // back both of its locations.
        assertEquals(2, visible(map, 1003, 1004))
    }

    @Test
    fun theCyclesHeaderRefreshesItsRowsDownToItsLastCategory() {
        val (activity, _) = openDrawer()
        val adapter = (activity.navigationView.getChildAt(0) as RecyclerView).adapter as CategoryAdapter
        // The header of group 8 and the last category row of that group bound the range that has
        // to refresh. For example, a header at 20 and a last row at 27 give 20..27.
        val header = (0 until adapter.itemCount).first { (adapter.getItem(it) as? CategoryAdapter.HeaderItem)?.groupId == 8 }
        val last = (0 until adapter.itemCount).last { (adapter.getItem(it) as? Category)?.groupId == 8 }
        val title = TestHost.drawerRow(activity) { it === adapter.getItem(header) }.findViewById<TextView>(R.id.title)
        // Records each reported change as an inclusive range built from start and count, so start
        // 21 with count 7 becomes 21..27.
        val changed = mutableListOf<IntRange>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int) { changed += start until start + count }
        })
        title.performClick()
        adapter.collapseSection(adapter.getItem(header) as CategoryAdapter.HeaderItem, header) // the expandable menu's
        // The header click must report the header through the group's last row, and
        // collapseSection the rows after the header through that same last row. Any other range,
        // or an extra notification, fails the list comparison.
        assertEquals(listOf(header..last, header + 1..last), changed)
    }

    @Test
    fun aLockedCategoryBoundIntoAReusedRowListsNoLocations() {
        val (activity, _) = openDrawer()
        val list = activity.navigationView.getChildAt(0) as RecyclerView
        val adapter = list.adapter as CategoryAdapter
        // Gives the adapter index of the category row with this title; first throws if no row
        // matches.
        fun at(title: String) = (0 until adapter.itemCount).first { (adapter.getItem(it) as? Category)?.title == title }
        val holder = list.getChildViewHolder(TestHost.categoryRow(activity, "Treasures"))
        // Binds a locked category into the Treasures row's holder, as happens when a row is
        // reused. The long press must then act on the newly bound item, not on Treasures.
        adapter.onBindViewHolder(holder, at("Madam Nazar's Collectibles")) // PRO only
        val before = ShadowDialog.getLatestDialog()
        holder.itemView.performLongClick()
        // A shown dialog would change the latest dialog, so the same object before and after means
        // no location list opened.
        assertSame(before, ShadowDialog.getLatestDialog())
    }

    @Test
    fun theHeatmapsLinkOpensTheWebMap() {
        val (activity, _) = openDrawer()
        TestHost.drawerRow(activity) { (it as? CategoryAdapter.LinkItem)?.title == "Animal Heatmaps" }.performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("${server.baseUrl()}maps/world", browser.dataString)
    }

    @Test
    fun aProUserSavesAppliesAndDeletesAPreset() {
        val (activity, map) = openDrawer(pro = true)
        // The add-preset row's button opens the save dialog. The test waits until the fragment
        // tagged save_preset_dialog is attached before filling in its text field.
        TestHost.drawerRow(activity) { it is CategoryAdapter.AddPresetItem }.findViewById<TextView>(R.id.button).performClick()
        TestHost.runUntil { activity.supportFragmentManager.findFragmentByTag("save_preset_dialog") as? SavePresetFragment }
        (TestHost.dialog().findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText).setText("Everyday")
        // After confirming, runUntil waits until the store holds exactly one preset, which means
        // the save has come back.
        TestHost.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val preset = TestHost.runUntil { AppStore.store.state.userState.presets.singleOrNull() }!!
        // The ids are compared as a set, so the order the preset lists them in does not matter.
        assertEquals(setOf(654, 564, 565, 566, 567, 560, 561, 562, 563, 554, 555, 556, 557, 558, 559, 1459, 101), preset.categoryIds.toSet())

        TestHost.categoryRow(activity, "Treasures").performClick() // hidden
        TestHost.categoryRow(activity, "Shops").performClick() // shown, not in the preset
        // With Treasures hidden, neither 1001 nor 1002 is visible before the preset is applied.
        assertEquals(0, visible(map, 1001, 1002))
        TestHost.drawerRow(activity) { (it as? CategoryAdapter.PresetItem)?.preset?.title == "Everyday" }.performClick()
        assertEquals(2, visible(map, 1001, 1002))
        // The counts are read after applying the preset without any further waiting.
        assertEquals(2, visible(map, 1010, 1011)) // the preset turns its categories on and leaves the others

        // A long press on the preset row asks to delete it. After confirming, the test waits for
        // the store's list to empty and then reads the user from the backend, so the deletion must
        // also have reached the server.
        TestHost.drawerRow(activity) { it is CategoryAdapter.PresetItem }.performLongClick()
        TestHost.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestHost.runUntil { AppStore.store.state.userState.presets.takeIf { it.isEmpty() } }
        assertTrue(TestHost.userOnServer().presets.isEmpty())
    }

    @Test
    fun aRememberedSelectionIsShownAgainAtTheNextStart() {
        // The preferences outlive a test's App, and another test stores map 2, so map 1 is set
        // explicitly before both starts.
        Preferences.instance.setLastUsedMap(1)
        val (activity, _) = openDrawer(pro = true)
        TestHost.drawerRow(activity) { it is CategoryAdapter.RememberSelectionItem }.performClick()
        // The row is looked up again after the tap, and its switch must now be on.
        assertTrue(TestHost.drawerRow(activity) { it is CategoryAdapter.RememberSelectionItem }.findViewById<SwitchMaterial>(R.id.switch_view).isChecked)
        // Treasures is hidden while remembering is on, so this hidden state is what the next start
        // must restore.
        TestHost.categoryRow(activity, "Treasures").performClick()

        TestHost.signIn() // the program starts again
        val (_, map) = TestHost.openMap()
        // The second start's store must still mark Treasures as not visible, and its markers on
        // the new map must stay hidden.
        assertFalse(MapSelectors.getCategories(AppStore.store.state).single { it.title == "Treasures" }.visible)
        assertEquals(0, visible(map, 1001, 1002))
    }
}

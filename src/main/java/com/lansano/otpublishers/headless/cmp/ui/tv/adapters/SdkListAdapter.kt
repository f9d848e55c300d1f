/*
 * Supplies TvListAdapter with SDK items from TvSdkDataManager for the chosen purpose ids, and
 * sends a clicked row to AlphabetFilterFragment. The TV preference center data is loaded as the
 * adapter is built, before any list is asked for.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvPcDataManager
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvSdkDataManager
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.AlphabetFilterFragment
import org.json.JSONObject

/** The TV SDK list: the SDKs of selectedPurposes (of every group with SDKs while none is chosen); a row shows its SDK's details. */
class SdkListAdapter(
    private val activity: FragmentActivity,
    private val fragment: AlphabetFilterFragment,
    var selectedPurposes: ArrayList<String>,
    pcProperty: PcProperty,
) : TvListAdapter() {
    init {
        textColor = pcProperty.menuProperty.unselectedTextColor
        TvPcDataManager.getInstance().load(activity)
    }

    fun getFilteredSdkList(): ArrayList<JSONObject> = filterItems()

    override fun allItems(): List<JSONObject> = TvSdkDataManager.getInstance().let {
        // An empty selection asks the manager for its default filter instead of giving an empty
        // list.
        it.getSdks(activity, selectedPurposes.ifEmpty { it.getDefaultSdkFilter(activity) })
    }

    override fun onItemClick(position: Int, item: JSONObject) {
        // The clicked position is stored on the fragment before its detail shows.
        fragment.lastFocusedRvPosition = position
        fragment.showDetail(item)
    }
}

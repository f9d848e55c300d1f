package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.UcpHandler
import com.lansano.otpublishers.headless.UI.DialogDismissListener
import com.lansano.otpublishers.headless.UI.UIProperty.UcpData
import com.lansano.otpublishers.headless.databinding.ItemSwitchBinding

/**
 * One switch row per purpose group: name, description and its consent. Always-active groups
 * (consentToggleStatus 2) are on and cannot be switched. The rows never close the sheet, so
 * dismissListener is not called.
 */
class PreferenceCenterAdapter(
    private val context: Context,
    ucpData: UcpData?,
    dismissListener: DialogDismissListener,
    private val ucpHandler: UcpHandler,
) : RecyclerView.Adapter<PreferenceCenterAdapter.ViewHolder>() {

    /**
     * A null ucpData shows an empty list rather than failing.
     */
    private val purposes = ucpData?.purposes ?: emptyList()

    class ViewHolder(val binding: ItemSwitchBinding) : RecyclerView.ViewHolder(binding.rootView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSwitchBinding.inflate(LayoutInflater.from(context), parent))

    override fun getItemCount() = purposes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val purpose = purposes[position]
        // consentToggleStatus 2 marks an always-active group; a missing field reads as 0.
        val alwaysActive = purpose.optInt("consentToggleStatus") == 2
        with(holder.binding) {
            titleText.text = purpose.optString("groupName")
            descriptionText.text = purpose.optString("groupDescription")
            // Only the last row drops its separator.
            separator.visibility = if (position == purposes.size - 1) View.GONE else View.VISIBLE
            // The listener goes before the state is set, so a recycled row reports no change.
            toggleSwitch.setOnCheckedChangeListener(null)
            // Only consent status 1 counts as given; any other status shows the switch off unless
            // the group is always active.
            toggleSwitch.isChecked = alwaysActive || ucpHandler.getConsentStatus(purpose.optString("groupId")) == 1
            toggleSwitch.isEnabled = !alwaysActive
            // Each bind captures its own purpose, so a recycled row updates the group it now
            // shows.
            toggleSwitch.setOnCheckedChangeListener { _, isChecked -> ucpHandler.updateConsent(purpose, isChecked) }
        }
    }
}

/*
 * Binds each purpose object of a JSON array to a checkbox row with its group name and, when
 * consentToggleStatus is 2, the always-active label. The box's state comes from the SDK's local
 * purpose consent; a user change goes straight to consentStatusStore.updateGroupConsents for that
 * one purpose.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import org.json.JSONArray

/**
 * The purposes of a TV subgroup, one box each: checked while consent is given; a change is a
 * pending consent of the purpose and its SDKs. Always-active purposes keep their box checked.
 */
internal class PurposeAdapter(
    private val purposes: JSONArray,
    private val sdk: OTPublishersHeadlessSDK,
    private val pcData: PcData?
) : RecyclerView.Adapter<PurposeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_tv_purpose_item, parent, false))

    override fun getItemCount(): Int = purposes.length()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val purpose = purposes.getJSONObject(position)
        val alwaysActive = purpose.optInt("consentToggleStatus") == 2
        holder.title.text = purpose.optString("groupName")
        // null clears a status left over from a recycled row.
        holder.status.text = if (alwaysActive) pcData?.pcDetailProperty?.alwaysActiveLabel?.text else null
        // The old listener is removed before isChecked is set, so binding a recycled row does not
        // record a consent change.
        holder.checkbox.setOnCheckedChangeListener(null)
        holder.checkbox.isChecked = alwaysActive || sdk.getPurposeConsentLocal(purpose.optString("groupId")) == 1
        // Always-active boxes are disabled, so touch cannot change them.
        holder.checkbox.isEnabled = !alwaysActive
        holder.checkbox.setOnCheckedChangeListener { _, isChecked ->
            sdk.consentStatusStore.updateGroupConsents(JSONArray().put(purpose), isChecked, false, sdk)
        }
        // Key action 21 is consumed even for an always-active purpose, which stays unchanged;
        // other keys return false and go on to default handling.
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            (ButtonUIHelper.getKeyAction(keyCode, event) == 21).also { if (it && !alwaysActive) holder.checkbox.toggle() }
        }
        holder.itemView.accessibilityDelegate = CheckboxAccessibilityDelegate(holder)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkbox: CheckBox = itemView.findViewById(R.id.tv_purpose_checkbox)
        val title: TextView = itemView.findViewById(R.id.tv_purpose_name)
        val status: TextView = itemView.findViewById(R.id.tv_purpose_status)
    }
}

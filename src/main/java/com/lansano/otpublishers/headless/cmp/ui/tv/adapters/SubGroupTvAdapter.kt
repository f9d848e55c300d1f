/*
 * Binds a JSONArray of subgroup objects to TV rows, reading type, consentToggleStatus, groupName
 * and groupId from each entry. Each row shows either the always-active label or an active or
 * inactive status taken from the SDK's local purpose consent, then gets resting colors and a focus
 * listener that swaps colors through the companion onFocusChanged and ItemColorHelper.
 * setupFocusHandling then wires keys and the accessibility click to navigateToSubGroups, which
 * shows a PurposeListFragment dialog under the tag "right_docked_dialog" unless one is already
 * added. The listener passed in must be a Fragment that also implements ActionListener, since it
 * is cast to both.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.AppResources
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.Helper.TVUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.PurposeListFragment

import org.json.JSONArray
import org.json.JSONException

internal class SubGroupTvAdapter(
    val subGroups: JSONArray,
    val context: Context,
    val otPublishersHeadlessSDK: OTPublishersHeadlessSDK,
    actionListener: ActionListener,
    val pcData: PcData
) : RecyclerView.Adapter<SubGroupTvAdapter.SubGroupViewHolder>() {

    interface ActionListener {
        fun onItemToggled(position: Int, isChecked: Boolean, isOptOut: Boolean)
        fun onFocusMoved(keyCode: Int)
        fun onBackRequested()
    }

    /**
     * The constructor's listener is cast to Fragment here and later back to ActionListener, so a
     * listener that is not a Fragment throws ClassCastException when the adapter is built.
     */
    val fragment = actionListener as Fragment
    val logTag = "OTPCSubGroupTVAdapter"

    @RequiresApi(api = 21)
    override fun onBindViewHolder(holder: SubGroupViewHolder, position: Int) {
        try {
            val groupType = subGroups.getJSONObject(holder.adapterPosition).optString("type")
            val isAlwaysActive = subGroups.getJSONObject(holder.adapterPosition).optInt("consentToggleStatus")
            // A row counts as always active when consentToggleStatus is 2 or type is empty or
            // blank. For example, {"type":"","consentToggleStatus":0} still shows the
            // always-active label and hides the status text.
            if (isAlwaysActive == 2 || CommonUtils.isNullOrEmpty(groupType) || CommonUtils.isBlankString(groupType)) {
                holder.alwaysActiveText.visibility = View.VISIBLE
                holder.alwaysActiveText.text = pcData.pcDetailProperty?.alwaysActiveLabel?.text
                holder.statusText.visibility = View.GONE
            } else {
                holder.alwaysActiveText.visibility = View.GONE
                holder.statusText.visibility = View.VISIBLE
            }
            FontUtils.applyText(
                context,
                holder.groupNameText,
                subGroups.getJSONObject(holder.adapterPosition).optString("groupName")
            )
            holder.showMoreIcon.visibility = View.VISIBLE

            // A consent value of 1 picks the active label; any other value returned for the
            // groupId (an empty string when the key is absent) picks the inactive label.
            val purposeTitle = otPublishersHeadlessSDK.getPurposeConsentLocal(
                subGroups.getJSONObject(position).optString("groupId", "")
            ).let { consentValue ->
                if (consentValue == 1) {
                    pcData.pcDetailProperty?.activeLabel!!
                } else {
                    pcData.pcDetailProperty?.inactiveLabel!!
                }
            }

            holder.statusText.text = purposeTitle

            // Default colors
            val buttonColor = pcData.pcUiProperty.backgroundColor.takeIf { !it.isNullOrEmpty() }
            // A null or empty background falls back to "#FFFFFF" before TVUtils.getLighterColor
            // derives the row's resting background.
            val bgColor = TVUtils.getLighterColor(buttonColor ?: "#FFFFFF")
            // The text color comes from the always-active style, else the fixed "#E8E8E8". These
            // resolved values are captured by the focus listener below and restored on blur.
            val textColor = if (!pcData.pcUiProperty.alwaysActiveStyle.textColor.isNullOrEmpty()) {
                pcData.pcUiProperty.alwaysActiveStyle.textColor
            } else "#E8E8E8"
            ItemColorHelper.applyColors(holder, textColor ?: "#E8E8E8", bgColor)

            // Handle focus highlight
            holder.itemView.setOnFocusChangeListener { view, hasFocus ->
                onFocusChanged(holder, this, textColor, bgColor, view, hasFocus)
            }

        } catch (e: JSONException) {
            ErrorLogHelper.log(e, StringBuilder("Error while rendering subgroup "), 6, logTag)
        }
        // Runs outside the try, so keys and accessibility are wired even when a JSON error cut the
        // rendering short.
        setupFocusHandling(holder)
    }

    /**
     * Each row is inflated from subgroupitem_tv without attaching to the parent, leaving
     * attachment to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubGroupViewHolder {
        return LayoutInflater.from(context).inflate(
            AppResources.LayoutIds.subgroupitem_tv, parent, false
        ).let { view ->
            SubGroupViewHolder(view)
        }
    }

    override fun getItemCount(): Int = subGroups.length()

    /**
     * Returns true whenever no exception is thrown, including when an added dialog already holds
     * the tag and nothing new is shown. It returns false only after logging an exception, for
     * example when context is not a FragmentActivity.
     */
    @RequiresApi(21)
    fun navigateToSubGroups(holder: SubGroupViewHolder): Boolean {
        return try {
            val fragmentManager = (context as FragmentActivity).supportFragmentManager
            val dialogName = "right_docked_dialog"
            val existingFragment = fragmentManager.findFragmentByTag(dialogName)

            // Prevents stacking a second dialog; a fragment found by tag but not added is
            // superseded by a new one.
            if (existingFragment == null || !existingFragment.isAdded) {
                PurposeListFragment().apply {
                    this.pcData = this@SubGroupTvAdapter.pcData
                    isFromTv = true
                    // Details already shown are re-rendered once replaced
                    val hadGroupDetails = groupDetails != null
                    // The subgroup at the holder's current adapter position becomes the dialog's
                    // content.
                    groupDetails = subGroups.getJSONObject(holder.adapterPosition)
                    if (hadGroupDetails) {
                        refreshGroupDetails()
                    }
                    sdk = this@SubGroupTvAdapter.otPublishersHeadlessSDK

                    // show commits the transaction without waiting, so the fragment is not resumed
                    // yet; the observer below calls onFragmentResumed at the first ON_RESUME.
                    show(fragmentManager, dialogName)

                    val purposeFragment = this
                    lifecycle.addObserver(object : LifecycleEventObserver {
                        override fun onStateChanged(lifecycleOwner: LifecycleOwner, activityEvent: Lifecycle.Event) {
                            if (activityEvent == Lifecycle.Event.ON_RESUME) {
                                purposeFragment.onFragmentResumed()
                                // Removed after the first resume, so later resumes do not call
                                // onFragmentResumed again.
                                purposeFragment.lifecycle.removeObserver(this)
                            }
                        }
                    })
                    // An anonymous listener that overrides no members is set after the dialog is
                    // shown.
                    actionListener = object : PurposeListFragment.ActionListener {}
                }
            }

            true
        } catch (e: Exception) {
            ErrorLogHelper.log(e, StringBuilder("Error in navigating to subgroups : "), 6, logTag)
            false
        }
    }

    /**
     * Focus targets are set only while accessibility is active. The key listener and accessibility
     * delegate are installed on every call, replacing those from an earlier bind of the recycled
     * view.
     */
    @RequiresApi(21)
    fun setupFocusHandling(holder: SubGroupViewHolder) {
        // Configure focus targets while accessibility is active
        if (AccessibilityHelper.isAccessibilityActive(context)) {
            holder.itemView.nextFocusRightId = AppResources.IdRes.next_focus_right_target
            holder.itemView.nextFocusLeftId = AppResources.IdRes.next_focus_left_target

            // The last row points down and forward at itself, so focus stays on it rather than
            // leaving the list.
            if (holder.adapterPosition == subGroups.length() - 1) {
                // For the last item
                holder.itemView.nextFocusDownId = holder.itemView.id
                holder.itemView.nextFocusForwardId = holder.itemView.id
            } else {
                // For other items
                holder.itemView.nextFocusDownId = View.NO_ID
            }
        }

        // Single unified key listener
        holder.itemView.setOnKeyListener { view, keyCode, event ->
            when {
                // Codes from TVUtils.resolveKeyCode are checked in order and the first matching
                // branch wins; returning true consumes the event. On the last row, code 26
                // re-requests focus on that row.
                TVUtils.resolveKeyCode(keyCode, event) == 26 &&
                        holder.adapterPosition == subGroups.length() - 1 -> {
                    holder.itemView.requestFocus()
                    true
                }

                // Code 22 on any row is handed to the fragment as onFocusMoved(22) and consumed.
                TVUtils.resolveKeyCode(keyCode, event) == 22 -> {
                    (fragment as ActionListener).onFocusMoved(22)
                    true
                }

                // Code 21 is consumed only when navigateToSubGroups returns true; otherwise no
                // later branch matches and the listener returns false.
                TVUtils.resolveKeyCode(keyCode, event) == 21 &&
                        navigateToSubGroups(holder) -> {
                    true
                }

                // Codes 24 and 23 ask the fragment to go back but return false, leaving the event
                // unconsumed for other handlers.
                TVUtils.resolveKeyCode(keyCode, event) == 24 ||
                        TVUtils.resolveKeyCode(keyCode, event) == 23 -> {
                    (fragment as ActionListener).onBackRequested()
                    false
                }

                else -> false
            }
        }

        // Set accessibility delegate for TalkBack navigation
        holder.itemView.accessibilityDelegate = object : android.view.View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: android.view.View, info: android.view.accessibility.AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Advertises a click action so TalkBack offers activation on this row.
                info.addAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK)
            }

            override fun performAccessibilityAction(host: android.view.View, action: Int, args: android.os.Bundle?): Boolean {
                if (action == android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK) {
                    // Reports the click as handled whatever navigateToSubGroups returns.
                    navigateToSubGroups(holder)
                    return true
                }
                return super.performAccessibilityAction(host, action, args)
            }
        }
    }

    /**
     * Views are looked up once per inflated row and reused across binds.
     */
    internal class SubGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val groupNameText: TextView = itemView.findViewById(AppResources.IdRes.tv_grp_name)
        val alwaysActiveText: TextView = itemView.findViewById(AppResources.IdRes.always_active_textview)
        val statusText: TextView = itemView.findViewById(AppResources.IdRes.group_status_text)
        val showMoreIcon: ImageView = itemView.findViewById(AppResources.IdRes.group_show_more)
        val groupLayout: LinearLayout = itemView.findViewById(AppResources.IdRes.tv_grp_layout)
    }

    companion object {
        /**
         * Passed as the default to every ColorParser.parseColorOrDefault call in ItemColorHelper.
         */
        const val DEFAULT_VALUE = Color.GRAY

        /**
         * A focused row uses the focus style colors (gray where one is missing); on blur it returns
         * to the resting colors.
         */
        fun onFocusChanged(
            holder: SubGroupViewHolder,
            adapter: SubGroupTvAdapter,
            textColor: String?,
            bgColor: String,
            view: View,
            hasFocus: Boolean
        ) {
            if (hasFocus) {
                val focusTextColor =
                    adapter.pcData.pcUiProperty.focusStyle.focusTextColor
                val focusBgColor =
                    adapter.pcData.pcUiProperty.focusStyle.focusBackgroundColor
                // Focus colors are read from pcData on each focus gain, not captured at bind time.
                ItemColorHelper.applyColors(holder, focusTextColor, focusBgColor)
            } else {
                // A null textColor falls back to the same "#E8E8E8" used at bind time.
                ItemColorHelper.applyColors(
                    holder,
                    textColor ?: "#E8E8E8",
                    bgColor
                )
            }
        }
    }

    /**
     * Helper class to apply colors to SubGroupViewHolder UI elements
     */
    internal object ItemColorHelper {
        /**
         * Puts the background on groupLayout and uses one text color for all three labels and the
         * show-more icon tint.
         */
        fun applyColors(holder: SubGroupViewHolder, textColor: String?, bgColor: String?) {
            holder.groupLayout.setBackgroundColor(
                ColorParser.parseColorOrDefault(
                    DEFAULT_VALUE,
                    bgColor
                )
            )

            holder.groupNameText.setTextColor(
                ColorParser.parseColorOrDefault(
                    DEFAULT_VALUE,
                    textColor
                )
            )

            holder.statusText.setTextColor(
                ColorParser.parseColorOrDefault(
                    DEFAULT_VALUE,
                    textColor
                )
            )

            holder.alwaysActiveText.setTextColor(
                ColorParser.parseColorOrDefault(
                    DEFAULT_VALUE,
                    textColor
                )
            )

            // Tints this row's own (mutated) drawable, so rows sharing the drawable keep their tint.
            holder.showMoreIcon.drawable.mutate().setTint(
                ColorParser.parseColorOrDefault(
                    DEFAULT_VALUE,
                    textColor
                )
            )
        }
    }

}

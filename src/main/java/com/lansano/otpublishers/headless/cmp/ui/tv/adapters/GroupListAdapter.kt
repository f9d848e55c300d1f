/*
 * Renders a D-pad-driven list of consent groups for a TV preference center from a JSON array, one
 * row per group name, and keeps the hosting fragment's selection in step with focus. Binding
 * paints each row with the menu's unselected colours and attaches focus and key listeners: gaining
 * focus selects the group through handleItemClick, either at once or after a scroll when an
 * accessibility manager is available. A right press records the row in selectedPosition, which
 * onViewAttachedToWindow reads to give focus back to that row when it is re-attached. JSON and
 * string-index errors while binding are logged rather than thrown.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.TvPreferenceCenterFragment

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Rows are read by index from groupMap, and each element must be an object with a groupName
 * string; if not, binding stops at that row and logs the error, leaving it unstyled.
 */
class GroupListAdapter(
    val context: FragmentActivity,
    val groupMap: JSONArray,
    val mListener: TvPreferenceCenterFragment,
    val otPCUIProperty: PcProperty,
) : RecyclerView.Adapter<GroupListAdapter.GroupViewHolder>() {
    /**
     * Starts at 0, so the first row takes focus when it is attached; it changes only when a right
     * key press is handled.
     */
    var selectedPosition = 0

    override fun getItemCount(): Int = groupMap.length()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder = GroupViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.ot_group_item_tv_wcag, parent, false)
    )

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        try {
            val menu = otPCUIProperty.menuProperty
            // The listeners below read adapterPosition again when an event fires, so they use the
            // row's index at that moment rather than this bind-time value.
            val itemPosition = holder.adapterPosition
            holder.itemView.isFocusable = true
            val group = groupMap.getJSONObject(itemPosition)
            holder.groupNameView.setTextColor(Color.parseColor(menu.unselectedTextColor))
            holder.groupLayout.setBackgroundColor(Color.parseColor(menu.unselectedBackgroundColor))
            FontUtils.applyText(
                holder.groupLayout.context, holder.groupNameView,
                group.getString("groupName")
            )

            // The group used here is the object read at bind time; binding the holder again
            // replaces this listener with one for the new group.
            holder.itemView.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    handleItemClick(holder, holder.adapterPosition, group)

                    holder.groupLayout.setBackgroundColor(Color.parseColor(menu.focusBackgroundColor))
                    holder.groupNameView.setTextColor(Color.parseColor(menu.focusTextColor))
                } else {
                    holder.groupLayout.setBackgroundColor(Color.parseColor(menu.unselectedBackgroundColor))
                    holder.groupNameView.setTextColor(Color.parseColor(menu.unselectedTextColor))
                }
            }

            // Returning true consumes the key, while false lets the default focus search and key
            // handling run.
            holder.itemView.setOnKeyListener { _, keyCode, event ->
                // remember the selected group and pass it on to the listener
                if (ButtonUIHelper.resolveKeyAction(keyCode, event) == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // The position is stored before focus moves to the details pane, so the row
                    // can take focus again later through onViewAttachedToWindow.
                    selectedPosition = holder.adapterPosition
                    mListener.deferFocusToDetails(selectedPosition)

                    holder.groupLayout.setBackgroundColor(Color.parseColor(menu.activeBackgroundColor))
                    holder.groupNameView.setTextColor(Color.parseColor(menu.activeTextColor))

                    return@setOnKeyListener true
                }

                // The fragment's adapter is refreshed, but the key is not consumed, so the checks
                // below and default handling still run.
                if (ButtonUIHelper.resolveKeyAction(keyCode, event) == 24){
                    mListener.adapter?.notifyDataSetChanged()
                }

                if (ButtonUIHelper.resolveKeyAction(keyCode, event) == KeyEvent.KEYCODE_DPAD_CENTER){
                    // The key is consumed even when actionListener is null and nothing is
                    // forwarded.
                    mListener.actionListener?.handleButtonClick(KeyEvent.KEYCODE_DPAD_CENTER)
                    return@setOnKeyListener true
                }

                // keep focus on the last item
                if (holder.adapterPosition == groupMap.length() - 1 && ButtonUIHelper.resolveKeyAction(keyCode, event) == 26) {
                    holder.itemView.requestFocus()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }

            setFocusNavigation(holder)
        } catch (ex: JSONException) {
            ErrorLogHelper.log(ex, StringBuilder("TV PC: error in rendering groups "), 6, "OneTrust")
        } catch (ex: StringIndexOutOfBoundsException) {
            OTLogger.log("OneTrust", 6, "TV PC: error in rendering groups due to corrupted data,  $ex")
        }
    }

    /**
     * For example, if row 3 was the last one confirmed with a right press, scrolling it off screen
     * and back makes it request focus again when it re-attaches.
     */
    override fun onViewAttachedToWindow(holder: GroupViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.adapterPosition == selectedPosition) {
            holder.itemView.requestFocus()
        }
    }

    /**
     * Selection is split by whether an accessibility manager is returned. In that branch, a row
     * with NO_POSITION selects nothing, and post waits for the next frame; the attached check
     * skips rows that were detached in the meantime.
     */
    private fun handleItemClick(holder: GroupViewHolder, position: Int, group: JSONObject) {
        if (AccessibilityHelper.getAccessibilityManager(context) != null) {
            // Accessibility manager available: select the group once the view is attached
            if (position != RecyclerView.NO_POSITION) {
                holder.itemView.post {
                    if (holder.itemView.isAttachedToWindow) {
                        scrollWhenAttached(holder, holder.itemView.parent, position, group)
                    }
                }
            }
        } else {
            // Otherwise select the group directly
            mListener.selectGroup(group, position)
        }
    }

    private fun scrollWhenAttached(
        holder: GroupViewHolder,
        parent: ViewParent?,
        position: Int,
        group: JSONObject
    ) {
        // For focus on position 7 inside a RecyclerView, smoothScrollToPosition(7) runs first and
        // selectGroup(group, 7) follows 50 ms later. Any other parent gets the selection right
        // away.
        if (parent is RecyclerView) {
            // First scroll the RecyclerView
            parent.smoothScrollToPosition(position)

            // Select the group after a short delay
            holder.itemView.postDelayed({
                mListener.selectGroup(group, position)
            }, 50)
        } else {
            mListener.selectGroup(group, position)
        }
    }

    // sets the right focus target when accessibility is active and the up focus target for the first item
    private fun setFocusNavigation(holder: GroupViewHolder) {

        if (AccessibilityHelper.isAccessibilityActive(context)) {
            // While accessibility is active, right focus goes straight to the detail pane instead
            // of the default search.
            holder.itemView.nextFocusRightId = R.id.tv_group_detail_pane
        }

        // Only the first row sends up-focus to the header; a recycled row gets the default back.
        holder.itemView.nextFocusUpId = if (holder.adapterPosition == 0) R.id.tv_group_list_header else View.NO_ID
    }

    /**
     * The name text view and layout are looked up once, when the holder is created, and then
     * reused on every bind.
     */
    class GroupViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView){
          val groupNameView: TextView = itemView.findViewById(R.id.tv_grp_name)
          val groupLayout: LinearLayout = itemView.findViewById(R.id.tv_grp_layout)

    }
}

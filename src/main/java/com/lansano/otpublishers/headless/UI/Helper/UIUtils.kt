package com.lansano.otpublishers.headless.UI.Helper

import org.json.JSONArray
import org.json.JSONObject

object UIUtils {
    /** The stored preference center groups (OT_CMP_PC_GROUPS), each followed by its children. */
    @JvmStatic
    fun getGroups(groups: JSONArray): List<JSONObject> = (0 until groups.length()).flatMap { index ->
        val group = groups.getJSONObject(index)
        // A group with no children array adds only itself.
        val children = group.optJSONArray("children") ?: JSONArray()
        // Only one level of children is flattened, and each child comes right after its parent.
        listOf(group) + (0 until children.length()).map { children.getJSONObject(it) }
    }

    /** The groups, children included, that stand for an IAB purpose (purposeId). */
    @JvmStatic
    fun getPurposeList(groups: JSONArray): List<JSONObject> = getGroups(groups).filter { it.optString("purposeId").isNotEmpty() }
}

/*
 * Typed access to the app's default SharedPreferences through one shared instance. Each setter
 * opens an editor and calls apply(), so the change is visible to readers at once while the disk
 * write happens asynchronously. Absent keys fall back to null for the token and asset hash, 0 for
 * the last map, and false for the boolean flags, except show-search, which defaults to true.
 * Category visibility has no fixed key; it uses one key per category id built from a prefix.
 */
package io.zaltalia.rdr2map.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager
import io.zaltalia.rdr2map.App

class Preferences {

    companion object {
        val instance = Preferences()
        const val SHOW_SEARCH_KEY = "KEY_SHOW_SEARCH"
        const val AUTH_TOKEN_KEY = "KEY_AUTH_TOKEN"
        const val LAST_ASSET_HASH_KEY = "KEY_LAST_ASSET_HASH"
        const val REMEMBER_SELECTION_KEY = "KEY_REMEMBER_SELECTION"
        /**
         * The category id is appended directly to this prefix, so id 12 is stored under
         * "settings:visible_categories:id_12".
         */
        const val VISIBLE_CATEGORY_KEY_PREFIX = "settings:visible_categories:id_"
        const val LAST_USED_MAP_KEY = "KEY_LAST_USED_MAP"
    }

    /**
     * App.instance is read once, when the instance is constructed.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)

    fun clearAuthToken() {
        prefs.edit()
            .remove(AUTH_TOKEN_KEY)
            .apply()
    }

    fun clearLastAssetHash() {
        prefs.edit()
            .remove(LAST_ASSET_HASH_KEY)
            .apply()
    }

    fun getAuthToken(): String? {
        return prefs.getString(AUTH_TOKEN_KEY, null)
    }

    fun getLastAssetHash(): String? {
        return prefs.getString(LAST_ASSET_HASH_KEY, null)
    }

    fun getLastUsedMap(): Int {
        return prefs.getInt(LAST_USED_MAP_KEY, 0)
    }

    fun isCategoryVisible(id: Int): Boolean {
        return prefs.getBoolean(VISIBLE_CATEGORY_KEY_PREFIX + id, false)
    }

    fun hasAuthToken(): Boolean {
        // Only checks that the key exists, not what the stored value is.
        return prefs.contains(AUTH_TOKEN_KEY)
    }

    fun isRememberSelectionEnabled(): Boolean {
        return prefs.getBoolean(REMEMBER_SELECTION_KEY, false)
    }

    fun setAuthToken(authToken: String) {
        prefs.edit()
            .putString(AUTH_TOKEN_KEY, authToken)
            .apply()
    }

    fun setLastAssetHash(assetHash: String) {
        prefs.edit()
            .putString(LAST_ASSET_HASH_KEY, assetHash)
            .apply()
    }

    fun setLastUsedMap(id: Int) {
        prefs.edit()
            .putInt(LAST_USED_MAP_KEY, id)
            .apply()
    }

    fun setRememberSelection(enabled: Boolean) {
        prefs.edit()
            .putBoolean(REMEMBER_SELECTION_KEY, enabled)
            .apply()
    }

    fun setCategoryVisibilities(visibilities: Map<Int, Boolean>) {
        // The first apply is Kotlin's scope function returning the editor, and the second commits
        // it. All entries therefore land in one write, and categories missing from the map keep
        // their stored value.
        prefs.edit()
            .apply {
                visibilities.forEach { categoryId, isVisible ->
                    putBoolean(VISIBLE_CATEGORY_KEY_PREFIX + categoryId, isVisible)
                }
            }
            .apply()
    }

    fun setCategoryVisible(id: Int, isVisible: Boolean) {
        prefs.edit()
            .putBoolean(VISIBLE_CATEGORY_KEY_PREFIX + id, isVisible)
            .apply()
    }

    fun setShowSearch(show: Boolean) {
        prefs.edit().putBoolean(SHOW_SEARCH_KEY, show).apply()
    }

    /**
     * This default is true, unlike every other boolean here.
     */
    fun isShowSearch(): Boolean {
        return prefs.getBoolean(SHOW_SEARCH_KEY, true)
    }
}

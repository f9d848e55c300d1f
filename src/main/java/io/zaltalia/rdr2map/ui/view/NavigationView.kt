package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.store.AppStore
import app.store.ConfigSelectors
import app.store.FilterAction
import app.store.MapSelectors
import io.zaltalia.rdr2map.ui.adapter.CategoryAdapter

/**
 * Left drawer: the category list of the selected map, built by CategoryAdapter from the store.
 */
class NavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val recyclerView = RecyclerView(context)
    /**
     * Built from the store state at construction, so the store must be loaded before this view is
     * created.
     */
    private val adapter = CategoryAdapter.createAdapter(context, MapSelectors.getCategoryGroups(AppStore.store.state))

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Rebuilds the rows from the current store state, e.g. after category visibility changed
     * outside the list.
     */
    fun refresh() {
        adapter.refreshCategories(context)
    }

    /**
     * Switches to the map with this id and lists its categories.
     */
    fun selectMap(mapId: Int) {
        // The store is updated first, because the line below reads the groups from its new state.
        AppStore.store.dispatch(FilterAction.SelectMapAction(ConfigSelectors.findMapById(AppStore.store.state, mapId)))
        adapter.updateGroups(context, MapSelectors.getCategoryGroups(AppStore.store.state))
    }
}

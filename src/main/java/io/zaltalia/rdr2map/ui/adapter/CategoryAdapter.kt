/*
 * Builds and drives the category drawer list: a flat list of headers, category rows, filter rows,
 * info links, preset rows and a remember-selection switch, rendered through a RecyclerView
 * adapter. The companion's buildItems turns category groups and the current AppStore state into
 * that list, and the adapter picks a view type per item class, inflates a holder, and routes each
 * item to its bind method. Taps change visibility through MapManager, refresh the affected rows,
 * call MapActivity.refreshUserPanel, and mirror the change into Preferences while
 * remember-selection is on. The expandedSections map is shared by the bind methods so collapsed
 * groups render their rows at zero height.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.BindViews
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import androidx.core.graphics.ColorUtils
import app.store.AppStore
import app.store.MapSelectors
import app.store.UserAction
import api.ApiClient
import config.FeatureFlags
import io.zaltalia.rdr2map.repository.NazarRepository
import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.CategoryGroup
import io.zaltalia.rdr2map.model.Preset
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.fragment.SavePresetFragment
import io.zaltalia.rdr2map.ui.view.ToggleButtonGroup
import io.zaltalia.rdr2map.utils.NavigationDialogs
import io.zaltalia.rdr2map.utils.Preferences
import io.zaltalia.rdr2map.utils.CategoryIconCache
import io.zaltalia.rdr2map.utils.MapManager
import io.zaltalia.rdr2map.utils.ioToMainCompletable
import io.zaltalia.rdr2map.utils.showToast
import io.reactivex.rxkotlin.addTo
import categorylist.CategoryListItem
import timber.log.Timber

/**
 * Adapter over a list of CategoryListItem that is replaced wholesale by refreshCategories and
 * updateGroups; the context parameter is not kept by the adapter.
 */
class CategoryAdapter(context: Context, private var items: List<CategoryListItem>) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Captured once from the first title styled through applyVisibilityStyle and then reused as
     * the base flags, so strike-through can be added and removed without accumulating; the map
     * declared below treats a groupId with no entry as expanded, because every check compares with
     * false.
     */
    private var defaultPaintFlags: Int = 0
    // Track collapsed state for each group by groupId
    private val expandedSections = mutableMapOf<Int, Boolean>()

    /**
     * Lets applyVisibilityStyle restyle the title of header, category and preset holders alike.
     */
    interface TitledHolder {
        var title: TextView
    }

    /**
     * The expand button is only made visible and tinted when the expandable-menu flag is on.
     */
    open class HeaderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), TitledHolder {
        @BindView(R.id.title)
        override lateinit var title: TextView
        @BindView(R.id.expandButton)
        lateinit var expandButton: ImageView

        init {
            ButterKnife.bind(this, itemView)
            if (FeatureFlags.instance.shouldUseExpandableMenuInsteadOfScrolling) {
                // Show the expand button when feature flag is enabled
                expandButton.visibility = View.VISIBLE
                expandButton.setColorFilter(itemView.resources.getColor(R.color.colorOnSurface))
            }
        }
    }

    /**
     * Holder for LinkItem rows; bindLinkItem sets the alignment and hides the title when the item
     * has none.
     */
    open class LinkItemViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.title)
        lateinit var title: TextView
        @BindView(R.id.description)
        lateinit var description: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    /**
     * On the dark map style the icon is tinted with the surface text colour at creation, so every
     * bind keeps that tint.
     */
    class CategoryViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), TitledHolder {
        @BindView(R.id.title)
        override lateinit var title: TextView
        @BindView(R.id.icon)
        lateinit var icon: ImageView
        @BindView(R.id.locationCount)
        lateinit var locationCount: TextView

        init {
            ButterKnife.bind(this, itemView)
            // Tint the icon when the dark style is on
            if (itemView.resources.getBoolean(R.bool.map_dark)) {
                icon.setColorFilter(itemView.resources.getColor(R.color.colorOnSurface))
            }
        }
    }

    /**
     * The three bound buttons are collected by ButterKnife, while selection goes through
     * toggleGroup by button id.
     */
    class FilterViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        @BindViews(R.id.button1, R.id.button2, R.id.button3)
        lateinit var buttons: List<MaterialButton>
        @BindView(R.id.toggle_group)
        lateinit var toggleGroup: ToggleButtonGroup

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    /**
     * Holder with no bound views; onCreateViewHolder gives it the filter layout.
     */
    class SpacerViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        init {
            ButterKnife.bind(this, itemView)
        }
    }

    class PresetViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), TitledHolder {
        @BindView(R.id.title)
        override lateinit var title: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    /**
     * The switch label and its colours are set once per holder, so binding only has to restore the
     * checked state and listeners.
     */
    open class RememberSelectionViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.switch_view)
        lateinit var switchView: SwitchMaterial

        init {
            ButterKnife.bind(this, itemView)
            switchView.setText(R.string.remember_category_selection)
            // The first matching state wins: a checked switch gets the secondary colour, any other
            // state falls through to the empty state set and gets the surface text colour.
            switchView.thumbTintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ), intArrayOf(
                    itemView.context.resources.getColor(R.color.colorSecondary),
                    itemView.context.resources.getColor(R.color.colorOnSurface)
                )
            )
            // The track uses the same two colours with alpha 60 out of 255, so it reads as a faint
            // version of the thumb colour.
            switchView.trackTintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf()
                ), intArrayOf(
                    ColorUtils.setAlphaComponent(itemView.context.resources.getColor(R.color.colorSecondary), 60),
                    ColorUtils.setAlphaComponent(itemView.context.resources.getColor(R.color.colorOnSurface), 60)
                )
            )
        }
    }

    class AddPresetViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.button)
        lateinit var button: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    /**
     * categoryIds holds every category of the group, which the header click walks to show or hide
     * them all at once.
     */
    class HeaderItem(val groupId: Int, val title: String, val categoryIds: List<Int>) : CategoryListItem {
        override fun isVisible(): Boolean = true
    }

    object SpacerItem : CategoryListItem {
        override fun isVisible(): Boolean = true
    }

    /**
     * Carries one list from CATEGORY_ID_GROUPS; bindFilter reads only its first id to pick the
     * selected button.
     */
    class FilterItem(val categoryIds: List<Int>) : CategoryListItem {
        override fun isVisible(): Boolean = true
    }

    /**
     * A null title hides the title view; a centered item centres both texts.
     */
    class LinkItem(
        val title: String?,
        val description: String,
        val centered: Boolean,
        val onClick: View.OnClickListener
    ) : CategoryListItem {
        override fun isVisible(): Boolean = true
    }

    class RememberSelectionItem : CategoryListItem {
        override fun isVisible(): Boolean = true
    }

    class PresetItem(val preset: Preset) : CategoryListItem {
        override fun isVisible(): Boolean = true
    }

    class AddPresetItem : CategoryListItem {
        override fun isVisible(): Boolean = true
    }

    /**
     * Rebuilds from the groups currently in AppStore without clearing expandedSections, so
     * collapsed groups stay collapsed.
     */
    fun refreshCategories(context: Context) {
        val appState = AppStore.store.state
        items = buildItems(context, MapSelectors.getCategoryGroups(appState))
        notifyDataSetChanged()
    }

    /**
     * Clears expandedSections before rebuilding, so every group of the new list starts expanded.
     */
    fun updateGroups(context: Context, groups: List<CategoryGroup>) {
        expandedSections.clear() // Reset all collapsed states
        items = buildItems(context, groups)
        notifyDataSetChanged()
    }

    /**
     * Only sets the preset's categories visible and leaves other categories as they are; the
     * full-list refresh then repaints every row, and the new state is saved only while
     * remember-selection is on.
     */
    fun onPresetApplied(preset: Preset, activity: MapActivity) {
        MapManager.getInstance().setCategoriesVisibility(preset.categoryIds, true)
        notifyDataSetChanged()
        activity.refreshUserPanel()
        if (Preferences.instance.isRememberSelectionEnabled()) {
            saveCategoryVisibility()
        }
    }

    /**
     * Tapping anywhere on the row toggles the switch, which goes through the same change listener
     * as a direct tap on the switch.
     */
    fun bindRememberSelection(holder: RememberSelectionViewHolder) {
        val prefs = Preferences.instance
        holder.switchView.isChecked = prefs.isRememberSelectionEnabled()
        holder.itemView.setOnClickListener { holder.switchView.toggle() }
        // The checked state is assigned before this listener is attached, so binding itself does
        // not go through it; turning the switch on saves a snapshot of the current visibility at
        // once.
        holder.switchView.setOnCheckedChangeListener { _, isChecked ->
            prefs.setRememberSelection(isChecked)
            if (isChecked) {
                saveCategoryVisibility()
            }
        }
    }

    /**
     * Visible rows get full opacity and the base paint flags; hidden rows get alpha 0.5,
     * strike-through added to the base flags, and for category rows an icon alpha of 128 and a
     * count alpha of 0.5.
     */
    fun applyVisibilityStyle(holder: TitledHolder, isVisible: Boolean) {
        // A value of 0 means no flags were captured yet, so the first title seen supplies them.
        if (defaultPaintFlags == 0) {
            defaultPaintFlags = holder.title.paintFlags
        }
        if (isVisible) {
            holder.title.paintFlags = defaultPaintFlags
            holder.title.alpha = 1f
            if (holder is CategoryViewHolder) {
                holder.icon.imageAlpha = 255
                holder.locationCount.alpha = 1f
            }
        } else {
            holder.title.alpha = 0.5f
            // The strike-through is ORed onto the saved base flags rather than the title's current
            // flags, so a recycled title never keeps a stale flag.
            holder.title.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or defaultPaintFlags
            if (holder is CategoryViewHolder) {
                holder.icon.imageAlpha = 128
                holder.locationCount.alpha = 0.5f
            }
        }
    }

    /**
     * Example: header at position 10 whose group's last Category sits at 15 gives
     * notifyItemRangeChanged(11, 5), which rebinds rows 11 to 15 so their heights become 0.
     */
    fun collapseSection(header: HeaderItem, position: Int) {
        expandedSections[header.groupId] = false
        // Refreshes the header's following rows down to the group's last category row (group 8
        // also has its cycle and filter rows), so bindCategory and bindFilter can reapply their height.
        notifyItemRangeChanged(position + 1, items.indexOfLast { it is Category && it.groupId == header.groupId } - position)
    }

    /**
     * Same range as collapseSection; rebinding those rows restores WRAP_CONTENT heights.
     */
    fun expandSection(header: HeaderItem, position: Int) {
        expandedSections[header.groupId] = true
        notifyItemRangeChanged(position + 1, items.indexOfLast { it is Category && it.groupId == header.groupId } - position)
    }

    fun getItem(position: Int): CategoryListItem {
        return items[position]
    }

    /**
     * Any item class not listed falls back to the filter view type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        return when (item) {
            is Category -> VIEW_TYPE_CATEGORY
            is HeaderItem -> VIEW_TYPE_HEADER
            is SpacerItem -> VIEW_TYPE_SPACER
            is FilterItem -> VIEW_TYPE_FILTER
            is LinkItem -> VIEW_TYPE_LINK
            is RememberSelectionItem -> VIEW_TYPE_REMEMBER_SELECTION
            is PresetItem -> VIEW_TYPE_PRESET
            is AddPresetItem -> VIEW_TYPE_ADD_PRESET

            else -> VIEW_TYPE_FILTER
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A tap applies the preset to the map; a long press asks whether to delete it.
     */
    fun bindPreset(holder: CategoryAdapter.PresetViewHolder, item: CategoryAdapter.PresetItem, position: Int) {
        val ctx = holder.itemView.context
        holder.title.text = item.preset.title
        holder.itemView.setOnClickListener { onPresetApplied(item.preset, holder.itemView.context as MapActivity) }
        holder.itemView.setOnLongClickListener {
            showDeletePresetDialog(ctx, item, this)
            true
        }
    }

    /**
     * Opens the save-preset dialog; the context must be an AppCompatActivity for the fragment
     * manager cast.
     */
    fun bindAddPreset(holder: CategoryAdapter.AddPresetViewHolder, item: CategoryAdapter.AddPresetItem, position: Int) {
        holder.button.setOnClickListener {
            SavePresetFragment.newInstance().show((holder.itemView.context as AppCompatActivity).supportFragmentManager, "save_preset_dialog")
        }
    }

    /**
     * Picks the selected toggle from the tag filter stored for the row's first category id and
     * hooks a ResetToggleListener to react to changes.
     */
    fun bindFilter(holder: CategoryAdapter.FilterViewHolder, item: CategoryAdapter.FilterItem, position: Int) {
        val ctx = holder.itemView.context
        val state = AppStore.store.state
        // The first category of the row decides which button is selected
        val visibilityToggleValue = state.mapState.tagFilters[item.categoryIds[0]] ?: -1
        // A missing filter reads as -1 and selects button1, the same as a stored 1; values outside
        // 1 to 6 throw.
        holder.toggleGroup.setSelection(
            when (visibilityToggleValue) {
                -1, 1 -> R.id.button1
                2 -> R.id.button2
                3 -> R.id.button3
                4 -> R.id.button4
                5 -> R.id.button5
                6 -> R.id.button6
                else -> throw IllegalStateException("Unknown toggle button with ID: $visibilityToggleValue")
            }
        )
        // The listener is replaced on each bind so it always refers to the item now shown in this
        // holder.
        holder.toggleGroup.setOnButtonCheckedListener(ResetToggleListener(item, this, ctx))
        // Filter rows are only built for group 8, so they collapse with it
        if (FeatureFlags.instance.shouldUseExpandableMenuInsteadOfScrolling) {
            val lp = holder.itemView.layoutParams
            // Filter rows follow the collapsed state of group 8 only, since buildItems adds them
            // only to that group.
            lp.height = if (expandedSections[8] != false) androidx.recyclerview.widget.RecyclerView.LayoutParams.WRAP_CONTENT else 0
            holder.itemView.layoutParams = lp
        }
    }

    /**
     * Loads the icon, sets the row height from the group's expanded state, then either shows the
     * PRO upsell state or the normal visibility style with toggle and location-list handlers.
     */
    fun bindCategory(holder: CategoryAdapter.CategoryViewHolder, category: Category, position: Int) {
        val ctx = holder.itemView.context
        Glide.with(ctx)
            .load(CategoryIconCache.getCategoryIconPath(category))
            .fitCenter()
            .into(holder.icon)

        // Rows of collapsed groups get zero height when expandable sections are on
        if (FeatureFlags.instance.shouldUseExpandableMenuInsteadOfScrolling) {
            // A group with no entry in expandedSections counts as expanded.
            val isVisible = expandedSections[category.groupId] != false
            val lp = holder.itemView.layoutParams
            lp.height = if (isVisible) androidx.recyclerview.widget.RecyclerView.LayoutParams.WRAP_CONTENT else 0
            holder.itemView.layoutParams = lp
        } else {
            val lp = holder.itemView.layoutParams
            lp.height = androidx.recyclerview.widget.RecyclerView.LayoutParams.WRAP_CONTENT
            holder.itemView.layoutParams = lp
        }

        // A category is locked when it is premium and the current user is not PRO; with no user it
        // counts as not PRO.
        val isProOnly = category.premium && !(AppStore.store.state.userState.user?.isPro ?: false)
        // Every row of group 8 except category 654 gets the shaded background; rows of other
        // groups are cleared, which matters because holders are recycled.
        if (category.groupId != 8 || category.id == 654) {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        } else {
            holder.itemView.setBackgroundColor(ctx.resources.getColor(R.color.animal_category_background))
        }

        if (isProOnly) {
            // Example: title "Bear" becomes "Bear  PRO"; indexOf finds "PRO" at 6 and the length
            // is 9, so the typeface span covers 6 to 9.
            val spannableStringBuilder = SpannableStringBuilder(category.title).append("  PRO")
            val typeface = TypefaceUtils.load(ctx.assets, ctx.getString(R.string.font_proxima_regular))
            val typefaceSpan = CalligraphyTypefaceSpan(typeface)
            // The span starts at the first "PRO" in the built text.
            val indexOf = spannableStringBuilder.indexOf("PRO")
            val length = spannableStringBuilder.length
            spannableStringBuilder.setSpan(typefaceSpan, indexOf, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.title.paintFlags = defaultPaintFlags
            holder.title.text = spannableStringBuilder
            holder.title.alpha = 1f
            holder.icon.imageAlpha = 255
            holder.locationCount.visibility = View.INVISIBLE
            // The whole row is dimmed instead of the title, and tapping opens the upgrade prompt
            // instead of toggling; a long press lists no locations.
            holder.itemView.alpha = 0.5f
            holder.itemView.setOnClickListener { view -> showProUpsellDialog(view.context) }
            holder.itemView.setOnLongClickListener(null)
        } else {
            holder.itemView.alpha = 1f
            applyVisibilityStyle(holder, category.isVisible())
            holder.title.text = category.title
            holder.locationCount.visibility = View.VISIBLE
            holder.locationCount.text = MapSelectors.getLocationCount(AppStore.store.state, category.id).toString()
            // The listener flips the visibility the category has at click time, not at bind time,
            // so repeated taps keep alternating.
            val clickListener = View.OnClickListener {
                val isShown = !category.isVisible()
                MapManager.getInstance().setCategoryVisible(category, isShown)
                // Uses the position captured when the row was bound.
                this.notifyItemChanged(position)
                (holder.itemView.context as MapActivity).refreshUserPanel()
                val prefs = Preferences.instance
                if (prefs.isRememberSelectionEnabled()) {
                    prefs.setCategoryVisible(category.id, isShown)
                }
            }
            holder.itemView.setOnClickListener(clickListener)
            val longClickListener = View.OnLongClickListener {
                // Locations are sorted by title and the dialog texts are built in the same order,
                // so the dialog index maps straight back into locationList.
                val locationList = category.locations.sortedBy { it.title }
                val adapterData = ArrayList<String>(locationList.size)
                locationList.forEach { location -> adapterData.add(location.title) }
                val adapter = ArrayAdapter(ctx, android.R.layout.select_dialog_item, adapterData)
                val builder = AlertDialog.Builder(ctx)
                builder.setTitle(ctx.getString(R.string.locations))
                builder.setNegativeButton(R.string.cancel, null)
                // Choosing a location closes the drawer and focuses that location on the map; the
                // context must be a MapActivity.
                builder.setAdapter(adapter) { _, which ->
                    val selectedLocation = locationList[which]
                    (ctx as MapActivity).closeDrawerIfOpen()
                    MapManager.getInstance().focusLocation(selectedLocation.id)
                }
                builder.show()
                true
            }
            holder.itemView.setOnLongClickListener(longClickListener)
        }
    }

    /**
     * Styles and titles the header, makes the title toggle the whole group, and when the flag is
     * on wires the expand button to collapse or expand the group's rows.
     */
    fun bindHeader(holder: CategoryAdapter.HeaderViewHolder, item: CategoryAdapter.HeaderItem, position: Int) {
        // HeaderItem.isVisible always returns true, so headers always get the visible style.
        applyVisibilityStyle(holder, item.isVisible())
        holder.title.text = item.title

        val titleClick = View.OnClickListener {
            val mapManager = MapManager.getInstance()
            val categories = ArrayList<Category>(item.categoryIds.size)
            var visibleCount = 0
            var hiddenCount = 0
            for (id in item.categoryIds) {
                val category = MapSelectors.getCategory(AppStore.store.state, id)
                categories.add(category)
                if (category.isVisible()) visibleCount++ else hiddenCount++
            }
            // Shows all categories only when hidden ones outnumber visible ones; example: 2
            // visible and 3 hidden gives true, while 3 visible and 2 hidden, or a 2 to 2 tie,
            // gives false and hides them all.
            val visible = visibleCount < hiddenCount
            for (i in categories.indices) {
                val category = categories[i]
                mapManager.setCategoryVisible(category, visible)
                val prefs = Preferences.instance
                if (prefs.isRememberSelectionEnabled()) {
                    prefs.setCategoryVisible(categories[i].id, visible)
                }
            }
            // Refreshes the header and every row after it down to the group's last category row.
            this@CategoryAdapter.notifyItemRangeChanged(position, items.indexOfLast { it is Category && it.groupId == item.groupId } - position + 1)
            (holder.itemView.context as MapActivity).refreshUserPanel()
        }
        holder.title.setOnClickListener(titleClick)

        // Both the icon and the click handler read expandedSections, so a header rebound after a
        // collapse shows the right arrow.
        if (FeatureFlags.instance.shouldUseExpandableMenuInsteadOfScrolling) {
            // Set expand/collapse icon based on current state
            val isExpanded = expandedSections[item.groupId] != false
            holder.expandButton.setImageResource(
                if (isExpanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more
            )

            // Handle expand/collapse toggle
            val expandClick = View.OnClickListener {
                // Only an explicit false counts as collapsed, matching the absent-means-expanded
                // rule used by the bind methods.
                if (expandedSections[item.groupId] == false) {
                    expandSection(item, position)
                    holder.expandButton.setImageResource(R.drawable.ic_expand_less)
                } else {
                    collapseSection(item, position)
                    holder.expandButton.setImageResource(R.drawable.ic_expand_more)
                }
            }
            holder.expandButton.setOnClickListener(expandClick)
        }
    }

    /**
     * Alignment and title visibility are reset on every bind, since holders are reused for
     * different link items.
     */
    fun bindLinkItem(holder: CategoryAdapter.LinkItemViewHolder, item: CategoryAdapter.LinkItem, position: Int) {
        if (item.centered) {
            holder.title.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            holder.description.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        } else {
            holder.title.textAlignment = TextView.TEXT_ALIGNMENT_TEXT_START
            holder.description.textAlignment = TextView.TEXT_ALIGNMENT_TEXT_START
        }

        if (item.title != null) {
            holder.title.text = item.title
            holder.title.visibility = View.VISIBLE
        } else {
            holder.title.visibility = View.GONE
        }

        holder.description.text = item.description
        holder.itemView.setOnClickListener(item.onClick)
    }

    /**
     * Maps each view type to a layout and holder class; an unknown type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            VIEW_TYPE_CATEGORY -> {
                val view = layoutInflater.inflate(R.layout.list_item_category, parent, false)
                CategoryViewHolder(view)
            }
            VIEW_TYPE_FILTER, VIEW_TYPE_FILTER_SECONDARY -> {
                val view = layoutInflater.inflate(R.layout.list_item_filter, parent, false)
                FilterViewHolder(view)
            }
            // Spacer rows reuse the filter layout.
            VIEW_TYPE_SPACER -> {
                val view = layoutInflater.inflate(R.layout.list_item_filter, parent, false)
                SpacerViewHolder(view)
            }
            VIEW_TYPE_HEADER -> {
                val view = layoutInflater.inflate(R.layout.list_item_header, parent, false)
                HeaderViewHolder(view)
            }
            VIEW_TYPE_LINK -> {
                val view = layoutInflater.inflate(R.layout.list_item_link, parent, false)
                LinkItemViewHolder(view)
            }
            VIEW_TYPE_REMEMBER_SELECTION -> {
                val view = layoutInflater.inflate(R.layout.list_item_remember_selection, parent, false)
                RememberSelectionViewHolder(view)
            }
            VIEW_TYPE_PRESET -> {
                val view = layoutInflater.inflate(R.layout.list_item_preset, parent, false)
                PresetViewHolder(view)
            }
            VIEW_TYPE_ADD_PRESET -> {
                val view = layoutInflater.inflate(R.layout.list_item_add_preset, parent, false)
                AddPresetViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    /**
     * Dispatches on the item's class; an item class with no branch here throws.
     */
    override fun onBindViewHolder(baseHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item) {
            is HeaderItem -> bindHeader(baseHolder as HeaderViewHolder, item, position)
            is FilterItem -> bindFilter(baseHolder as FilterViewHolder, item, position)
            is Category -> bindCategory(baseHolder as CategoryViewHolder, item, position)
            is LinkItem -> bindLinkItem(baseHolder as LinkItemViewHolder, item, position)
            is RememberSelectionItem -> bindRememberSelection(baseHolder as RememberSelectionViewHolder)
            is PresetItem -> bindPreset(baseHolder as PresetViewHolder, item, position)
            is AddPresetItem -> bindAddPreset(baseHolder as AddPresetViewHolder, item, position)
            else -> throw IllegalArgumentException("Unknown ViewHolder type: $item at position: $position")
        }
    }

    /**
     * View type ids must match between getItemViewType and onCreateViewHolder; the numbers
     * themselves only need to be distinct.
     */
    companion object {
        const val VIEW_TYPE_HEADER = 2
        const val VIEW_TYPE_SPACER = 4
        const val VIEW_TYPE_LINK = 5
        const val VIEW_TYPE_CATEGORY = 1
        const val VIEW_TYPE_FILTER = 3
        const val VIEW_TYPE_PRESET = 8
        const val VIEW_TYPE_FILTER_SECONDARY = 6
        const val VIEW_TYPE_REMEMBER_SELECTION = 7
        const val VIEW_TYPE_ADD_PRESET = 9

        // Category ids of group 8, one filter row per list
        private val CATEGORY_ID_GROUPS = arrayOf(
            listOf(564, 565, 566, 567), listOf(560, 561, 562, 563), listOf(554), listOf(555),
            listOf(556), listOf(557), listOf(558), listOf(559),
            listOf(1459)
        )

        /**
         * Builds items in this order: each group's header and rows, the heatmap link for game id
         * 1, the presets section for PRO users when presets are enabled, then the
         * remember-selection switch for PRO users.
         */
        fun buildItems(context: Context, groups: List<CategoryGroup>): List<CategoryListItem> {
            val items = mutableListOf<CategoryListItem>()

            // Add group headers and content
            for (group in groups) {
                var groupItems: MutableList<CategoryListItem> = mutableListOf(
                    HeaderItem(
                        group.id,
                        group.title,
                        group.categories.map { it.id })
                )

                // Group 8 is laid out by hand instead of in its own category order: cycle info,
                // then category 654, then a filter row before each id list.
                if (group.id == 8) {
                    // Group 8 gets the daily cycle info and filter rows
                    val groupState = NazarRepository.getSharedInstance()

                    // Both branches show the NazarRepository date text; only the second line
                    // differs with validForToday.
                    if (groupState.validForToday) {
                        val cycleTypesString = groupState.formatNazarDate()
                        val cycleText = "$cycleTypesString\nCycle data accurate for today"
                        groupItems.add(
                            LinkItem(
                                null,
                                cycleText,
                                false,
                                View.OnClickListener { }
                            )
                        )
                    } else {
                        val cycleTypesString = groupState.formatNazarDate()
                        val cycleText =
                            "$cycleTypesString\nInsufficient votes - today's cycles currently unknown"
                        groupItems.add(
                            LinkItem(
                                null,
                                cycleText,
                                false,
                                View.OnClickListener { }
                            )
                        )
                    }

                    // LinkedHashMap gives lookup by id while keeping the group's order.
                    val animalMap: MutableMap<Int, Category> = LinkedHashMap()
                    for (category in group.categories) {
                        animalMap[category.id] = category
                    }


                    // Category 654 is placed before the filter rows when the group contains it.
                    val category = animalMap[654]
                    if (category != null) {
                        groupItems.add(category)
                    }

                    // Each of the nine lists gets its FilterItem even when none of its ids are in
                    // the group; ids absent from the group are skipped.
                    for (animalCategoryIdSet in CATEGORY_ID_GROUPS) {
                        groupItems.add(FilterItem(animalCategoryIdSet))
                        for (animalCategoryId in animalCategoryIdSet) {
                            if (animalMap.containsKey(animalCategoryId)) {
                                groupItems.add(animalMap.getValue(animalCategoryId))
                            }
                        }
                    }
                } else {
                    groupItems.addAll(group.categories)
                }

                items.addAll(groupItems)
            }

            // Animal heatmaps link
            // Only added for game id 1.
            if (FeatureFlags.instance.gameId == 1) {
                items.add(LinkItem("Animal Heatmaps",
                    "Detailed animal spawn heatmaps are available for PRO users on the web app (you just need to log in with the same account). \n\nTap here to open in browser",
                    true, View.OnClickListener {
                        NavigationDialogs.openMapPage(it.context as Activity)
                    }))
            }

            // Add preset header
            val isPro =
                AppStore.store.state.userState.user?.isPro ?: false
            // Preset rows need both a PRO user and presets enabled in the game config; the
            // remember-selection row below needs only PRO.
            if (isPro && AppStore.store.state.configState.gameConfig.presetsEnabled) {
                val headerTitle = context.getString(R.string.presets)
                val headerDescription = context.getString(R.string.preset_info)
                items.add(
                    LinkItem(
                        headerTitle,
                        headerDescription,
                        true,
                        View.OnClickListener { v: View -> onPresetsLoginClicked(context, v) })
                )

                // Add presets
                for (preset in AppStore.store.state.userState.presets) {
                    items.add(PresetItem(preset))
                }

                // Add "Add new preset" button
                items.add(AddPresetItem())
            }


            // PRO users get the remember-selection switch even when the presets section is left
            // out.
            if (isPro) {
                items.add(RememberSelectionItem())
            }

            return items
        }

        /**
         * Builds the initial items from the given groups; expandedSections starts empty, so every
         * group begins expanded.
         */
        fun createAdapter(context: Context, groups: List<CategoryGroup>): CategoryAdapter {
            return CategoryAdapter(context, buildItems(context, groups))
        }

        private fun onPresetsLoginClicked(context: Context, v: View) {
            NavigationDialogs.openMapPage(context as Activity)
        }

        /**
         * Collects a visibility flag for every category across all category groups and writes the
         * whole map to Preferences.
         */
        fun saveCategoryVisibility() {
            val visibilityState = LinkedHashMap<Int, Boolean>()
            val state = AppStore.store.state
            val updatedCategoryGroupId = state.mapState.selectedMap
            for ((categoryGroupId, categories) in state.mapState.categoryEntities) {
                // Entries from the group matching selectedMap always overwrite, while other groups
                // only fill ids not seen yet, so the selected map's values win for shared ids
                // whatever the iteration order.
                if (categoryGroupId == updatedCategoryGroupId) {
                    for (i in 0 until categories.size()) {
                        val category = categories.valueAt(i)

                        visibilityState[category.id] = category.visible
                    }
                } else {
                    for (i in 0 until categories.size()) {
                        val category = categories.valueAt(i)
                        // Example: id 5 hidden in the selected group and visible in another keeps
                        // false whether the other group comes before or after.
                        if (!visibilityState.containsKey(category.id)) {
                            visibilityState[category.id] = category.visible
                        }
                    }
                }
            }
            // The saved map replaces the stored visibilities in one call.
            Preferences.instance.setCategoryVisibilities(visibilityState)
        }

        private fun showProUpsellDialog(ctx: Context) {

            NavigationDialogs.showUpgradeDialog(
                ctx,
                "Upgrade to PRO to unlock Madam Nazar's item locations for Red Dead Online"
            )
        }

        /**
         * Deletes through the API behind a blocking progress dialog; on success the preset is
         * removed from the store and the list is rebuilt from the store's presets, and on failure
         * a toast is shown and the list stays as it was.
         */
        private fun showDeletePresetDialog(context: Context, item: PresetItem, adapter: CategoryAdapter) {
            AlertDialog.Builder(context)
                .setTitle("Delete Preset?")
                .setMessage("Are you sure you want to delete your preset ${item.preset.title}?")
                .setPositiveButton("Delete") { _, _ ->
                    val progressDialog = ProgressDialog.show(context, "", "Please wait...", true)
                    // The subscription is added to MapActivity's disposables, so the context must
                    // be a MapActivity.
                    ApiClient.api().deletePreset(item.preset.id)
                        .ioToMainCompletable()
                        .subscribe({
                            // Dispatching before refreshCategories matters, since the rebuild
                            // reads presets from the store.
                            AppStore.store.dispatch(UserAction.RemovePreset(item.preset.id))
                            adapter.refreshCategories(context)
                            progressDialog.dismiss()
                        }) {
                            progressDialog.dismiss()
                            Timber.e(it)
                            context.showToast("Something went wrong :(")
                        }
                        .addTo(
                            (context as MapActivity).disposables
                        )
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }
}

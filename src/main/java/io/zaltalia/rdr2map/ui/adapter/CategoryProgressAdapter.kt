/*
 * Drives a RecyclerView list that mixes tracked-category rows with one kind of info row whose
 * button lets the user track another category. Category rows show an icon, a title and found/total
 * progress, and are dimmed while the category is hidden. A tap toggles map visibility through
 * MapManager, and a long press opens a menu to highlight, untrack or reset the category.
 * Untracking, resetting and tracking first call ApiClient, and only on success dispatch a
 * UserAction to AppStore. Each of those calls shows a blocking progress dialog and adds its
 * subscription to the hosting MapActivity's disposables, so the view context must be a
 * MapActivity.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.app.ProgressDialog
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide

import app.store.AppStore
import app.store.MapSelectors
import app.store.UserAction
import app.store.UserSelectors

import api.ApiClient

import account.UserManager

import items.CategoryItem
import items.InfoItem
import items.ListItem

import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.Analytics
import io.zaltalia.rdr2map.utils.CategoryIconCache
import io.zaltalia.rdr2map.utils.MapManager
import io.zaltalia.rdr2map.utils.NavigationDialogs
import io.zaltalia.rdr2map.utils.Preferences
import io.zaltalia.rdr2map.utils.ioToMainCompletable
import io.zaltalia.rdr2map.utils.showToast

import io.reactivex.rxkotlin.addTo

import timber.log.Timber

/**
 * The rows come from ListAdapter, which holds the submitted list and diffs it with diffCallback,
 * so the adapter takes no constructor arguments.
 */
class CategoryProgressAdapter() :
    ListAdapter<ListItem, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        /**
         * Returned by getItemViewType and matched in onCreateViewHolder; these two values are the
         * only ones that create a holder.
         */
        const val VIEW_TYPE_CATEGORY = 1
        const val VIEW_TYPE_INFO = 2

        /**
         * Two category items count as the same row when both index and category id match; their
         * contents also need equal visible flags and found counts. For example, foundCount going
         * from 3 to 4 keeps the row but marks it changed, so it is rebound in place. Any two info
         * items are treated as the same, unchanged row.
         */
        val diffCallback = object : DiffUtil.ItemCallback<ListItem>() {
            override fun areContentsTheSame(
                oldItem: ListItem,
                newItem: ListItem
            ): Boolean {
                // A category item compared with an info item falls through to the else branch and
                // yields false.
                return if (oldItem is CategoryItem && newItem is CategoryItem)
                    oldItem.index == newItem.index &&
                    oldItem.category.id == newItem.category.id &&
                    oldItem.category.visible == newItem.category.visible &&
                    oldItem.foundCount == newItem.foundCount
                else oldItem is InfoItem && newItem is InfoItem
            }

            override fun areItemsTheSame(
                oldItem: ListItem,
                newItem: ListItem
            ): Boolean {
                return if (oldItem is CategoryItem && newItem is CategoryItem) {
                    oldItem.index == newItem.index && oldItem.category.id == newItem.category.id
                } else oldItem is InfoItem && newItem is InfoItem
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is CategoryViewHolder) {
            bindCategory(viewHolder, position)
        } else if (viewHolder is InfoViewHolder) {
            // Info rows need no data binding, only the click listener for the track-category flow.
            viewHolder.button.setOnClickListener { onInfoButtonClicked(it) }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Any viewType other than the two constants throws instead of returning a holder.
        return when (viewType) {
            VIEW_TYPE_CATEGORY -> CategoryViewHolder(inflater.inflate(R.layout.item_category, parent, false))
            VIEW_TYPE_INFO -> InfoViewHolder(inflater.inflate(R.layout.item_track_category_info, parent, false))
            else -> throw IllegalStateException("Invalid viewType: $viewType")
        }
    }

    /**
     * Fills a category row from the item at the given position and attaches click and long-click
     * listeners that capture that item and position.
     */
    fun bindCategory(
        holder: CategoryViewHolder,
        position: Int
    ) {
        val item = getItem(position) as CategoryItem
        val context = holder.itemView.context
        val resources = holder.itemView.resources

        // Hidden categories are drawn at half opacity: alpha 0.5 for the text and bar, and 128 of
        // 255 for the icon image.
        if (item.category.isVisible()) {
            holder.title.alpha = 1.0f
            holder.icon.imageAlpha = 255
            holder.progress.alpha = 1.0f
            holder.progressBar.alpha = 1.0f
        } else {
            holder.title.alpha = 0.5f
            holder.icon.imageAlpha = 128
            holder.progress.alpha = 0.5f
            holder.progressBar.alpha = 0.5f
        }

        holder.title.text = item.category.title
        // The icon is loaded asynchronously by Glide from the path CategoryIconCache gives for
        // this category, scaled with fitCenter.
        Glide.with(context)
            .load(CategoryIconCache.getCategoryIconPath(item.category)).fitCenter().into(holder.icon)

        holder.itemView.setOnClickListener { onCategoryClicked(item, holder, position) }

        val foundCount = item.foundCount
        // The count comes from store state at bind time, not from the item, so it does not take
        // part in the diff. It is every location of the category, tag-filtered ones too, as the
        // found count counts them all.
        val totalCount = MapSelectors.getCategoryLocations(AppStore.store.state, item.category.id).size

        // With 3 found out of 12 locations, the text reads "3 / 12" and the bar gets max 12 and
        // progress 3.
        holder.progress.text = "$foundCount / $totalCount"
        holder.progressBar.max = totalCount
        holder.progressBar.progress = foundCount
        // The tint is set on every bind, so a recycled row always shows colorPrimary.
        holder.progressBar.progressTintList = ColorStateList.valueOf(
            resources.getColor(
                R.color.colorPrimary
            )
        )
        // showCategoryMenu returns true, which consumes the long press so the click listener does
        // not also fire.
        holder.itemView.setOnLongClickListener { showCategoryMenu(context, item, it) }
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so it compiles only if CategoryItem and InfoItem cover
        // every ListItem subtype.
        return when (getItem(position)) {
            is CategoryItem -> VIEW_TYPE_CATEGORY
            is InfoItem -> VIEW_TYPE_INFO
        }
    }

    /**
     * Updates the map first, then the row and the navigation, and saves the choice to preferences
     * only when remember-selection is on.
     */
    private fun onCategoryClicked(
        item: CategoryItem,
        holder: CategoryViewHolder,
        position: Int
    ): Unit {
        // The new visibility is the inverse of the item's current visible flag.
        val visible = !item.category.visible

        MapManager.getInstance().setCategoryVisible(item.category, visible)
        // The row is redrawn at once because visible may change in place on the same category
        // object, so a diff may not catch it.
        notifyItemChanged(position)
        // The cast throws ClassCastException if the row lives in any context other than
        // MapActivity.
        val context = holder.itemView.context
        (context as MapActivity).refreshNavigation()

        // When remember-selection is off, the new visibility is only applied through MapManager
        // and is not written to preferences.
        if (Preferences.instance.isRememberSelectionEnabled()) {
            Preferences.instance.setCategoryVisible(item.category.id, visible)
        }
    }

    /**
     * The entries are handled by their index in the array, so 0 is highlight, 1 is untrack and 2
     * is reset; reordering the array needs the same change in the when.
     */
    private fun showCategoryMenu(context: Context, item: CategoryItem, view: View): Boolean {
        AlertDialog.Builder(context).setTitle(item.category.title)
            .setItems(arrayOf("Highlight Locations", "Untrack Category", "Reset Category Progress")) { dialog, selectedIndex ->
                when (selectedIndex) {
                    0 -> {
                        dialog.dismiss()
                        MapManager.getInstance().apply {
                            // The category is forced visible before the highlight, so its
                            // locations are on the map.
                            setCategoryVisible(item.category, true)
                            (context as MapActivity).refreshNavigation()
                            // The whole list is redrawn here, not just this row, after the forced
                            // visibility change.
                            notifyDataSetChanged()
                            context.closeDrawerIfOpen()
                            // The drawer is closed before focusLocations so the highlighted
                            // locations are not hidden behind it.
                            focusLocations(item.category.locations)
                        }
                    }
                    // Untracking asks for confirmation, then calls deleteCategory on the io
                    // scheduler and receives the result on the main thread.
                    1 -> {
                        AlertDialog.Builder(context).setTitle("Remove Category?")
                            .setMessage("Are you sure you want to untrack ${item.category.title}?")
                            .setPositiveButton("Remove") { _, _ ->
                                val progress = ProgressDialog.show(context, "", "Please wait...", true)
                                ApiClient.api().deleteCategory(item.category.id)
                                    .ioToMainCompletable()
                                    .subscribe({
                                        // The store drops the category only after the server call
                                        // succeeds; on failure the dialog is dismissed, the error
                                        // logged and a toast shown, with state left unchanged.
                                        AppStore.store.dispatch(UserAction.UntrackCategory(item.category.id))
                                        progress.dismiss()
                                    }, {
                                        progress.dismiss()
                                        Timber.e(it)
                                        context.showToast("Something went wrong :(")
                                    })
                                    .addTo((context as MapActivity).disposables)

                            }
                            .setNegativeButton("Cancel", null)
                            .show()
                    }
                    2 -> {
                        // The found locations are read once when the menu entry is chosen, so both
                        // the count in the message and the list removed on success come from this
                        // snapshot.
                        val foundLocations =
                            UserSelectors.getFoundLocationsByCategory(AppStore.store.state, item.category.id)

                        AlertDialog.Builder(context)
                            .setTitle("Reset Category Progress")
                            .setMessage("Are you sure you want to reset progress for ${item.category.title}?\n\nThis will unmark ${foundLocations.size} locations.")
                            .setPositiveButton("Reset") { _, _ ->

                                val progress = ProgressDialog.show(context, "", "Please wait...", true)

                                ApiClient.api().resetCategory(item.category.id)
                                    .ioToMainCompletable()
                                    .subscribe({
                                        // Local progress is cleared only after resetCategory
                                        // succeeds, using the same snapshot the confirmation
                                        // message counted.
                                        AppStore.store.dispatch(UserAction.RemoveFoundLocations(foundLocations))
                                        progress.dismiss()
                                    }, {
                                        progress.dismiss()
                                        Timber.e(it)
                                        context.showToast("Something went wrong :(")
                                    })
                                    .addTo((context as MapActivity).disposables)

                            }
                            .setNegativeButton("Cancel", null)
                            .show()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()

        // Returned to the long-click listener to mark the event handled.
        return true
    }

    /**
     * Lets the user pick one untracked category and tracks it on the server, then in the store.
     */
    private fun onInfoButtonClicked(view: View) {
        val context = view.context;

        // A null user fails the != true check just like a non-pro user, so both get the upgrade
        // dialog and nothing else happens.
        if (UserManager.getInstance().currentUser?.isPro != true) {
            NavigationDialogs.showUpgradeDialog(
                context,
                "Free users can only track 2 categories at a time. Upgrade your account to PRO to track unlimited categories!"
            )
            return
        }

        val trackedCategoryIds =
            AppStore.store.state.userState.trackedCategories
        // Candidates are every category not yet tracked, sorted by title with
        // CategoryNameComparator; the adapter's titles keep that order, so a tapped index maps
        // straight back into categories.
        val categories =
            MapSelectors.getCategories(AppStore.store.state).filterNot { trackedCategoryIds.contains(it.id) }
                .sortedWith(CategoryNameComparator())

        ArrayAdapter(
            context,
            android.R.layout.select_dialog_singlechoice,
            categories.map { it.title }).also { adapter ->
            AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.track_category_title))
                .setNegativeButton(R.string.text_cancel, null)
                .setAdapter(adapter) { _, index ->
                    val category = categories[index]
                    // The indeterminate progress dialog blocks the screen until addUserCategory
                    // either succeeds or fails.
                    val progress = ProgressDialog.show(context, "", "Please wait...", true)

                    ApiClient.api().addUserCategory(category.id)
                        .ioToMainCompletable()
                        .subscribe({
                            // On success the store records the tracked category and the choice is
                            // logged to Analytics before the dialog closes.
                            AppStore.store.dispatch(
                                UserAction.TrackCategory(
                                    category.id
                                )
                            )

                            Analytics.logCategoryTracked(category)
                            progress.dismiss()
                        }, {
                            Timber.e(it)
                            progress.dismiss()
                            context.showToast("Something went wrong :(")
                        })
                        .addTo((context as MapActivity).disposables)

                }
                .show()
        }
    }

    /**
     * Holds the four views of a category row, bound by ButterKnife when the holder is created.
     */
    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.category_icon)
        lateinit var icon: ImageView

        @BindView(R.id.category_title)
        lateinit var title: TextView

        @BindView(R.id.category_progress)
        lateinit var progress: TextView

        @BindView(R.id.category_progress_bar)
        lateinit var progressBar: ProgressBar

        init {
            ButterKnife.bind(this, itemView)

            // The grey icon filter is set once per holder in dark theme, not on each bind, and
            // stays for the holder's whole life.
            if (itemView.resources.getBoolean(R.bool.is_dark_theme)) {
                icon.setColorFilter(itemView.resources.getColor(R.color.md_grey_300))
            }
        }
    }

    /**
     * Holds the info row's button and title, bound by ButterKnife when the holder is created.
     */
    class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.track_category)
        lateinit var button: View

        @BindView(R.id.track_category_title)
        lateinit var title: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }
}

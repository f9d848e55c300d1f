/*
 * MapActivity is the main map screen. It takes the shared MapManager and AppStore, binds its views
 * and sends user actions to ApiClient calls: searching, adding or deleting notes, resetting
 * progress and buying PRO. When a call succeeds, it dispatches UserActions to the store and
 * updates the sliding info panel, drawers and buttons. Every Rx subscription is added to
 * disposables. The billing object is started in onCreate and stopped in onDestroy, and
 * onActivityResult must forward results to it. A purchase runs in this order: purchase flow,
 * server verification, consumption, then a restart through the splash screen.
 */
package io.zaltalia.rdr2map.ui

import account.UserManager
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import api.ApiClient
import base.BaseActivity
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import hotchemi.android.rate.AppRate
import config.FeatureFlags
import dialogs.InfoDialogFragment
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.request.VerifyPurchaseRequestBody
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.ui.fragment.AddNoteFragment
import io.zaltalia.rdr2map.ui.fragment.EditNoteFragment
import io.zaltalia.rdr2map.ui.view.InfoPanel
import io.zaltalia.rdr2map.ui.view.NavigationView
import io.zaltalia.rdr2map.ui.view.SearchBox
import io.zaltalia.rdr2map.ui.view.UserPanelView
import io.zaltalia.rdr2map.utils.Analytics
import io.zaltalia.rdr2map.utils.BillingResponse
import io.zaltalia.rdr2map.utils.NavigationDialogs
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.LaunchPrompts
import io.zaltalia.rdr2map.utils.MapManager
import io.zaltalia.rdr2map.utils.SearchListener
import io.zaltalia.rdr2map.utils.ViewLayouts
import io.zaltalia.rdr2map.utils.ioToMainCompletable
import io.zaltalia.rdr2map.utils.ioToMainSingle
import io.zaltalia.rdr2map.utils.showToast
import io.zaltalia.rdr2map.utils.withLoadingSpinnerCompletable
import io.zaltalia.rdr2map.utils.withLoadingSpinnerSingle
import io.zaltalia.rdr2map.utils.withProgressDialogCompletable
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.rxkotlin.addTo
import map.NoteLimits
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.ProductTypes
import org.solovyev.android.checkout.Purchase
import org.solovyev.android.checkout.RequestListener
import retrofit2.HttpException
import app.store.AppStore
import app.store.MapSelectors
import app.store.UserAction
import timber.log.Timber

/**
 * Holds no map state of its own: categories, locations and notes live in AppStore, and marker work
 * goes through mapManager. The activity mostly wires views to those two.
 */
class MapActivity : BaseActivity() {

    @BindView(R.id.map_search_box) lateinit var searchBox: SearchBox
    @BindView(R.id.map_drawer_layout) lateinit var drawerLayout: DrawerLayout
    @BindView(R.id.navigation) lateinit var navigationView: NavigationView
    @BindView(R.id.map_layer_button) lateinit var layersButton: FloatingActionButton
    @BindView(R.id.map_add_button) lateinit var saveButton: ExtendedFloatingActionButton
    @BindView(R.id.map_user_panel) lateinit var userPanel: UserPanelView
    @BindView(R.id.map_sliding_panel) lateinit var slidingPanel: SlidingUpPanelLayout
    @BindView(R.id.map_info_panel) lateinit var infoPanel: InfoPanel
    @BindView(R.id.map_ad_view_container) lateinit var adViewContainer: FrameLayout

    /**
     * Stays null for PRO users, because setupAdView returns before creating a view; onDestroy only
     * releases it when it is set.
     */
    var adView: View? = null

    /**
     * Assigned only after the guard in onCreate passes, so onStart and onStop check isInitialized
     * before using it.
     */
    private lateinit var mapManager: MapManager

    /**
     * Built when the activity is constructed, from the app-wide billing object; purchase requests
     * only run between checkout.start() in onCreate and checkout.stop() in onDestroy.
     */
    private val checkout = Checkout.forActivity(this, App.instance.billing)

    /**
     * A non-null note means delete: the server delete runs first, and the note leaves the store
     * only on success. A null note means the user confirmed a new note's position: the add dialog
     * opens at the dragged marker position, and only when the manager is a GoogleMapManager with a
     * position.
     */
    fun handleNoteAction(note: Note?) {
        if (note != null) {
            ApiClient.api().deleteNote(note.id)
                .withLoadingSpinnerCompletable(this)
                .ioToMainCompletable()
                .subscribe({ deleteNote(this, note) }) { logError(it) }
                .addTo(disposables)
        } else {
            (mapManager as? GoogleMapManager)?.draggedPosition?.let {
                AddNoteFragment.newInstance(it).show(supportFragmentManager, "add_note_dialog")
            }
            // Runs whether or not the dialog opened, so the draggable marker never outlives this
            // call.
            mapManager.clearDraggableMarker()
        }
    }

    fun showWelcomeDialog() {
        InfoDialogFragment.show(supportFragmentManager)
    }

    fun openUserPanel() {
        drawerLayout.openDrawer(Gravity.RIGHT)
    }

    fun refreshNavigation() {
        navigationView.refresh()
    }

    fun refreshUserPanel() {
        userPanel.refreshAdapter()
    }

    fun resetProgress() {
        // Nulls reset the whole selected map. The ids are read from the local store only after the
        // server reset completes, and all of them are dispatched as no longer found.
        ApiClient.api().resetAccount(FeatureFlags.instance.mapId, null, null)
                .toSingle { getLocationIds() }
                .withLoadingSpinnerSingle(this, "Resetting progress...")
                .ioToMainSingle()
                .subscribe({ onProgressReset(this, it) }) {
                    onProgressResetError(this, it)
                }
                .addTo(disposables)
    }

    fun resetCategoryProgress(categoryID: Int) {
        // Same flow as resetProgress, but the category is sent as a string in the third argument,
        // and only locations tagged with it are cleared locally.
        ApiClient.api().resetAccount(FeatureFlags.instance.mapId, null, categoryID.toString())
                .toSingle { getCategoryLocationIds(categoryID) }
                .withLoadingSpinnerSingle(this, "Resetting progress...")
                .ioToMainSingle()
                .subscribe({ onCategoryReset(this, it) }) {
                    onCategoryResetError(this, it)
                }
                .addTo(disposables)
    }

    fun selectMap(mapId: Int) {
        navigationView.selectMap(mapId)
    }

    fun hideSaveButton() {
        saveButton.visibility = View.GONE
    }

    /**
     * PRO users get no ad: the save button is pinned to the bottom where the ad would sit, and the
     * container is hidden. Other users get a provider-made view, added to the container before it
     * is loaded.
     */
    fun setupAdView() {
        val user = UserManager.getInstance().currentUser
        if (user != null && user.isPro) {
            // PRO / No ads
            val lp = saveButton.layoutParams as RelativeLayout.LayoutParams
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            // Reassigning layoutParams makes the new ALIGN_PARENT_BOTTOM rule take effect on the
            // next layout.
            saveButton.layoutParams = lp
            adViewContainer.visibility = View.GONE
            return
        }

        val provider = App.instance.adProvider
        val adView = provider.createAdView(this)
        adViewContainer.addView(adView)
        provider.loadAd(adView)
        this.adView = adView
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both the map manager and the store must exist before any view is bound, because later
        // steps read MapManager.getInstance() and AppStore state. If either is missing, the splash
        // screen is started and the rest of onCreate is skipped, so lateinit views and mapManager
        // stay uninitialized.
        if (MapManager.hasInstance() == false || AppStore.isStoreInitialized() == false) {
            SplashScreenActivity.start(this)
            return
        }

        setContentView(R.layout.activity_map)
        ButterKnife.bind(this)

        mapManager = MapManager.getInstance()
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
        // The shared manager is the map-ready callback, so it gets the GoogleMap once the fragment
        // has built it.
        mapFragment.getMapAsync(mapManager as GoogleMapManager)
        // The rating dialog becomes eligible two days after install and after three launches; a
        // later dismissal reminds again after two days.
        AppRate.with(this)
            .setMessage(R.string.default_rating_dialog_mages)
            .setTitle(R.string.default_rating_dialog_title)
            .setInstallDays(2)
            .setLaunchTimes(3)
            .setRemindInterval(2)
            .setDebug(false)
            .monitor()

        // When the rating dialog is shown, LaunchPrompts is skipped, so at most one of the two
        // prompts appears per launch; a NumberFormatException here is logged and ignored.
        try {
            if (!AppRate.showRateDialogIfMeetsConditions(this)) {
                LaunchPrompts.show(this)
            }
        } catch (e: NumberFormatException) {
            Timber.v(e)
        }

        // Pushes the search box below the status bar and lifts the info panel above the navigation
        // bar plus a horizontal margin. The insets are returned unchanged, so other views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(searchBox.rootView) { view, insets ->
            val systemBarInsets = insets.getInsets(
                WindowInsetsCompat.Type.systemBars())
            ViewLayouts.setTopMargin(searchBox, systemBarInsets.top)
            ViewLayouts.setBottomMargin(infoPanel, systemBarInsets.bottom + resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin))
            insets
        }

        // The panel is dragged by the info panel, anchors at 40% of the height and starts hidden
        // until a marker, polygon, location or note is shown.
        slidingPanel.setDragView(infoPanel)
        slidingPanel.setAnchorPoint(0.4f)
        slidingPanel.panelState = SlidingUpPanelLayout.PanelState.HIDDEN

        // Tapping toggles ANCHORED to EXPANDED; from any other state, including EXPANDED,
        // COLLAPSED or HIDDEN, it goes to ANCHORED.
        val togglePanelListener = View.OnClickListener { view ->
            if (slidingPanel.panelState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                slidingPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            } else {
                slidingPanel.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
            }
        }
        // The same listener is set on the panel and its icon, category and title views, so a tap
        // on any of them toggles the panel.
        infoPanel.setOnClickListener(togglePanelListener)
        infoPanel.iconView.setOnClickListener(togglePanelListener)
        infoPanel.categoryView.setOnClickListener(togglePanelListener)
        infoPanel.titleView.setOnClickListener(togglePanelListener)

        searchBox.setMenuListener(object : SearchBox.MenuListener {
            override fun onLeftMenuClick() {
                drawerLayout.openDrawer(Gravity.LEFT)
            }

            override fun onRightMenuClick() {
                drawerLayout.openDrawer(Gravity.RIGHT)
            }
        })

        // Search hides every category except those with results. The categories that were hidden
        // before the first unclosed search are kept so closing the search can restore them.
        searchBox.setSearchListener(object : SearchListener {

            // Categories that were disabled before the search, restored when the search is closed
            var savedCategories: Set<Int>? = null

            override fun onSearchClosed() {
                val disabledCategories = savedCategories
                if (disabledCategories != null) {
                    // The saved categories are hidden again and every other one is shown
                    mapManager.setCategoriesVisible(disabledCategories, false)
                    navigationView.refresh()
                    savedCategories = null
                }
            }

            override fun onSearch(query: String) {
                // Indeterminate dialog, dismissed in both the success and error callbacks so it
                // never stays open after the request ends.
                val progressDialog = ProgressDialog.show(this@MapActivity, "", getString(R.string.search_in_progress), true)
                Analytics.logSearch(query)
                // The search runs only over the currently selected map; the map step turns the
                // returned ids into Location objects from the store.
                ApiClient.api().search(query, AppStore.store.state.mapState.selectedMap)
                    .map {
                        val locations = ArrayList<Location>(it.locations.size)
                        val existingLocations = AppStore.store.state.mapState.locationEntities

                        // Ids returned by the server that are not in the local locations store are
                        // dropped, so the result count can be smaller than locations.size. An
                        // empty list after filtering shows the no-results toast.
                        for (id in it.locations) {
                            // A lookup by id in the location entity store; an id with no entry
                            // returns null. For example, 5 ids returned with 2 unknown give a
                            // 3-item list.
                            val location = existingLocations[id.toInt()]
                            if (location != null) {
                                locations.add(location)
                            }
                        }

                        locations
                    }
                    .ioToMainSingle()
                    .subscribe({ locations ->
                        progressDialog.dismiss()
                        if (locations.isEmpty()) {
                            this@MapActivity.showToast(getString(R.string.search_no_results))
                        } else {
                            // Save currently disabled categories
                            val currentlyDisabledCategories = mutableSetOf<Int>()
                            // Recorded before anything is hidden, so the set reflects the user's
                            // own filter, not the search result.
                            MapSelectors.getCategories(AppStore.store.state).forEach {
                                if (!it.visible) {
                                    currentlyDisabledCategories.add(it.id)
                                }
                            }

                            // Hides everything, shows only the result locations and moves the
                            // camera to cover them.
                            mapManager.setAllCategoriesVisible(false)
                            mapManager.setLocationListVisible(locations, true)
                            mapManager.focusLocations(locations)
                            navigationView.refresh()

                            // Enable only the categories that we found results for
                            locations.forEach { MapSelectors.findCategory(AppStore.store.state, it.categoryId)?.visible = true }

                            // If there's only one result, show the info for that location
                            if (locations.size == 1) {
                                MapManager.getInstance().focusLocation(locations.first().id)
                                val location = (mapManager as? GoogleMapManager)?.getMarkerStore()?.getMarker(locations.first().id)
                                if (location != null) {
                                    showMarkerInfo(location)
                                }
                            }

                            // A search before this one was not closed: its saved categories stay
                            savedCategories = savedCategories ?: currentlyDisabledCategories
                        }
                    }, { error ->
                        progressDialog.dismiss()
                        // A 404 means no match on the server and gets a long toast; any other
                        // error is logged and gets the generic message.
                        if (error is HttpException && error.code() == 404) {
                            this@MapActivity.showToast(getString(R.string.search_error_not_found), Toast.LENGTH_LONG)
                        } else {
                            Timber.e(error)
                            this@MapActivity.showToast(getString(R.string.search_error))
                        }
                    })
                    .addTo(disposables)
            }
        })

        // The search box icons are tinted grey only when mapId is above 8.
        if (FeatureFlags.instance.mapId > 8) {
            val color = resources.getColor(R.color.grey)
            searchBox.leftIcon.setColorFilter(color)
            searchBox.rightIcon.setColorFilter(color)
        }
        // Confirms the dragged marker: the button hides itself, and the null note sends
        // handleNoteAction down the add-note path.
        saveButton.setOnClickListener {
            hideSaveButton()
            handleNoteAction(null)
        }
        userPanel.setAddNoteClickListener(View.OnClickListener { view ->
            val shouldAllowSave = NoteLimits.canAddNote()
            if (shouldAllowSave) {
                drawerLayout.closeDrawers()
                mapManager.startDraggableMarker()
                // Without this flag, the marker is still started but no save button appears to
                // confirm it.
                if (FeatureFlags.instance.showSaveButton) {
                    saveButton.visibility = View.VISIBLE
                }
            } else {
                NavigationDialogs.showUpgradeDialog(this, "Free users can only save 5 notes. Upgrade your account to PRO to add unlimited notes!")
            }
        })
        setupAdView()
        checkout.start()
        // The purchase flow is registered once here; loadProductDetails later sends purchases into
        // it. Success marks the purchase in the app, then verifies it with the server.
        checkout.createPurchaseFlow(object : RequestListener<Purchase> {
            override fun onSuccess(result: Purchase) {
                Timber.d("Purchase successful: ${result.orderId}")

                App.instance.onPurchaseCompleted()

                verifyPurchase(result)
            }

            // The Int parameter is the billing response code. For an already owned item the user
            // can reload purchases; a cancel only shows a toast; any other code shows an error
            // dialog.
            override fun onError(listener: Int, data: Exception) {
                val errorStr = BillingResponse.responseMessage(listener)
                Timber.e(data, "Error completing purchase: $errorStr")
                when (listener) {
                    BillingResponse.itemAlreadyOwned -> {
                        Timber.e(data, "Error creating purchase flow: $errorStr")
                        AlertDialog.Builder(this@MapActivity)
                            .setTitle("Item Already Owned")
                            .setMessage("It looks like you've already purchased PRO, but the upgrade might not have been applied to your account yet.  Would you like to apply the upgrade to your account now?")
                            .setPositiveButton("Upgrade") { _, _ ->
                                val progressDialog = ProgressDialog.show(this@MapActivity, "Loading purchases...", null, true)
                                // Waits for billing readiness before querying purchases; the
                                // progress dialog is handed to the callback to close.
                                checkout.whenReady(QueryPurchasesCallback(progressDialog, this@MapActivity))
                            }
                            .setNegativeButton("Not now", null)
                            .show()
                    }
                    BillingResponse.userCanceled -> this@MapActivity.showToast("Purchase cancelled")
                    else -> {
                        Timber.e(data, "Error creating purchase flow: $errorStr")
                        AlertDialog.Builder(this@MapActivity)
                            .setTitle("Error")
                            .setMessage("Couldn't complete Google Play purchase.\n\nError : $errorStr")
                            .setPositiveButton("Ok", null)
                            .show()
                    }
                }
            }
        })

        if (FeatureFlags.instance.layersEnabled && FeatureFlags.instance.mapId == 1) {
            val drawables = intArrayOf(R.drawable.ic_layers, R.drawable.ic_layers2)
            var index = 0
            layersButton.setImageResource(drawables[index])
            layersButton.visibility = View.VISIBLE
            layersButton.setOnClickListener(View.OnClickListener { view ->
                mapManager.nextTileUrl()
                if (FeatureFlags.instance.mapId == 1) {
                    index++
                    layersButton.setImageResource(drawables[index % drawables.size])
                }
            })
        }

        // Sets the button's final state: with layers enabled and more than one map in game data,
        // each click switches the tile source and toasts the name nextTileUrl returns. Otherwise
        // the button is hidden.
        if (FeatureFlags.instance.layersEnabled &&
            AppStore.store.state.configState.gameData.maps.size > 1) {
            layersButton.setImageResource(R.drawable.ic_layers)
            layersButton.visibility = View.VISIBLE
            layersButton.setOnClickListener { view -> showToast("${mapManager.nextTileUrl()} map activated!") }
        }
        else {
            layersButton.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Purchase screens report back through onActivityResult; without this forwarding, the
        // purchase flow listener would never be called.
        checkout.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back first closes whichever drawer is open; only with both closed does it leave the
        // activity.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT) || drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Only non-PRO sessions have an ad view to release; checkout stops before super.onDestroy.
        adView?.run {
            App.instance.adProvider.destroyAdView(this)
        }
        checkout.stop()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // onCreate may have returned early to the splash screen, leaving mapManager unset.
        if (this::mapManager.isInitialized) {
            // The manager calls back into this activity between onStart and onStop; detaching in
            // onStop pairs with this.
            mapManager.attachActivity(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (this::mapManager.isInitialized) {
            mapManager.detachActivity(this)
        }
    }

    fun queryPurchases() {
        // Checks existing purchases once billing is ready, through RestorePurchasesCallback.
        checkout.whenReady(RestorePurchasesCallback())
    }

    fun showEditNoteDialog(note: Note) {
        // Uses the same tag as the add-note dialog.
        EditNoteFragment.newInstance(note).show(supportFragmentManager, "add_note_dialog")
    }

    fun clearInfoPanel() {
        infoPanel.clearViews()
    }

    fun showMarkerInfo(marker: Marker) {
        infoPanel.setMarker(marker)
        // Each show* method fills the panel first and then anchors it at the 40% point set in
        // onCreate.
        slidingPanel.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
    }

    fun closeDrawerIfOpen() {
        drawerLayout.closeDrawers()
    }

    fun showPolygonInfo(polygon: Polygon) {
        infoPanel.setPolygon(polygon)
        slidingPanel.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
    }

    fun collapseSlidingPanel() {
        slidingPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    fun showLocationInfo(location: Location) {
        infoPanel.setLocation(location)
        slidingPanel.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
    }

    fun showNoteInfo(note: Note) {
        infoPanel.setNote(note)
        slidingPanel.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
    }

    fun showNote(note: Note) {
        mapManager.showNote(note)
    }

    /**
     * The store has the edited note and its marker already; the panel, which still shows the
     * note as it was, is closed.
     */
    fun refreshNotes() {
        collapseSlidingPanel()
        clearInfoPanel()
    }

    /**
     * Starts an in-app purchase of productId once billing is ready; the result arrives in the
     * listener registered with createPurchaseFlow in onCreate.
     */
    fun loadProductDetails() {
        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                requests.purchase(ProductTypes.IN_APP, productId, null, checkout.purchaseFlow)
            }
        })
    }

    /**
     * Verification is tried up to twice (one retry). After it succeeds, the purchase is consumed,
     * and the progress dialog spans both steps. Success restarts the app as PRO; any failure opens
     * the retry dialog.
     */
    @SuppressLint("CheckResult")
    fun verifyPurchase(purchase: Purchase) {
        ApiClient
            .api()
            .verifyGooglePlayPurchase(VerifyPurchaseRequestBody(purchase.signature, purchase.data))
            .retry(1)
            .ioToMainCompletable()
            .andThen(Completable.create { emitter -> purchaseWithEmitter(this, purchase, emitter) })
            .withProgressDialogCompletable(this, "Upgrading account...")
            .subscribe({onUpgradeSuccess(this)}) {
                onUpgradeError(this, purchase, it)
            }
            .addTo(disposables)
    }

    private fun purchaseWithEmitter(activity: MapActivity, purchase: Purchase, emitter: CompletableEmitter) {
        // The completable ends only when ConsumePurchaseCallback signals the emitter, so the chain
        // waits for the consume result.
        activity.checkout.whenReady(ConsumePurchaseCallback(purchase, emitter))
    }

    companion object {

        /**
         * Read once when the companion object is first used.
         */
        val productId: String = FeatureFlags.instance.productId

        /**
         * Runs only after the server delete succeeds: removes the note from the store, closes and
         * clears the panel and dismisses any open edit dialog.
         */
        fun deleteNote(activity: MapActivity, note: Note) {
            AppStore.store.dispatch(UserAction.RemoveNote(note))
            activity.collapseSlidingPanel()
            activity.clearInfoPanel()
            EditNoteFragment.dismissDialog(activity.supportFragmentManager)
            activity.showToast("Note deleted!")
        }

        fun logError(error: Throwable) {
            Timber.e(error)
        }

        fun onProgressReset(activity: MapActivity, ids:List<Int>) {
            // Clears the found state for every given id; an empty list dispatches an action that
            // changes nothing.
            AppStore.store.dispatch(UserAction.RemoveFoundLocations(ids))

            activity.showToast("Progress reset!")
            Analytics.logEvent("reset progress")
        }

        fun getLocationIds() : List<Int> {
            val locations = AppStore.store.state.mapState.locationEntities
            // The store is walked by index with size() and valueAt(), collecting every location
            // id; an empty store gives an empty list.
            return (0 until locations.size()).map { locations.valueAt(it).id }
        }

        fun onProgressResetError(activity: MapActivity, error: Throwable) {
            Timber.e(error)
            activity.showToast("Error resetting progress: " + error.message)
        }

        fun onCategoryReset(activity: MapActivity, ids: List<Int>) {
            AppStore.store.dispatch(UserAction.RemoveFoundLocations(ids))

            activity.showToast("Progress reset!")
        }

        fun getCategoryLocationIds(categoryID: Int) : List<Int> {
            val locations = AppStore.store.state.mapState.locationEntities
            // Keeps only locations whose tags include categoryID. The list is computed
            // after the server reset succeeds, from the state at that moment.
            return (0 until locations.size()).mapNotNull {
                val location = locations.valueAt(it)
                // Example: tags [3, 7] with categoryID 7 keep the location's id; tags [3] drop it.
                if (location.tags.contains(categoryID)) {
                    location.id
                } else {
                    null
                }
            }
        }

        fun onCategoryResetError(activity: MapActivity, error: Throwable) {
            Timber.e(error)
            activity.showToast("Error resetting progress: " + error.message)
        }

        fun onUpgradeSuccess(activity: MapActivity) {
            // The user is invalidated, so the splash screen reloads the account with PRO state
            // instead of the cached one.
            val me = UserManager.getInstance().currentUser
            Timber.i("Account upgraded: ${me?.id.toString()}")
            UserManager.getInstance().invalidate()
            activity.showToast("Upgrade to pro successful! Restarting...")
            SplashScreenActivity.start(activity)
        }

        fun onUpgradeError(activity: MapActivity, purchase: Purchase, it: Throwable) {
            Timber.e(it)

            // Cannot be dismissed; Retry runs verifyPurchase again with the same purchase,
            // repeating both verification and consumption.
            AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage("Something went wrong while upgrading your account :(")
                .setCancelable(false)
                .setPositiveButton("Retry") { dialog, which ->
                    activity.verifyPurchase(purchase)
                }
                .show()
        }
    }

}

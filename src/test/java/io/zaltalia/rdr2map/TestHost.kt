package io.zaltalia.rdr2map

import account.UserManager
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import categorylist.CategoryListItem
import java.time.Duration
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.measurement.AppMeasurementService
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.provider.FirebaseInitProvider
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.adapter.CategoryAdapter
import io.zaltalia.rdr2map.ui.SplashScreenActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendServer
import stubs.play.PlayBillingService

/** Runs the program the way its launcher does, on Robolectric's main looper. */
internal object TestHost {
    /**
     * An explicit component plus MAIN and LAUNCHER, the same intent a launcher tap sends.
     */
    fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName("io.zaltalia.rdr2map", SplashScreenActivity::class.java.name)

    /** Runs the main looper and its clock, letting background work finish, until [done] gives a result or time is up. */
    fun <T> runUntil(millis: Long = 20_000, done: () -> T?): T? {
        // The deadline uses the wall clock, not the looper's clock, so background threads get real
        // time as well.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Advances the paused looper's clock by 20 ms and runs what is due. The sleep below
            // gives other threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Returns the first non-null result; a null means keep waiting.
            done()?.let { return it }
            Thread.sleep(20)
        }
        // Null on timeout, so callers that use !! fail here.
        return null
    }

    /** Google Play's billing service as this host offers it (stubs/java/stubs/play). */
    lateinit var playBilling: PlayBillingService

    /**
     * What the platform does before any screen: start the manifest's content providers, grant its
     * permissions, and offer the services that Firebase Analytics and Checkout bind to.
     */
    fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        // The installer grants the manifest's permissions (normal ones); Firebase Analytics measures only with them
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // Firebase Analytics binds to its measurement service in this app; Robolectric starts no service for a bind
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AppMeasurementService::class.java),
            Robolectric.setupService(AppMeasurementService::class.java).onBind(Intent("com.google.android.gms.measurement.START")))
        // Firebase's provider is started before androidx.startup's, as the platform starts a
        // manifest's providers before any activity.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "io.zaltalia.rdr2map.firebaseinitprovider")
        // The platform names the app's process after its package (Robolectric leaves it unset); WorkManager runs work in that process only.
        app.applicationInfo.processName = app.packageName
        // androidx.startup's and WorkManager's instances outlive one test's App: cleared, so that this App's provider starts WorkManager
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "io.zaltalia.rdr2map.androidx-startup")
        // A new billing service for each App, bound to that App's context.
        playBilling = PlayBillingService(app)
        // Billing binds by action and package rather than by component, so the bind is matched on
        // that intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(PlayBillingService.BIND_ACTION).setPackage(PlayBillingService.PACKAGE),
            ComponentName(PlayBillingService.PACKAGE, PlayBillingService::class.java.name), playBilling)
    }

    /** Runs the screen a while, drawing frames, so that posted work, requests and animations end. */
    fun settle(activity: Activity, millis: Long = 1_000) = runUntil(millis) { drawFrame(activity); null }

    /** The seeded user's login is stored, as when the program starts again: the splash loads the user and the game anew. */
    fun signIn() {
        UserManager.getInstance().login("arthur@example.com", "password").blockingGet()
        // Invalidating drops the user held in memory and leaves only the stored login.
        UserManager.getInstance().invalidate()
    }

    /** The signed-in user as the backend holds it now. */
    fun userOnServer(): User {
        // Refetched first, so the result reflects what the program changed through the backend.
        UserManager.getInstance().refreshUser().blockingAwait()
        return UserManager.getInstance().currentUser!!
    }

    /** The alert dialog showing now, once it shows. */
    fun dialog(): AlertDialog = runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!

    /** Draws one frame of the screen, as the display would: animations that scroll on draw move on. */
    fun drawFrame(activity: Activity): Bitmap {
        val root = activity.window.decorView
        // A view not yet laid out has zero width or height, and createBitmap rejects zero, so each
        // side is at least 1.
        return Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { root.draw(Canvas(it)) }
    }

    fun startSplash(): ActivityController<SplashScreenActivity> {
        // Providers go first, as the platform starts them before any activity.
        startProviders()
        return Robolectric.buildActivity(SplashScreenActivity::class.java, launcherIntent()).setup()
    }

    /** What the splash started next, or its error view once that shows. */
    fun splashOutcome(splash: SplashScreenActivity): Any? = runUntil {
        // A started activity wins; the error view counts only once it is visible.
        shadowOf(splash).nextStartedActivity ?: splash.findViewById<View>(R.id.error).takeIf { it.visibility == View.VISIBLE }
    }

    /** The left drawer's first row whose item matches, scrolled into view. */
    fun drawerRow(activity: MapActivity, matches: (CategoryListItem) -> Boolean): View {
        val list = activity.navigationView.getChildAt(0) as RecyclerView
        val adapter = list.adapter as CategoryAdapter
        // first() throws when no item matches.
        val position = (0 until adapter.itemCount).first { matches(adapter.getItem(it)) }
        list.scrollToPosition(position)
        // A holder exists only after a layout, and drawing a frame triggers one.
        return runUntil(2_000) { drawFrame(activity); list.findViewHolderForAdapterPosition(position) }!!.itemView
    }

    /** The row of the category with this title in the left drawer. */
    fun categoryRow(activity: MapActivity, title: String) = drawerRow(activity) { (it as? Category)?.title == title }

    /** Opens the right drawer and taps "track category" below the progress list. */
    fun tapTrackCategory(activity: MapActivity) {
        activity.searchBox.rightIcon.performClick()
        settle(activity)
        val list = activity.userPanel.recyclerView
        // The track button sits in the progress list's last row.
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.track_category).performClick()
    }

    /**
     * From the launcher to the map screen once the splash's consent data (banner, preference
     * centre and vendors) is stored, as it is when the splash takes its usual time: the map screen's start opens
     * the consent UI.
     */
    fun openMapWithConsent(): MapActivity {
        val next = splashOutcome(startSplash().get()) as Intent
        val consent = App.instance.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
        // Waits until the vendor data is stored, which happens after the splash has already
        // started the map screen.
        runUntil { consent.getString("OT_CMP_VENDOR_DATA", null) }
        return Robolectric.buildActivity(MapActivity::class.java, next).setup().get()
    }

    /** From the launcher to the map screen, with its map ready. */
    fun openMap(): Pair<MapActivity, GoogleMap> {
        val next = splashOutcome(startSplash().get()) as Intent
        val activity = Robolectric.buildActivity(MapActivity::class.java, next).setup().get()
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).getMapAsync { map = it }
        // The map counts as ready only once markers are on it, not as soon as getMapAsync answers.
        return activity to runUntil { map?.takeIf { it.addedMarkers.isNotEmpty() } }!!
    }
}

/** The backend stand-in on this machine for the length of one test; its accounts end with it, so a login the program stored is dropped. */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
    }

    override fun after() {
        // The user manager outlives the test, so it is reset here to let the next test start
        // signed out.
        UserManager.getInstance().reset()
        server.stop()
    }
}

package io.zaltalia.rdr2map

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import java.time.Duration
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.provider.FirebaseInitProvider
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.SplashScreenActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer

/** Runs the program the way its launcher does, on Robolectric's main looper. */
internal object TestHost {
    fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName("io.zaltalia.rdr2map", SplashScreenActivity::class.java.name)

    /** Runs the main looper and its clock, letting background work finish, until [done] gives a result or time is up. */
    fun <T> runUntil(millis: Long = 20_000, done: () -> T?): T? {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            done()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** What the platform does for the manifest before any screen: start its content providers. */
    fun startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "io.zaltalia.rdr2map.firebaseinitprovider")
    }

    /** Draws one frame of the screen, as the display would: animations that scroll on draw move on. */
    fun drawFrame(activity: Activity): Bitmap {
        val root = activity.window.decorView
        return Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { root.draw(Canvas(it)) }
    }

    fun startSplash(): ActivityController<SplashScreenActivity> {
        startProviders()
        return Robolectric.buildActivity(SplashScreenActivity::class.java, launcherIntent()).setup()
    }

    /** What the splash started next, or its error view once that shows. */
    fun splashOutcome(splash: SplashScreenActivity): Any? = runUntil {
        shadowOf(splash).nextStartedActivity ?: splash.findViewById<View>(R.id.error).takeIf { it.visibility == View.VISIBLE }
    }

    /**
     * From the launcher to the map screen once the splash's consent data (banner, preference
     * centre and vendors) is stored, as it is when the splash takes its usual time: the map screen's start opens
     * the consent UI.
     */
    fun openMapWithConsent(): MapActivity {
        val next = splashOutcome(startSplash().get()) as Intent
        val consent = App.instance.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0)
        runUntil { consent.getString("OT_CMP_VENDOR_DATA", null) }
        return Robolectric.buildActivity(MapActivity::class.java, next).setup().get()
    }

    /** From the launcher to the map screen, with its map ready. */
    fun openMap(): Pair<MapActivity, GoogleMap> {
        val next = splashOutcome(startSplash().get()) as Intent
        val activity = Robolectric.buildActivity(MapActivity::class.java, next).setup().get()
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).getMapAsync { map = it }
        return activity to runUntil { map?.takeIf { it.addedMarkers.isNotEmpty() } }!!
    }
}

/** The backend stand-in on this machine for the length of one test. */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
    }

    override fun after() {
        server.stop()
    }
}

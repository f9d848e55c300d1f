package io.zaltalia.rdr2map

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.zaltalia.rdr2map.ui.MapActivity
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import stubs.backend.BackendServer

/**
 * The program's start on its host here (README: the start command): the backend stand-in on this
 * machine, then the real App and the launcher activity, the main looper run until the map screen
 * or the splash's error shows. Prints what each screen shows and saves a screenshot of it, then
 * the analytics events that Firebase Analytics logged.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    @Test
    fun start() {
        ShadowLog.setLoggable("FA", Log.VERBOSE) // Firebase Analytics logs its events at verbose level
        // Running with -Dbackend=off starts no local server, so the splash's error path is shown.
        val server = if (System.getProperty("backend") == "off") null else BackendServer.start(BackendServer.DEFAULT_PORT)
        try {
            val splash = TestHost.startSplash().get()
            val next = TestHost.splashOutcome(splash)
            show(splash, "splash")
            // The splash either starts the map screen, which yields an Intent, or shows its error
            // view.
            if (next is Intent) {
                val map = Robolectric.buildActivity(MapActivity::class.java, next).setup().get()
                // Three seconds of drawn frames let posted work and animations end before texts
                // are read.
                TestHost.runUntil(3_000) { TestHost.drawFrame(map); null }
                show(map, "map")
                println("== analytics events, as Firebase Analytics logs them ==")
                // Only lines beginning "Logging event" are events; other FA log lines are dropped.
                ShadowLog.getLogsForTag("FA").map { it.msg }.filter { it.startsWith("Logging event") }.forEach { println("  $it") }
            } else {
                println("  the splash shows its error (no map screen)")
            }
        } finally {
            // Stopped even when a step throws, so the port is free for the next run.
            server?.stop()
        }
    }

    private fun show(activity: Activity, name: String) {
        println("== ${activity.javaClass.simpleName} ==")
        texts(activity.window.decorView).forEach { println("  $it") }
        // The directory is made first, because FileOutputStream does not create parent
        // directories.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        FileOutputStream(file).use { TestHost.drawFrame(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view and everything under it are skipped, so only what is on screen is printed.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are left out.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

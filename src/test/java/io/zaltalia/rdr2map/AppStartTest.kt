/*
 * Robolectric tests of app start. The first test checks what starting the App, which Robolectric
 * does before each test, set up: the singleton, a CrashlyticsTree, the font interceptor, billing,
 * an AdManagerProvider, and NoteIcons' mapping from a note's colour to a bundled pin path. The
 * second test applies configureSentry to fresh options and runs events through its beforeSend,
 * where a null result means the event is dropped.
 */
package io.zaltalia.rdr2map

import ads.AdManagerProvider
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.sentry.Hint
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroidOptions
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.utils.CrashlyticsTree
import io.zaltalia.rdr2map.utils.NoteIcons
import java.net.UnknownHostException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun onCreateSetsUpLoggingFontsBillingAdsAndNoteIcons() {
        val app = RuntimeEnvironment.getApplication() as App
        assertSame(app, App.instance)
        assertTrue(Timber.forest().any { it is CrashlyticsTree })
        assertTrue(ViewPump.get().interceptors.any { it is CalligraphyInterceptor })
        assertNotNull(app.billing)
        assertTrue(app.adProvider is AdManagerProvider)
        // the bundled pins are listed: a note's own colour has its pin, an unknown colour the default one
        assertEquals("pins/pin-668f56.png", NoteIcons.iconPathFor(note("668f56")))
        // An unknown colour falls back to the default pin, which is the same file as 668f56, so
        // both asserts expect one path.
        assertEquals("pins/pin-668f56.png", NoteIcons.iconPathFor(note("123456")))
    }

    @Test
    fun sentryDropsDebugEventsExpectedHttpErrorsAndMissingHosts() {
        val options = SentryAndroidOptions().also { App.configureSentry(it) }
        // True when beforeSend keeps the event.
        fun sent(event: SentryEvent) = options.beforeSend!!.execute(event, Hint()) != null

        assertNull(options.beforeSend!!.execute(SentryEvent().apply { level = SentryLevel.DEBUG }, Hint()))
        // 401 and 402 responses are dropped, as is an UnknownHostException, while a 500 and any
        // other exception are sent.
        assertTrue(!sent(SentryEvent(http(401))) && !sent(SentryEvent(http(402))))
        assertTrue(!sent(SentryEvent(UnknownHostException("cdn"))))
        assertTrue(sent(SentryEvent(http(500))) && sent(SentryEvent(IllegalStateException("bug"))))
    }

    /**
     * A retrofit HttpException with the given status and an empty text body.
     */
    private fun http(code: Int) =
        HttpException(Response.error<Any>(code, ResponseBody.create(MediaType.get("text/plain"), "")))

    /**
     * Only the colour varies; the other fields just fill the constructor.
     */
    private fun note(color: String) = Note("1", 1, "Camp", "", color, 0.0, 0.0)
}

/*
 * Sets up process-wide services when the application starts and exposes them through a static
 * instance. onCreate stores the instance first, then sets up Sentry through configureSentry,
 * Timber, an optional default font, billing, the ad provider and note icons, with start metrics
 * bracketing the whole run. Other code reaches billing and adProvider through App.instance, so
 * both can be used only after onCreate has run.
 */
package io.zaltalia.rdr2map

import ads.AdManagerProvider
import ads.AdProvider
import android.app.Application
import config.FeatureFlags
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.zaltalia.rdr2map.utils.Analytics
import io.zaltalia.rdr2map.utils.CrashlyticsTree
import io.zaltalia.rdr2map.utils.NoteIcons
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.performance.AppStartMetrics
import io.sentry.android.timber.SentryTimberIntegration
import java.net.UnknownHostException
import org.solovyev.android.checkout.Billing
import retrofit2.HttpException
import timber.log.Timber

class App : Application() {



    /**
     * Assigned in onCreate, as is adProvider; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billing: Billing
    lateinit var adProvider: AdProvider

    companion object {

        /**
         * Only App can assign this, which it does in onCreate; other classes read it to reach the
         * application context and its services.
         */
        lateinit var instance: App
            private set

        fun configureSentry(options: SentryAndroidOptions) {

            options.dsn =
                "https://publicKey@o0.ingest.sentry.example/0"

            // Returning null drops the event. DEBUG events, HTTP errors with code 401 or 402, and
            // unknown-host failures are dropped. An HttpException with code 500, for example, is
            // still sent.
            options.setBeforeSend { event, _ ->

                return@setBeforeSend if (event.level in listOf(SentryLevel.DEBUG)) {

                    null

                } else if (event.throwable is HttpException) {

                    val exception = event.throwable as HttpException
                    if (exception.code() in listOf(401, 402)) {
                        null
                    } else {
                        event
                    }

                } else if (event.throwable is UnknownHostException) {

                    null

                } else {

                    event
                }
            }

            options.environment = "production"
            // Timber logs at WARNING or above become Sentry events, and logs at INFO or above are
            // kept as breadcrumbs.
            options.addIntegration(
                SentryTimberIntegration(
                    SentryLevel.WARNING, SentryLevel.INFO
                )
            )
        }

    }

    /** A PRO purchase went through with the store; the backend verifies it next. */
    fun onPurchaseCompleted() {
        Analytics.logUpgradeCompleted()
    }

    fun refreshCache() {
        FeatureFlags.instance.gameId
    }

    fun refreshCacheFor(i: Int) {
        FeatureFlags.instance.gameId
    }

    fun refreshCacheNow() {
        FeatureFlags.instance.gameId
    }

    override fun onCreate() {
        // Paired with onApplicationPostCreate at the end of onCreate, so the measured start covers
        // all the setup in between.
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()

        // The companion reference is set before anything else here, since code reached through
        // App.instance may run during the steps below.
        instance = this

        SentryAndroid.init(this) {
            configureSentry(it)
        }

        Timber.plant(CrashlyticsTree())

        getString(R.string.font_path).apply {
            // An empty font path leaves ViewPump uninitialised, so no default font is installed.
            if (isEmpty()) return@apply
            ViewPump.init(
                ViewPump.builder()
                    .addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder()
                        .setDefaultFontPath(this)
                        .build()))
                    .build()
            )
        }

        refreshCacheNow()

        billing = Billing(this, object : Billing.DefaultConfiguration() {
            override fun getPublicKey(): String = getString(R.string.play_licence_key)
        })

        adProvider = AdManagerProvider()
        adProvider.initialize(this)


        NoteIcons.loadNoteIcons()

        AppStartMetrics.onApplicationPostCreate(this)
    }

}

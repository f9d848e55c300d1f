package base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.disposables.CompositeDisposable

/**
 * The app's screens: subscriptions they add to [disposables] end with the screen, and their views
 * are inflated through ViewPump so that the font App sets up applies.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * One per screen; anything added after dispose is disposed at once.
     */
    val disposables = CompositeDisposable()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy, so no subscription outlives the screen's teardown.
        disposables.dispose()
        super.onDestroy()
    }
}

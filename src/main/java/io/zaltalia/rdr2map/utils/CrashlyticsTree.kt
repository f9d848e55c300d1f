/*
 * A Timber tree that drops verbose, debug, info and warn logs and sends every other priority to
 * Firebase Crashlytics. It records the given throwable, or an Exception wrapping the message when
 * there is none.
 */
package io.zaltalia.rdr2map.utils

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {
  override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO || priority == Log.WARN) {
      return
    }

    // The tag is stored as a custom key, so it stays on later reports until another tagged log
    // replaces it.
    if (tag != null) FirebaseCrashlytics.getInstance().setCustomKey(TAG_KEY, tag)

    if (t != null) {
      FirebaseCrashlytics.getInstance().log(message)
      FirebaseCrashlytics.getInstance().recordException(t)
    } else {
      FirebaseCrashlytics.getInstance().recordException(Exception(message))
    }
  }

  companion object {
    const val TAG_KEY = "tag"
  }
}

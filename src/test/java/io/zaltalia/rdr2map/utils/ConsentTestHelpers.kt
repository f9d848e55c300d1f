package io.zaltalia.rdr2map.utils

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import io.zaltalia.rdr2map.BackendRule
import io.zaltalia.rdr2map.TestHost
import org.json.JSONObject
import java.net.URL

/* What the consent tests share: the consent as the backend stand-in holds it, and the TV dialogs' views and remote. */

/** A group's consent, or an SDK's (map "OT_SdkConsents"), as the consent server holds it; -1 before any. */
internal fun BackendRule.serverConsent(id: String, map: String = "OT_GroupConsents"): Int =
    JSONObject(URL("http://localhost:${server.port()}/consent/banner").readText())
        .getJSONObject("storageKeys").getJSONObject(map).optInt(id, -1)

/** A view of dialog's window once it shows and fits. */
internal fun <T : View> shown(dialog: () -> DialogFragment?, id: Int, fits: (T) -> Boolean = { true }): T =
    TestHost.runUntil { dialog()?.dialog?.window?.decorView?.findViewById<T>(id)?.takeIf { it.isShown && fits(it) } }!!

/** The remote's focus on view, then a press of its centre key. */
internal fun press(view: View) {
    // Focus comes first, as the remote would move it, so views that react to focus see it before
    // the press.
    view.requestFocus()
    // The down marks the view pressed and the up performs the click, so both are needed.
    view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
    view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
}

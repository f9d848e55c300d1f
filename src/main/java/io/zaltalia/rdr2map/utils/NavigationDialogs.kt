/*
 * Gathers the app's dialogs and outbound navigation into one stateless object. Each show method
 * builds an AlertDialog whose buttons call a private handler. The handler opens another dialog,
 * updates the app store or user manager, or fires an Intent to a URL, a share sheet or a mail app.
 * Several handlers cast the context to MapActivity or Activity, so callers must pass the matching
 * activity. Values taken from the store, such as the found-location count and the game URL, are
 * read at call time.
 */
package io.zaltalia.rdr2map.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import account.UserManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import config.MapConfig
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.SplashScreenActivity
import io.zaltalia.rdr2map.ui.fragment.UpgradeFragment
import registration.RegistrationDialog
import app.store.AppState
import app.store.AppStore
import app.store.ConfigSelectors
import app.store.UserAction
import app.store.UserSelectors
import timber.log.Timber

object NavigationDialogs {

    /**
     * The positive button opens the given map's web URL in the browser; "Not now" just closes the
     * dialog.
     */
    fun showComingSoonDialog(context: Context, mapConfig: MapConfig) {
        AlertDialog.Builder(context)
            .setTitle("Coming Soon")
            .setMessage("This map is only available on the website right now. But we're working on bringing it to the app right now. Stay tuned!\n\nIn the meantime you can still use the web version.")
            .setPositiveButton("View Web Map") { _: DialogInterface, _: Int -> openWebMapClicked(mapConfig, context) }
            .setNegativeButton("Not now", null).show()
    }

    private fun openWebMapClicked(currentMapConfig: MapConfig, context: Context) {
        val link = currentMapConfig.url
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /**
     * Logging out needs confirmation; Cancel closes the dialog with no changes.
     */
    fun showLogoutDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Logout")
            .setMessage("Are you sure you want to log out?")
            .setPositiveButton("Logout") { dialog: DialogInterface, which: Int ->
                logoutClicked(context, dialog, which)
            }.setNegativeButton("Cancel", null).show()
    }

    /**
     * Clears the user in the store before logging the user type, then resets the user manager and
     * restarts at the splash screen; the context must be an Activity for the cast.
     */
    private fun logoutClicked(context: Context, dialog: DialogInterface, which: Int) {
        AppStore.store.dispatch(UserAction.SetUser(null))
        Analytics.logUserType()
        UserManager.getInstance().reset()
        SplashScreenActivity.start(context as Activity)
    }

    /**
     * First step of a two-step confirmation: this dialog leads to confirmResetProgress, which
     * shows the count before anything is cleared.
     */
    fun showResetProgressDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Reset All Found Locations")
            .setMessage("Warning: This will reset all your found locations (your notes will remain).\n\nAre you sure you want to do this?")
            .setPositiveButton("Reset My Progress") { _: DialogInterface, _: Int -> confirmResetProgress(context) }
            .setNegativeButton("Cancel", null).show()
    }

    fun showOptionsDialog(context: AppCompatActivity) {
        // The array index is the 'which' value passed to onOptionClicked, so this order (reset,
        // privacy, logout, delete) must match its when branches.
        val items = arrayOfNulls<CharSequence>(4)
        items[0] = context.resources.getString(R.string.reset_progress)
        items[1] = context.resources.getString(R.string.customize_privacy)
        items[2] = context.resources.getString(R.string.logout_button)
        items[3] = context.resources.getString(R.string.delete_account)
        AlertDialog.Builder(context)
            .setTitle(context.resources.getString(R.string.options))
            .setItems(items
            ) { _: DialogInterface, which: Int ->
                onOptionClicked(context, which)
            }.show()
    }

    private fun onFoundOptionClicked(context: AppCompatActivity, which: Int) {
        when (which) {
            0 -> showResetProgressDialog(context)
            1 -> openMembershipPage(context)
            2 -> openHomePage(context)
            3 -> ConsentManager.showPreferenceCenter(context)
            4 -> showDeleteAccountDialog(context)
            5 -> showLogoutDialog(context)
        }
    }

    /**
     * Maps the tapped row index to its action; an index outside 0..3 does nothing.
     */
    private fun onOptionClicked(context: AppCompatActivity, which: Int) {
        when (which) {
            0 -> showResetProgressDialog(context)
            1 -> ConsentManager.showPreferenceCenter(context)
            2 -> showLogoutDialog(context)
            3 -> showDeleteAccountDialog(context)
        }
    }

    /**
     * The message says deletion is done on the website; the positive button only opens the account
     * page there and deletes nothing itself.
     */
    fun showDeleteAccountDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Delete Account")
            .setMessage("To delete your Atlasly account - please login to your account page on the website and press the 'Delete Account' button at the bottom")
            .setPositiveButton("Delete My Account") { dialog: DialogInterface, which: Int ->
                deleteAccountClicked(
                    context,
                    dialog,
                    which
                )
            }
            .setNegativeButton("Cancel", null).show()
    }

    private fun deleteAccountClicked(context: Context, dialog: DialogInterface, which: Int) {
        openAccountPage(context)
    }

    fun openAccountPage(context: Context) {
        openUrl(context, "https://atlasly.example/account")
    }

    /**
     * Shared by the page openers: parses the string and hands it to whichever app handles
     * ACTION_VIEW for that URI.
     */
    private fun openUrl(context: Context, url: String) {
        val uri = Uri.parse(url)
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun openHomePage(context: Context) {
        openUrl(context, "https://atlasly.example")
    }

    fun openMembershipPage(context: Context) {
        openUrl(context, "https://atlasly.example/membership")
    }

    private fun confirmResetProgress(context: Context) {
        // The count is read from the store once, when this dialog is built, so it does not change
        // while the dialog is open.
        var state: AppState = AppStore.store.getState()
        AlertDialog.Builder(context)
            .setTitle("Are You Sure?")
            .setMessage("This will unmark ${UserSelectors.countFoundLocations(state)} locations. This action cannot be undone!")
            .setPositiveButton("Yes, Reset My Progress") { dialog: DialogInterface, _: Int ->
                resetProgress(context, dialog)
            }
            .setNegativeButton("Cancel", null).show()
    }

    /**
     * The context must be a MapActivity, which performs the actual reset.
     */
    private fun resetProgress(context: Context, @Suppress("UNUSED_PARAMETER") dialog: DialogInterface) {
        (context as MapActivity).resetProgress()
    }

    /**
     * "embed=true" is added as a query parameter, after any query the link already has.
     */
    fun showWebLinkDialog(context: Context, link: Uri) {
        val webView = WebView(context)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // For example, a link with no query becomes link?embed=true.
        webView.loadUrl(link.buildUpon().appendQueryParameter("embed", "true").build().toString())
        // Installing LinkWebViewClient keeps followed links inside this WebView instead of leaving
        // the dialog.
        webView.webViewClient = LinkWebViewClient()

        AlertDialog.Builder(context)
            .setView(webView)
            .setNegativeButton("Open Database Link") { dialog: DialogInterface, which: Int ->
                openLinkClicked(
                    link,
                    context,
                    dialog,
                    which
                )
            }
            .setPositiveButton("Close") { dialog: DialogInterface, which: Int ->
                dismissDialog(
                    dialog,
                    which
                )
            }
            .show()
    }

    /**
     * The external open uses the original link, without the embed parameter that the WebView adds.
     */
    private fun openLinkClicked(link: Uri, context: Context, dialog: DialogInterface, which: Int) {
        context.startActivity(Intent(Intent.ACTION_VIEW, link))
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Keeps navigation inside the dialog's WebView and logs load errors.
     */
    class LinkWebViewClient : WebViewClient() {
        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Loading the URL here and returning true keeps every link tap in this WebView rather
            // than handing it to another app; this is the older String overload.
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Logs the error, then lets WebViewClient's default handling run.
            Timber.e("Webview: onReceivedError: $error")
            super.onReceivedError(view, request, error)
        }
    }

    /**
     * The context must be a MapActivity, whose fragment manager hosts the dialog under the tag
     * "registration_dialog".
     */
    fun showRegistrationDialog(context: Context) {
        RegistrationDialog.newInstance().show(
            (context as MapActivity).supportFragmentManager,
            "registration_dialog"
        )
    }

    fun openSubscriptionPage(context: Context) {
        // Reads gameUrl from the current store state on each call, so a changed config is used the
        // next time.
        openUrl(context, AppStore.store.state.configState.gameConfig.gameUrl)
    }

    fun openRegisterPage(context: Context) {
        openUrl(context, AppStore.store.state.configState.gameConfig.gameUrl + "/register")
    }

    /**
     * Wraps an ACTION_SEND text intent in a chooser, so the user picks the sharing app each time.
     */
    fun shareLink(context: Context, url: String) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(sendIntent, "Share link to location"))
    }

    fun sendEmail(context: Context, subject: String) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "*/*"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@atlasly.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        context.startActivity(emailIntent)
    }

    fun showUpgradeDialog(context: Context, message: String) {
        // Logged-out users get a login prompt first; only logged-in users see the upgrade fragment
        // with the given message.
        if (!UserManager.getInstance().isLoggedIn()) {
            AlertDialog.Builder(context)
                .setTitle("Login")
                .setMessage("You must login before accessing PRO features. This is so you can sync your PRO features across the web app and iOS app too!")
                .setPositiveButton("Login") { dialog: DialogInterface, which: Int ->
                    loginClicked(
                        context,
                        dialog,
                        which
                    )
                }
                .setNegativeButton("Not now", null).show()
        } else {
            // This branch needs a MapActivity for its fragment manager.
            UpgradeFragment.newInstance(message).show(
                (context as MapActivity).supportFragmentManager,
                "upgrade_dialog"
            )
        }
    }

    /**
     * Login is done from the drawer, so this only opens it (MapActivity.openUserPanel opens the right
     * drawer); nothing happens outside a MapActivity.
     */
    private fun loginClicked(context: Context, dialog: DialogInterface, which: Int) {
        (context as? MapActivity)?.openUserPanel()
    }

    fun openUri(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        context.startActivity(intent)
    }

    /**
     * Reads the current map from the store at call time and opens its URL in a browser.
     */
    fun openMapPage(activity: Activity) {
        val state: AppState = AppStore.store.getState()
        val currentMap = ConfigSelectors.getCurrentMap(state)
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(currentMap.url)))
    }

    fun showRestrictedDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("App Restricted in Your State")
            .setMessage("Unfortunately this app cannot be used with Google Play \"Supervised Accounts\" in certain states due to age-related privacy laws. We're working to figure out how we can bring the apps back online for these states.\n\nYou can check out our interactive maps on the website instead!")
            .setPositiveButton("Visit Website") { dialog: DialogInterface, which: Int ->
                visitWebsiteClicked(
                    context,
                    dialog,
                    which
                )
            }
            .setNegativeButton("Close App") { dialog: DialogInterface, which: Int ->
                closeAppClicked(
                    context,
                    dialog,
                    which
                )
            }.show()
    }

    private fun visitWebsiteClicked(context: Context, dialog: DialogInterface, which: Int) {
        openHomePage(context)
    }

    /**
     * finishAffinity closes this activity and those below it in the task that share its affinity;
     * with a non-Activity context the tap does nothing.
     */
    private fun closeAppClicked(context: Context, dialog: DialogInterface, which: Int) {
        (context as? Activity)?.finishAffinity()
    }
}

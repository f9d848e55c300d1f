/*
 * Decides when the map screen can open. It checks for Google Play services and, unless the feature
 * flags say the Maps SDK is ready, asks for the latest renderer. It then either starts the map
 * straight away or loads game data first. Loading runs LoadSplashDataUseCase on an IO thread and
 * delivers the result on the main thread. There the maps become MapConfig entries, one is chosen,
 * and AppStore and MapManager are set up before the map activity starts. A failure swaps the logo
 * for an error text and a website button. A reCAPTCHA-required failure runs SafetyNet verification
 * instead and reloads with the token.
 */
package io.zaltalia.rdr2map.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.store.AppStore
import app.store.FilterAction
import config.FeatureFlags
import account.UserManager
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import config.MapConfig
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.domain.AgeVerificationUseCase
import io.zaltalia.rdr2map.domain.LoadSplashDataUseCase
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.TagFilters
import io.zaltalia.rdr2map.utils.Analytics
import io.zaltalia.rdr2map.utils.ConsentManager
import io.zaltalia.rdr2map.utils.EmptyFilters
import io.zaltalia.rdr2map.utils.MapManager
import io.zaltalia.rdr2map.utils.NavigationDialogs
import io.zaltalia.rdr2map.utils.Preferences
import io.zaltalia.rdr2map.utils.Provider
import io.zaltalia.rdr2map.utils.ioToMainSingle
import io.zaltalia.rdr2map.utils.showToast
import base.BaseActivity
import io.reactivex.rxkotlin.addTo
import java.net.UnknownHostException
import timber.log.Timber

@SuppressLint("CustomSplashScreen")
internal class SplashScreenActivity : BaseActivity(), OnMapsSdkInitializedCallback {

    @BindView(R.id.error)
    lateinit var errorView: TextView

    @BindView(R.id.logo)
    lateinit var logoView: View

    @BindView(R.id.visit_website)
    lateinit var visitWebsiteButton: TextView

    /**
     * Assigned from the UserManager singleton in onCreate and read in onStart, so it relies on
     * onCreate having run first.
     */
    lateinit var userManager: UserManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        ButterKnife.bind(this)

        // A non-success status shows the Play services error dialog with request code 10, but the
        // splash flow carries on either way; the dialog may be null, hence the safe call.
        val playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            val dialog = GooglePlayServicesUtil.getErrorDialog(playServicesStatus, this, 10)
            dialog?.show()
        }

        userManager = UserManager.getInstance()

        // Initialization is requested here and again in onStart, and both are skipped once the
        // flag reports the SDK ready; onMapsSdkInitialized only logs the renderer that was
        // granted.
        if (!FeatureFlags.instance.isMapsSdkReady) {
            MapsInitializer.initialize(App.instance, MapsInitializer.Renderer.LATEST, this)
        }

        errorView.setOnClickListener(this::onRetryClick)
        visitWebsiteButton.setOnClickListener(this::onVisitWebsiteClick)

        ConsentManager.startConsentSdk()
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when(renderer) {
            MapsInitializer.Renderer.LATEST -> Timber.d("The latest version of the renderer is used.")
            MapsInitializer.Renderer.LEGACY -> Timber.d("The legacy version of the renderer is used.")
        }
    }

    override fun onStart() {
        super.onStart()
        if (!FeatureFlags.instance.isMapsSdkReady) {
            MapsInitializer.initialize(App.instance, MapsInitializer.Renderer.LATEST, this)
        }
        beginSplash()

        // Refreshes the user only when no refresh is already pending, so repeated starts do not
        // stack requests.
        if (!userManager.isPending && userManager.shouldRefresh()) {
            userManager.refresh()
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing drops an in-flight load, so its handlers never run while the activity is
        // stopped; the next onStart calls beginSplash, which loads again.
        disposables.clear()
    }

    /**
     * Restores the logo state. It runs on start and on each retry click after an error.
     */
    private fun beginSplash() {
        logoView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        visitWebsiteButton.visibility = View.GONE

        // All three checks must pass to skip loading; if any is missing, the full data load runs.
        if (MapManager.isReady() && UserManager.getInstance().isSignedIn && AppStore.isStoreInitialized())  {
            launchMainActivity()
        }  else {
            loadSplashData()
        }
    }

    /**
     * recaptchaToken is null on a normal load and carries the SafetyNet token on the reload after
     * a RecaptchaRequiredError.
     */
    fun loadSplashData(recaptchaToken: String? = null) {
        LoadSplashDataUseCase.loadSplashData(recaptchaToken)
                .ioToMainSingle()
                .subscribe(this::handleLoadedData, this::handleLoadError)
                .addTo(disposables)
    }


    private fun handleLoadedData(data: Pair<GameData, Provider<TagFilters>>) {
        val gameData = data.first
        val tagFiltersProvider = data.second

        val apiMaps = gameData.maps.map { MapConfig(
                id = it.id,
                titleText = it.title,
                urlText = it.url,
                isActive = it.available,
                isEnabled = it.enabled,
                isWorkInProgress = it.workInProgress,
                remoteConfig = it.config,
        )}

        // Uses the remembered map id when the preference is on and that id is still among the
        // maps, otherwise the first map. For example, last id 3 with maps [1, 2] gives map 1. The
        // list needs at least one map.
        val selectedMap = if (Preferences.instance.isRememberSelectionEnabled()) {
            val lastSelectedId = Preferences.instance.getLastUsedMap()
            apiMaps.find { it.id == lastSelectedId } ?: apiMaps[0]
        } else {
            apiMaps[0]
        }

        // The store is initialized before launchMainActivity, which reads the store state.
        AppStore.initializer(gameData, apiMaps, selectedMap.id)
        MapManager.select(selectedMap)

        if (FeatureFlags.instance.isMapsSdkReady) {
            FeatureFlags.instance.cacheGameData(gameData)
        }

        // Applies only when trackingMode equals 1 and the provider is not EmptyFilters, and the !!
        // then requires that provider to hold a value. Every cycle key is passed as the key set.
        if (FeatureFlags.instance.trackingMode == 1 && tagFiltersProvider != EmptyFilters) {
            val tagFilters = tagFiltersProvider.getValue()!!.cycles
            AppStore.store.dispatch(FilterAction.ApplyTagFilters(tagFilters, tagFilters.keys))
        }

        launchMainActivity()
    }

    private fun handleLoadError(error: Throwable) {
        showError(error)
    }

    private fun onRetryClick(v: View) {
        beginSplash()
    }

    private fun onVisitWebsiteClick(v: View) {
        NavigationDialogs.openHomePage(this)
    }

    /**
     * The token becomes the recaptchaToken for a fresh load.
     */
    private fun handleRecaptchaToken(response: SafetyNetApi.RecaptchaTokenResponse) {
        loadSplashData(response.tokenResult)
    }

    /**
     * Both branches end in showError. Only an ApiException also shows a toast and logs its
     * readable status code.
     */
    private fun handleRecaptchaError(error: Exception) {
        if (error is ApiException) {
            // An error occurred when communicating with the reCAPTCHA service.
            showToast("Recaptcha verification failed")
            Timber.w("Recaptcha Error: ${CommonStatusCodes.getStatusCodeString(error.statusCode)}");
            showError(error)
        } else {
            // A different, unknown type of error occurred.
            Timber.w("Recaptcha Error: ${error.message}");
            showError(error)
        }
    }

    fun launchMainActivity() {
        // The store state is read here, so this assumes the store has been initialized
        // before any launch.
        Analytics.logGameLoaded(AppStore.store.state.configState.gameData)
        Analytics.logUserType();
        startActivity(FeatureFlags.instance.createMapIntent(this))
    }

    fun verifyWithRecaptcha() {
        SafetyNet.getClient(this).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
            .addOnSuccessListener(this) { response -> handleRecaptchaToken(response) }
            .addOnFailureListener(this) { error -> handleRecaptchaError(error) }
    }

    fun showError(error: Throwable) {
        Timber.e(error)

        // A reCAPTCHA demand starts verification instead of showing an error. Success reloads the
        // data, and a failure comes back here as a SafetyNet exception.
        if (error is LoadSplashDataUseCase.RecaptchaRequiredError) {
            verifyWithRecaptcha()
            return;
        }

        // Maps each known error type to a message. Age verification instead opens the restricted
        // dialog and blanks the text.
        when (error) {
            is NoMapsFoundException -> errorView.setText(R.string.error_no_maps)
            is ApiException -> errorView.setText(R.string.error_communication)
            is UnknownHostException -> errorView.setText(R.string.error_no_connection)
            is AgeVerificationUseCase.AgeVerificationRequiredException -> {
                NavigationDialogs.showRestrictedDialog(this)
                errorView.setText("")
            }
            else -> errorView.setText(R.string.error_unknown)
        }

        logoView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        visitWebsiteButton.visibility = View.VISIBLE
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(createIntent(activity))
        }

        fun createIntent(activity: Activity): Intent {
            val intent = Intent(activity, SplashScreenActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes the task's existing activities, so the
            // splash starts the load flow on an empty back stack.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }
}

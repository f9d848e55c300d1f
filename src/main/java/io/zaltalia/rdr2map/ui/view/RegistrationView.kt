/*
 * Collects a username, email and password from an inflated form, obtains a reCAPTCHA token from
 * SafetyNet, then sends the fields and the token to the register API. The request goes through
 * ioToMainSingle and withLoadingSpinnerSingle, and its outcome lands in handleRegisterSuccess or
 * handleRegisterError. Success clears earlier error state and hands the user to
 * UserSessionManager. Failure is mapped onto the error text view, per-field input errors or
 * toasts. The constructor context is cast to Activity for the SafetyNet listeners, and
 * MapActivity-only steps are skipped for other contexts.
 */
package io.zaltalia.rdr2map.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.OnSuccessListener

import account.UserSessionManager
import api.ApiClient
import config.FeatureFlags

import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.api.response.ApiErrorResponse
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.ioToMainSingle
import io.zaltalia.rdr2map.utils.showToast
import io.zaltalia.rdr2map.utils.withLoadingSpinnerSingle

import retrofit2.HttpException

import timber.log.Timber

/**
 * CheckResult is suppressed because the Disposable returned by subscribe is discarded.
 */
@SuppressLint("CheckResult")
class RegistrationView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // These lateinit views are filled by ButterKnife.bind in init from ids in view_register;
    // reading one before binding throws UninitializedPropertyAccessException.
    @BindView(R.id.registration_button)
    lateinit var registerButton: View

    @BindView(R.id.registration_error)
    lateinit var errorView: TextView

    @BindView(R.id.register_username)
    lateinit var usernameInput: EditText

    @BindView(R.id.register_email)
    lateinit var emailInput: EditText

    @BindView(R.id.register_password)
    lateinit var passwordInput: EditText

    init {
        // The layout is attached to this FrameLayout so that ButterKnife.bind finds its views as
        // children; binding before inflating would find none.
        LayoutInflater.from(context)
            .inflate(R.layout.view_register, this, true)
        ButterKnife.bind(this)
        registerButton.setOnClickListener { onRegisterClicked(context, it) }
    }

    // Field values are read once per click, so edits made while the captcha or request is pending
    // are not sent.
    private fun onRegisterClicked(context: Context, view: View) {
        val email = emailInput.text.toString()
        val username = usernameInput.text.toString()
        val password = passwordInput.text.toString()

        // The listeners are registered against the Activity, so Play services removes them when
        // that activity stops.
        SafetyNet.getClient(context).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
            .addOnSuccessListener(context as Activity,
                OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse> { response ->
                    val token = response.tokenResult
                    // A successful captcha call with a null token is reported to the user the same
                    // way as a failed one.
                    if (token != null) {
                        // The same password value fills both password arguments.
                        val registerObservable = ApiClient.api().register(
                            username,
                            email,
                            password,
                            password,
                            token,
                            FeatureFlags.instance.gameId,
                            "android_app"
                        ).ioToMainSingle().withLoadingSpinnerSingle(context)

                        // Subscribing starts the request; since the Disposable is not kept,
                        // leaving the view does not cancel it.
                        registerObservable.subscribe(
                            { user -> handleRegisterSuccess(context, user) },
                            { error -> handleRegisterError(context, error) }
                        )
                    } else {
                        context.showToast("Recaptcha verification failed.")
                    }
                }).addOnFailureListener(context) { error ->
                if (error is ApiException) {
                    // Only ApiException failures show a toast, with the status code converted to
                    // its name for the log; any other failure is only logged.
                    context.showToast("Recaptcha verification failed")
                    Timber.e("Recaptcha Error: " + CommonStatusCodes.getStatusCodeString(error.statusCode))
                } else {
                    Timber.e("Recaptcha Error: ${error.message}")
                }
            }
    }

    // Clears messages left by an earlier failed attempt.
    private fun handleRegisterSuccess(context: Context, user: User) {
        errorView.text = null
        errorView.visibility = View.GONE
        usernameInput.error = null
        emailInput.error = null
        passwordInput.error = null
        if (context is MapActivity) {
            context.showWelcomeDialog()
        }

        // The safe cast passes null when the context is not a MapActivity.
        UserSessionManager.onUserLoggedIn(context as? MapActivity, user)
    }

    private fun handleRegisterError(context: Context, error: Throwable) {
        Timber.e(error, "Error registering")
        if (error is HttpException) {
            // Shows Retrofit's HTTP status message for every HTTP failure, whether or not field
            // errors are found.
            errorView.text = error.message()
            errorView.visibility = View.VISIBLE
            if (error.code() == 400) {
                try {
                    // A 400 response body is read as ApiErrorResponse and only the first message
                    // per field is shown; parse failures and a null result (via !!) fall through
                    // to the status-code toast.
                    val errors = ApiClient.moshi.adapter(ApiErrorResponse::class.java)
                        .fromJson(error.response()?.errorBody()?.string() ?: "")
                    // An empty message list for a field makes first() throw, which is caught below
                    // like a parse failure.
                    errors!!.errors["username"]?.let {
                        usernameInput.error = it.first()
                    }
                    errors.errors["email"]?.let {
                        emailInput.error = it.first()
                    }
                    errors.errors["password"]?.let {
                        passwordInput.error = it.first()
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Couldn't parse API error")
                    context.showToast("Couldn't register. Status code: ${error.code()}")
                }
            } else {
                context.showToast("Couldn't register. Status code: ${error.code()}")
            }
        } else {
            // Any non-HTTP error is treated as a connectivity problem and the general error view
            // is hidden.
            context.showToast("Couldn't register. Is your internet working?")
            errorView.text = null
            errorView.visibility = View.GONE
        }
    }
}

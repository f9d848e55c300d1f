/*
 * Shows a bottom-sheet preference center whose title, texts, purpose list and save button come
 * from mapped UCP data. onCreate builds the SDK and takes its ucpHandler; onCreateView then
 * inflates the layout, binds the views and hands that handler to the list adapter, so onCreate
 * must run first. When the dialog is shown, onDialogShow turns off normal cancelling and routes
 * the back key to dismiss instead. The user leaves through the save button (which saves consent
 * before dismissing), the close icon, the back key, or an onDismissAction call with event type 1.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.AppResources
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Helper.UcpHandler
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.DialogDismissListener
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.UIProperty.UcpData
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.PreferenceCenterDataMapper
import com.lansano.otpublishers.headless.cmp.ucp.ui.adapters.PreferenceCenterAdapter

class PreferenceCenterDialogFragment : BottomSheetDialogFragment(),
    View.OnClickListener, DialogDismissListener {

    lateinit var title: TextView
    lateinit var mainText: TextView
    lateinit var mainInfoText: TextView

    lateinit var saveConsentPreferences: Button
    lateinit var recyclerView: RecyclerView
    var appContext: Context? = null
    var uiHelper: FontUtils? = null
    lateinit var headerDivider: View
    lateinit var closeConsentPref: ImageView
    lateinit var otPoweredByLogo: TextView
    /**
     * Stays null if onCreate finds no context; onClick dereferences it with !!, so saving would
     * then throw.
     */
    var sdk: OTPublishersHeadlessSDK? = null
    var ucpHandler: UcpHandler? = null
    var ucpData: UcpData? = null
    var bottomSheet: BottomSheetDialog? = null

    /**
     * Only event type 1 dismisses the sheet; any other value is ignored.
     */
    override fun onDismissAction(eventType: Int) {
        if (eventType == 1) {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained fragment keeps its fields, including sdk and ucpHandler, when the activity is
        // recreated for a configuration change.
        retainInstance = true

        // appContext is first set in onCreateView, which runs after onCreate, so a fresh instance
        // (one the fragment manager restores) builds its SDK on the application context.
        val ctx = appContext ?: context?.applicationContext
        if (ctx != null && sdk == null)
            sdk = OTPublishersHeadlessSDK(ctx)
        if (sdk != null)
            // If no SDK could be built, ucpHandler stays null and onCreateView leaves the list
            // without an adapter.
            ucpHandler = sdk!!.ucpHandler
        uiHelper = FontUtils()

        MobileDataUtils.configureFragment(this, activity, "OT_UC_PURPOSES")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Setup waits for the show event because the sheet's window and layout only exist once the
        // dialog is on screen.
        dialog.setOnShowListener(::onDialogShow)
        return dialog
    }

    private fun onDialogShow(dialogInterface: DialogInterface) {
        // The cast holds because BottomSheetDialogFragment's onCreateDialog returns a
        // BottomSheetDialog.
        bottomSheet = dialogInterface as BottomSheetDialog
        if (uiHelper != null) {
            FontUtils.setDialogLayout(activity, bottomSheet)
        }
        // With cancelling off, neither back nor an outside tap closes the sheet on its own;
        // onBackKey, the buttons and onDismissAction are the only ways out.
        bottomSheet?.setCancelable(false)
        bottomSheet?.setCanceledOnTouchOutside(false)
        bottomSheet?.setOnKeyListener(::onBackKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = this.context
        appContext = context

        if (context != null) {
            // When the OT theme applies, inflation uses a cloned inflater wrapped in OTSDKTheme,
            // so the layout's attributes resolve against that theme instead of the host's.
            val rootView = if (CommonUtils.shouldUseOTTheme(context)) {
                val wrapper =
                    ContextThemeWrapper(
                        context,
                        AppResources.style.OTSDKTheme
                    )
                val localInflater = inflater.cloneInContext(wrapper)
                localInflater.inflate(AppResources.layout.ot_uc_purposes, container, false)
            } else {
                inflater.inflate(AppResources.layout.ot_uc_purposes, container, false)
            }

            // Runs before the applyText calls below.
            FontUtils.initialize(context, null)
            bindViews(rootView)
            saveConsentPreferences.setOnClickListener(this@PreferenceCenterDialogFragment)
            // This listener replaces the lambda that bindViews set on the close icon, so a tap on
            // it goes through onClick.
            closeConsentPref.setOnClickListener(this@PreferenceCenterDialogFragment)

            appContext?.let {
                ucpData = PreferenceCenterDataMapper.getUcpData(it)
                title.text = ucpData?.title
                title.setTextColor(Color.DKGRAY)

                val mainTextProperty = ucpData?.mainTextProperty
                // The visible field is a string compared case-insensitively with "true": "TRUE"
                // shows the text, while "false", null or a missing property hides it.
                mainText.visibility = if (mainTextProperty != null && true.toString().equals(
                        mainTextProperty.visible,
                        ignoreCase = true
                    )
                ) View.VISIBLE else View.GONE
                mainText.setTextColor(Color.DKGRAY)
                if (uiHelper != null) {
                    FontUtils.applyText(it, mainText, mainTextProperty?.text)
                }

                val mainInfoTextProperty = ucpData?.mainInfoTextProperty
                mainInfoText.visibility = if (mainInfoTextProperty != null && true.toString().equals(
                        mainInfoTextProperty.visible,
                        ignoreCase = true
                    )
                ) View.VISIBLE else View.GONE
                mainInfoText.setTextColor(Color.DKGRAY)
                if (uiHelper != null) {
                    FontUtils.applyText(it, mainInfoText, mainInfoTextProperty?.text)
                }

                // A null showPoweredByLogo counts as false, so the logo is hidden.
                otPoweredByLogo.visibility =
                    if (ucpData?.showPoweredByLogo == true) View.VISIBLE else View.GONE
                otPoweredByLogo.text =
                    requireContext().getString(AppResources.string.ot_powered_by)

                // no divider is needed when the list is empty
                if (ucpData?.purposes?.isEmpty() == true) {
                    // The divider is only ever hidden here. An empty purposes list hides it; a
                    // null list leaves whatever visibility the layout declares.
                    headerDivider.visibility = View.GONE
                }

                val handler = ucpHandler
                // Without a handler the adapter is null, so the list shows no rows.
                recyclerView.adapter = if (handler != null) PreferenceCenterAdapter(
                    it,
                    ucpData,
                    this,
                    handler
                ) else null
                // The button must have a background drawable, or !! throws here.
                saveConsentPreferences.background!!.setTint(
                    resources
                        .getColor(AppResources.color.ot_save_button_background)
                )
                saveConsentPreferences.setTextColor(
                    resources
                        .getColor(AppResources.color.ot_save_button_text)
                )
                saveConsentPreferences.text = "Save My Choices"
            }
            return rootView
        }
        // With no context, the layout is inflated but nothing is bound. The lateinit views stay
        // unset, so any later access to them throws.
        return inflater.inflate(AppResources.layout.ot_uc_purposes, container, false)
    }

    private fun bindViews(rootView: View) {
        recyclerView = rootView.findViewById(AppResources.id.consent_preferences_list)
        // Declares that item changes do not alter the RecyclerView's own size, which lets it skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        title = rootView.findViewById(AppResources.id.title)
        saveConsentPreferences = rootView.findViewById(AppResources.id.btn_save_consent_preferences)
        mainText = rootView.findViewById(AppResources.id.consent_preferences_title)
        mainInfoText = rootView.findViewById(AppResources.id.consent_preferences_description)
        closeConsentPref = rootView.findViewById(AppResources.id.close_cp)
        headerDivider = rootView.findViewById(AppResources.id.header_rv_divider)
        closeConsentPref.setOnClickListener {
            dismiss()
        }
        otPoweredByLogo = rootView.findViewById(AppResources.id.view_powered_by_logo)
    }

    override fun onClick(view: View) {
        when (view.id) {
            AppResources.id.btn_save_consent_preferences -> {
                // Consent is saved before the sheet closes. The label string is passed to
                // saveConsent as given.
                sdk!!.saveConsent("UC Preference Center - Confirm")
                dismiss()
            }
            AppResources.id.close_cp -> {
                //dismiss the dialog
                dismiss()
            }
        }
    }

    /**
     * bottomSheet is null until the dialog has first been shown, and that null is passed to
     * setDialogLayout as is.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (uiHelper != null) {
            FontUtils.setDialogLayout(activity, bottomSheet)
        }
    }

    /**
     * Installed as the sheet's key listener in onDialogShow. Returning true tells the dialog the
     * key was handled, so its default back handling does not run.
     */
    private fun onBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // To listen for a back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            dismiss()
        }
        // Only back is consumed; other keys keep working. Back triggers dismiss on ACTION_UP
        // only, so one press dismisses once rather than on both down and up.
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}

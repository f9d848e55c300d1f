/*
 * Shows a vendor QR code in a bottom-sheet dialog that onStart reshapes into a full-height panel
 * on the window's end edge. The caller sets title and qrData, and the shared themeProperty
 * supplies colours. onCreateView inflates the layout and calls bindViews, which fills in the
 * title, draws the QR image and styles the back button. Back-key and outside-touch cancelling are
 * turned off; the shown code dismisses the dialog only on a back-button click or a key that
 * resolves to DPAD center. When accessibility is on and the device is an Amazon TV, onViewCreated
 * makes the QR area focusable and announces it.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.AppResources
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.Helper.TVUtils
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.qrcode.OTQRCodeUtils
import androidx.annotation.RequiresApi

internal class VendorQrCodeDialogFragment : BottomSheetDialogFragment() {
    /**
     * Fills the title view and, when non-empty, the dialog title. It must be set before the view
     * is created.
     */
    var title: String? = null
    /**
     * Payload encoded into the QR image; when it is null, bindViews draws no code.
     */
    var qrData: String? = null

    companion object {
        /**
         * Kept in the companion, so every instance shares one theme. When null, the layout keeps
         * its default colours and the back button gets no styling.
         */
        var themeProperty: PcProperty? = null

        /**
         * Runs from the show listener. It applies the common dialog layout only when
         * MobileDataUtils allows it, then turns off cancelling by back key and by outside touch.
         */
        private fun setupDialog(fragment: VendorQrCodeDialogFragment, dialogInterface: DialogInterface) {
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            if (MobileDataUtils.isDialogCreationAllowed(fragment.activity, "OT_PConCreateDialog")) {
                FontUtils.setDialogLayout(fragment.requireActivity(), bottomSheetDialog)
            }
            bottomSheetDialog.setCancelable(false)
            bottomSheetDialog.setCanceledOnTouchOutside(false)
            if (!CommonUtils.isNullOrEmpty(fragment.title)) bottomSheetDialog.setTitle(fragment.title)
        }

        private fun onBackClicked(fragment: VendorQrCodeDialogFragment, view: View) {
            fragment.dismiss()
        }

        /**
         * Dismisses the dialog and consumes the event when TVUtils resolves the key to DPAD
         * center. Returning false for any other key leaves default handling, such as focus
         * movement, in place.
         */
        private fun onDialogKey(fragment: VendorQrCodeDialogFragment, di: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
            if (event != null && TVUtils().resolveKeyCode(keyCode, event) == KeyEvent.KEYCODE_DPAD_CENTER) {
                fragment.dismiss()
                return true
            }
            return false
        }

        /**
         * Restyles the back button on each focus change; with no close-button property nothing
         * changes.
         */
        private fun onBackFocusChanged(buttonProperty: CloseButtonProperty?, fragment: VendorQrCodeDialogFragment, textColor: String?, view: View, hasFocus: Boolean) {
            buttonProperty?.let {
                TVUtils().setupButton(hasFocus, it, fragment.subGrpBack, textColor)
            }
        }
    }

    /**
     * Captured in onCreate. When it is null, onCreateView skips binding and onViewCreated does
     * nothing.
     */
    var fragmentContext: Context? = null
    /**
     * Assigned in bindViews; reading any of these before it runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var subGrpBack: ImageButton
    lateinit var linearLayout: LinearLayout
    lateinit var qrLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before onCreateDialog builds the dialog for it to take effect.
        setStyle(STYLE_NORMAL, AppResources.StyleIds.qrcode_dialog_style)
        fragmentContext = getContext()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dlg = super.onCreateDialog(savedInstanceState)
        // Both listeners are attached before the dialog is returned, so they are in place when it
        // first shows and receives keys.
        dlg.setOnShowListener { dialogInterface: DialogInterface -> setupDialog(this@VendorQrCodeDialogFragment, dialogInterface) }
        dlg.setOnKeyListener { di, keyCode, event -> onDialogKey(this@VendorQrCodeDialogFragment, di, keyCode, event) }
        return dlg
    }

    /**
     * Inflates through a dark-themed context wrapper when CommonUtils reports a dark theme, then
     * binds the views and wires the back click. Without a context it returns the bare layout with
     * nothing bound.
     */
    @RequiresApi(api = 21)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View

        fragmentContext?.let {
            if (CommonUtils.isDarkTheme(it)) {
                val contextThemeWrapper = androidx.appcompat.view.ContextThemeWrapper(it, AppResources.StyleIds.qrcode_dark_theme)
                view = inflater.cloneInContext(contextThemeWrapper)
                    .inflate(AppResources.LayoutIds.vendor_qrcode_layout, container, false)
            } else {
                view = inflater.inflate(AppResources.LayoutIds.vendor_qrcode_layout, container, false)
            }

            bindViews(view)

            subGrpBack.setOnClickListener { v ->
                onBackClicked(this, v)
            }

            return view
        }

        return inflater.inflate(AppResources.LayoutIds.vendor_qrcode_layout, container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (null != dialog) {
            val window = dialog.window
            if (null != window) {
                val windowParams = window.attributes
                // Pins the window to the end edge with a fixed width and full height, so the sheet
                // shows as a side panel.
                windowParams.gravity = Gravity.END
                windowParams.width = resources.getDimensionPixelSize(AppResources.DimenIds.qrcode_dialog_width)
                windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                window.attributes = windowParams

                window.setWindowAnimations(AppResources.StyleIds.qrcode_window_animation)

                // The window background follows the theme only when a background colour is set,
                // using the value TVUtils derives from it. Otherwise the window keeps its style's
                // colour.
                val color =
                    themeProperty?.backgroundColor
                color?.let {
                    val color = TVUtils().getLighterColor(it)
                    color.let {
                        // Falls back to opaque black when the lighter colour cannot be parsed.
                        val darkColor = ColorParser.parseColorOrDefault(
                            Color.BLACK,
                            it
                        )

                        window.decorView.setBackgroundColor(darkColor)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs only when accessibility is enabled, the UI mode is television and the manufacturer
        // is Amazon. Down focus from the back button then leads to the QR layout, which becomes
        // focusable, and the title plus the configured accessibility label are announced after a
        // delay.
        fragmentContext?.let {
            val accessibilityManager = it.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (accessibilityManager.isEnabled) {
                val uiModeManager = it.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
                    if (Build.MANUFACTURER.equals("Amazon", ignoreCase = true)) {
                        subGrpBack.nextFocusDownId = qrLayout.id
                        qrLayout.isFocusableInTouchMode = true
                        qrLayout.isFocusable = true
                        AccessibilityHelper.announceDelayed(it, "$title. ${TvDataUtils.getInstance().config.accessibilityLabel}")
                    }
                }
            }
        }

    }

    /**
     * Called from onCreateView after inflation. It assigns the lateinit views, so it must run
     * before onViewCreated reads subGrpBack and qrLayout.
     */
    fun bindViews(view: View) {
        linearLayout = view.findViewById<LinearLayout>(AppResources.IdRes.vendor_qrcode_tv_layout)
        qrLayout = view.findViewById<LinearLayout>(AppResources.IdRes.ot_tv_qrcode_layout)
        val titleTextView = view.findViewById<TextView>(AppResources.IdRes.qrcode_title)
        val qrImageView = view.findViewById<ImageView>(AppResources.IdRes.qrcode_image)
        subGrpBack = view.findViewById<ImageButton>(AppResources.IdRes.tv_qrcode_back)
        titleTextView.text = title
        val buttonProperty = themeProperty?.closeButtonProperty
        val buttonBackgroundColor =
            buttonProperty?.buttonColor
        val textProperty = themeProperty?.textProperty
        val textColorStr = textProperty?.color
        // A non-empty colour string must be in a form Color.parseColor accepts, such as #RRGGBB,
        // or it throws IllegalArgumentException.
        if (!CommonUtils.isNullOrEmpty(buttonBackgroundColor)) {
            linearLayout.setBackgroundColor(
                Color.parseColor(buttonBackgroundColor)
            )
        }
        if (!CommonUtils.isNullOrEmpty(textColorStr)) {
            titleTextView.setTextColor(Color.parseColor(textColorStr))
        }

        // The QR image is drawn only when an activity is attached and qrData is non-null. It uses
        // a fully transparent background and the text colour, which may be null.
        activity?.let { act ->
            qrData?.let { data ->
                OTQRCodeUtils.generateQRCode(
                    data,
                    act,
                    "#00000000",
                    textColorStr,
                    qrImageView
                )
            }
        }

        // This runs after the button-colour background, so the theme background colour, when set,
        // is the one that remains.
        if (!CommonUtils.isNullOrEmpty(themeProperty?.backgroundColor)) {
            linearLayout.setBackgroundColor(Color.parseColor(themeProperty?.backgroundColor))
        }

        if (buttonProperty != null) {
            // Gives the back button its unfocused look at once, before any focus change reaches
            // the listener below.
            TVUtils().setupButton(false, buttonProperty, subGrpBack, textColorStr)
        }

        subGrpBack.setOnFocusChangeListener { v, hasFocus ->
            onBackFocusChanged(buttonProperty, this, textColorStr, v, hasFocus)
        }

        // Screen readers announce the back button by the theme's back-button text; with no theme
        // the description is null.
        subGrpBack.contentDescription = themeProperty?.backButtonProperty?.text()

        themeProperty?.contentDescriptionFormat?.takeIf { it.isNotEmpty() }?.let { template ->
            val formatted = template.replace("<X>", titleTextView.text.toString())
            // A non-empty contentDescriptionFormat has each <X> replaced by the title text, and
            // the result describes the QR layout. For example, "Scan <X>" with the title "Vendor
            // A" becomes "Scan Vendor A".
            view.findViewById<View>(AppResources.IdRes.ot_tv_qrcode_layout).contentDescription = formatted
        }
    }
}

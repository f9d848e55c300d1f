package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** The banner's close button: an image in imageColor, or a text button. */
class CloseButtonProperty {
    var show: String? = null
    var imageColor: String? = null
    var imageVisibility: Int = View.VISIBLE
    var textButton: ButtonProperty = ButtonProperty()

    /** The TV banner's names: the text button, and the icon shown when the close button is shown as one. */
    val closeTextButtonProperty get() = textButton
    val showAsLink: Boolean get() = textButton.showAsLink.toBoolean()
    /**
     * The icon shows only when show is exactly "true" and the button is not a link; otherwise it
     * is GONE whatever imageVisibility says.
     */
    val closeIconVisibility: Int get() = if (show == "true" && !showAsLink) imageVisibility else View.GONE
    /**
     * A new CloseIconProperty on each read, built from the current values.
     */
    val closeIconProperty get() = CloseIconProperty(closeIconVisibility, textButton.text)

    /** The TV preference center's close text (its header) and its continue-without-accepting button. */
    val closeTextProperty get() = textButton
    var continueButtonProperty: ButtonProperty = ButtonProperty()
    var showContinueButton: Boolean = false

    /** The close link's text colour. */
    val linkTextColor get() = textButton.textColor

    /* The TV lists' names: the icon, the continue-without-accepting button, the icon's colour. */
    val closeIcon get() = closeIconProperty
    /**
     * This is the continue button, not the text button.
     */
    val closeButton get() = continueButtonProperty
    val buttonColor get() = imageColor

    /** The close icon: whether it shows and what a screen reader calls it. */
    class CloseIconProperty(val visibility: Int, private val label: String?) {
        /**
         * A missing or empty text button text falls back to "Close".
         */
        fun getLabel(): String = label?.takeIf { it.isNotEmpty() } ?: "Close"

        fun getText(): String = getLabel()

        fun contentDescription(): String = getLabel()
    }
}

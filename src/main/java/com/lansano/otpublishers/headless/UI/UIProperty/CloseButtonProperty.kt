package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** The banner's close button: an image in imageColor, or a text button. */
class CloseButtonProperty {
    var show: String? = null
    var imageColor: String? = null
    var imageVisibility: Int = View.VISIBLE
    var textButton: ButtonProperty = ButtonProperty()
}

package com.lansano.otpublishers.headless.UI.UIProperty

class TextProperty {
    var text: String? = null

    /** "true" or "false". */
    var visible: String? = null
}

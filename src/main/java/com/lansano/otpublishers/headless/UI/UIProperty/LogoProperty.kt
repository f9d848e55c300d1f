package com.lansano.otpublishers.headless.UI.UIProperty

class LogoProperty {
    var url: String? = null

    /** "true" when a logo URL is given. */
    var show: String? = null

    /**
     * Only "true", in any case, shows the logo; null shows none.
     */
    fun shouldShowLogo(): Boolean = show.toBoolean()

    fun getLogoUrl(): String? = url
}

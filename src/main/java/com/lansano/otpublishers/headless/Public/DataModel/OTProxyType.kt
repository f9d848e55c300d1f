package com.lansano.otpublishers.headless.Public.DataModel

import java.net.URL

/** A download of the SDK that may go through the host's proxy domain (OTCustomConfigurator). */
sealed class OTProxyType(val url: URL) {
    class BannerLogo(url: URL) : OTProxyType(url)
}

package com.lansano.otpublishers.headless.Public.DataModel

import java.net.URL

/** The host's settings for the SDK's downloads: a proxy domain that takes the place of the SDK's hosts. */
object OTCustomConfigurator {
    /** For example "https://proxy.example.com"; null when the host set none. */
    @JvmStatic
    var proxyDomainURL: String? = null

    /** The download's URL on the proxy domain (same path and query), or null without a proxy. */
    @JvmStatic
    fun getProxyDomainURLString(proxyType: OTProxyType): String? =
        proxyDomainURL?.let { URL(URL(it), proxyType.url.file).toString() }
}

package com.lansano.otpublishers.headless.Public.DataModel

/** Optional parameters of startSDK; null leaves the server's own choice. */
class OTSdkParams private constructor(builder: SdkParamsBuilder) {
    val otCountryCode: String? = builder.otCountryCode
    val otRegionCode: String? = builder.otRegionCode
    val apiVersion: String? = builder.apiVersion

    /** The data subject's profile to sync consent with: the app names none, so there is none. */
    fun getOtProfileSyncParams(): OTProfileSyncParams? = null

    /** "true" when the universal-consent purpose flow is on; the app sets no such parameter. */
    fun getUCPurposeFlowEnabled(): String? = null

    fun getOTCountryCode(): String? = otCountryCode

    fun getOTRegionCode(): String? = otRegionCode

    class SdkParamsBuilder private constructor() {
        internal var otCountryCode: String? = null
        internal var otRegionCode: String? = null
        internal var apiVersion: String? = null

        fun setOTCountryCode(countryCode: String?) = apply { otCountryCode = countryCode }

        fun setOTRegionCode(regionCode: String?) = apply { otRegionCode = regionCode }

        fun setAPIVersion(version: String?) = apply { apiVersion = version }

        fun build() = OTSdkParams(this)

        companion object {
            @JvmStatic
            fun newInstance() = SdkParamsBuilder()
        }
    }
}

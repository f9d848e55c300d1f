package com.lansano.otpublishers.headless.Public.DataModel

/** Optional parameters of startSDK; null leaves the server's own choice. */
class OTSdkParams private constructor(builder: SdkParamsBuilder) {
    val otCountryCode: String? = builder.otCountryCode
    val otRegionCode: String? = builder.otRegionCode
    val apiVersion: String? = builder.apiVersion
    private val profileSyncParams: OTProfileSyncParams? = builder.profileSyncParams
    private val ucPurposeFlowEnabled: String? = builder.ucPurposeFlowEnabled

    /** The data subject's profile to sync consent with, if any. */
    fun getOtProfileSyncParams(): OTProfileSyncParams? = profileSyncParams

    /** "true" when the universal-consent purpose flow is on. */
    fun getUCPurposeFlowEnabled(): String? = ucPurposeFlowEnabled

    fun getOTCountryCode(): String? = otCountryCode

    fun getOTRegionCode(): String? = otRegionCode

    class SdkParamsBuilder private constructor() {
        internal var otCountryCode: String? = null
        internal var otRegionCode: String? = null
        internal var apiVersion: String? = null
        internal var profileSyncParams: OTProfileSyncParams? = null
        internal var ucPurposeFlowEnabled: String? = null

        fun setOTCountryCode(countryCode: String?) = apply { otCountryCode = countryCode }

        fun setOTRegionCode(regionCode: String?) = apply { otRegionCode = regionCode }

        fun setAPIVersion(version: String?) = apply { apiVersion = version }

        fun setProfileSyncParams(params: OTProfileSyncParams?) = apply { profileSyncParams = params }

        fun setUCPurposeFlowEnabled(enabled: String?) = apply { ucPurposeFlowEnabled = enabled }

        fun build() = OTSdkParams(this)

        companion object {
            @JvmStatic
            fun newInstance() = SdkParamsBuilder()
        }
    }
}

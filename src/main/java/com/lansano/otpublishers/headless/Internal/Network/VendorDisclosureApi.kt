package com.lansano.otpublishers.headless.Internal.Network

import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/** A vendor's device storage disclosure (JSON) at its URL. */
interface VendorDisclosureApi {
    @GET
    fun getVendorDisclosure(@Url url: String): Call<String>
}

object NetworkRequestUtils {
    /** The consent API version the app asked for, else the SDK's own version. */
    @JvmStatic
    fun getSDKVersion(sdkVersionName: String, params: OTSdkParams): String = params.apiVersion ?: sdkVersionName
}

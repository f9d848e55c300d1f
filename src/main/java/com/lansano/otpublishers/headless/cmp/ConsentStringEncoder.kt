/*
 * Encodes the consent JSON text as UTF-8 bytes in Base64.
 */
package com.lansano.otpublishers.headless.cmp

import android.util.Base64

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

import java.nio.charset.Charset

//data argument is json string otConsentData
fun encodeConsentData(otConsentData: String): String {
    val otConsentStringBytes = otConsentData.toByteArray(Charset.forName("UTF-8"))
    // NO_WRAP keeps the result on one line, with no line breaks inserted.
    val encodedConsentString = Base64.encodeToString(otConsentStringBytes, Base64.NO_WRAP)
    OTLogger.log("OTCMP", 3, "generateOTConsentString: $encodedConsentString")
    return encodedConsentString
}

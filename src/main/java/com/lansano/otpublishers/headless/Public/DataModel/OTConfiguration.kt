package com.lansano.otpublishers.headless.Public.DataModel

import android.graphics.Typeface
import android.graphics.drawable.Drawable

/** What the app hands the SDK's screens: its typefaces by font name and a logo for offline use. */
class OTConfiguration(
    private val typefaces: Map<String, Typeface> = emptyMap(),
    private val pcLogo: Drawable? = null
) {
    fun getOtTypeFaceMap(fontName: String?): Typeface? = typefaces[fontName]

    fun getPcLogo(): Drawable? = pcLogo
}

package com.lansano.otpublishers.headless.UI.extensions

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

object ImageLoader {
    /** Loads an image from the proxy URL when there is one, else from url; the placeholder shows until then. */
    @JvmStatic
    fun loadImage(placeholder: Int, timeoutMillis: Int, imageView: ImageView, proxyUrl: String?, url: String?, tag: String) {
        OTLogger.log("OneTrust", 3, "$tag: loading image ${proxyUrl ?: url}")
        // proxyUrl wins whenever it is non-null, even when it is an empty string and url is set.
        Glide.with(imageView).load(proxyUrl ?: url).placeholder(placeholder).timeout(timeoutMillis).into(imageView)
    }
}

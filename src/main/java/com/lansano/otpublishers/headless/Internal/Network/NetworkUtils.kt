package com.lansano.otpublishers.headless.Internal.Network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

object NetworkUtils {
    /** The connection can be checked before a download only where the app may read the network state. */
    @JvmStatic
    fun isConnectivityCheckRequired(context: Context?): Boolean =
        context?.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
}

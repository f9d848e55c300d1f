package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.content.Context
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.VendorListTvFragment

/** The TV vendor list's Google vendors. */
class GoogleVendorAdapter(vendorUtils: OTVendorUtils, fragment: VendorListTvFragment, sdk: OTPublishersHeadlessSDK, context: Context) :
    TvVendorAdapter(vendorUtils, fragment, sdk, "google")

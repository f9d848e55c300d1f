package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.DetailProperty

/**
 * The words and styling of a vendor's detail screen, from the vendor list UI data
 * (PreferenceCenterDataMapper.getVendorDetailData); the lifespan unit words make "1 day",
 * "2 months".
 */
class VendorDetailData {
    var lifespanDayText: String = ""
    var lifespanDaysText: String = ""
    var lifespanMonthText: String = ""
    var lifespanMonthsText: String = ""
    /**
     * A default instance, so callers can read the styling without a null check before it is filled
     * in.
     */
    var detailProperty: DetailProperty = DetailProperty()

    /** The screen's background colour. */
    var screenConfig: String? = null
    var privacyNoticeText: String? = null
    var legIntClaimText: String? = null
    var lifespanLabel: String? = null
    var lifespanDescription: String? = null
    var disclosureLabel: String? = null
    /**
     * Off by default.
     */
    var showDataRetention: Boolean = false
    var retentionTitle: String? = null
    var standardRetentionLabel: String? = null
    var daysLabel: String? = null
    var purposesTitle: String? = null
    var legIntPurposesTitle: String? = null
    var featuresTitle: String? = null
    var specialFeaturesTitle: String? = null
    var specialPurposesTitle: String? = null
    var dataDeclarationTitle: String? = null

    /** The TV details' names for the link texts. */
    val vendorPolicyText get() = privacyNoticeText
    val legIntPolicyText get() = legIntClaimText
}

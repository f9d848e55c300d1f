package com.lansano.otpublishers.headless.cmp.ui.datamodels

/** A purpose group of the preference center data, as JSONObject.toPurposeModel reads it. */
data class PurposeData(
    val consent: Boolean,
    val purposeDescTitle: String,
    val isLiOptOut: Boolean,
    val isOptOut: Boolean,
    val isParent: Boolean,
    val isIab: Boolean,
    val groupId: String,
    val hasSubGrpSdkLink: Boolean,
    val purposeId: String,
    val type: String,
    val hasIabIllustrations: Boolean,
    val hasFirstPartyCookies: Boolean
)

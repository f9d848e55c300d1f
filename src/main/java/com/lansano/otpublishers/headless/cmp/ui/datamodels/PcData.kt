package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUiProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty

/** The preference center data as its screens show it (PreferenceCenterDataMapper.parsePcData). */
class PcData(
    val pcProperty: PcProperty,
    val pcUiProperty: PcUiProperty,
    val pcDetailProperty: PcDetailProperty?,
    val isIabV2Template: Boolean
)

/** The status words of a group's details: active, inactive and always active. */
class PcDetailProperty(
    val activeLabel: String?,
    val inactiveLabel: String?,
    val alwaysActiveLabel: TextProperty?
)

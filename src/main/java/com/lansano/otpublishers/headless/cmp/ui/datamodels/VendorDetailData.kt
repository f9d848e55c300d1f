package com.lansano.otpublishers.headless.cmp.ui.datamodels

/** The unit words of a vendor's storage lifespan ("1 day", "2 months"), as the vendor list UI data gives them. */
class VendorDetailData {
    var lifespanDayText: String = ""
    var lifespanDaysText: String = ""
    var lifespanMonthText: String = ""
    var lifespanMonthsText: String = ""
}

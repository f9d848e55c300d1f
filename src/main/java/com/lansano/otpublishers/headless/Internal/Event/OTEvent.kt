package com.lansano.otpublishers.headless.Internal.Event

import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason

/**
 * A UI event the SDK's screens send to the app's OTEventListener, e.g. a banner shown (5), a
 * screen closed or a consent toggled (15, 16), with what it concerns: the vendor or group id and
 * type, the new status (1 on, 0 off), the saved interaction or why the UI was shown.
 */
class OTEvent(val eventType: Int) {
    /**
     * Empty id and status -1 mean not set; status becomes 1 or 0 only when a toggle sets it.
     */
    var id: String = ""
    var status: Int = -1
    var type: String? = null
    var interactionType: String? = null
    var displayReason: OTUIDisplayReason? = null
}

package com.lansano.otpublishers.headless.UI.DataModels

/** A consent as the SDK stores it: 1 given, 0 not given, -1 unknown. */
enum class ConsentState(val status: Int) {
    GIVEN(1),
    NOT_GIVEN(0),
    UNKNOWN(-1)
}

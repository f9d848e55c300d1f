package com.lansano.otpublishers.headless.UI

interface DialogDismissListener {
    /** eventType 1 asks the dialog to close. */
    fun onDismissAction(eventType: Int)
}

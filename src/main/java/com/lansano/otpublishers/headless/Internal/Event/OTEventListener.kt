package com.lansano.otpublishers.headless.Internal.Event

/** The app's receiver of the SDK's UI events. */
fun interface OTEventListener {
    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun onEvent(event: OTEvent)
}

/*
 * Immutable item pairing an id and name with a ConsentState; only the description may be null.
 */
package com.lansano.otpublishers.headless.UI.DataModels

data class SDKItem(
    val id: String,
    val name: String,
    val description: String?,
    val consentState: ConsentState
)

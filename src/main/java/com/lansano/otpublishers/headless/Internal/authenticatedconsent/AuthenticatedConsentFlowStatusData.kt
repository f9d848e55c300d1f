/*
 * Bundles four consent strings and a Long timestamp into one immutable value with generated
 * equality and copy.
 */
package com.lansano.otpublishers.headless.Internal.authenticatedconsent

data class AuthenticatedConsentFlowStatusData(
    val otConsentStr: String,
    val iabTcString: String,
    val gppString: String,
    val gacString: String,
    val timeStamp: Long
)

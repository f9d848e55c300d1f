package com.lansano.otpublishers.headless.Public.OTUIDisplayReason

/** Why the banner or preference center is shown, as the server's appConfig gives it. */
class OTUIDisplayReason(val responseCode: Int, val responseMessage: String)

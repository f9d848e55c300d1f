package com.lansano.otpublishers.headless.Public.Response

class OTResponse(
    val responseType: String,
    val responseCode: Int,
    val responseMessage: String,
) {
    override fun toString() =
        "OTResponse{responseType='$responseType', responseCode=$responseCode, responseMessage='$responseMessage'}"
}

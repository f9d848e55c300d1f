package com.lansano.otpublishers.headless.Public.DataModel

/** A data subject's profile to sync consent with: the flag ("true"), its auth token and identifier. */
class OTProfileSyncParams(
    private val syncProfile: String?,
    private val syncProfileAuth: String?,
    private val identifier: String?,
    private val identifierType: String?
) {
    fun getSyncProfile(): String? = syncProfile

    fun getSyncProfileAuth(): String? = syncProfileAuth

    fun getIdentifier(): String? = identifier

    fun getIdentifierType(): String? = identifierType
}

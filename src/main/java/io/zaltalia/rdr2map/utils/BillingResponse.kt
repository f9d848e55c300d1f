/*
 * Maps integer billing response codes to readable messages: only codes 7, 2 and 4 get text, and
 * every other code comes back as its own number.
 */
package io.zaltalia.rdr2map.utils

class BillingResponse {
  companion object {
    val userCanceled = 1
    val serviceUnavailable = 2
    val billingUnavailable = 3
    val itemUnavailable = 4
    val developerError = 5
    val error = 6
    val itemAlreadyOwned = 7
    val itemNotOwned = 8

    fun responseMessage(code: Int): String {
      return when (code) {
        itemAlreadyOwned -> "Item already owned"
        serviceUnavailable -> "Billing Service Unavailable"
        itemUnavailable -> "Item Unavailable"
        else -> code.toString()
      }
    }
  }
}

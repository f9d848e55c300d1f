/*
 * Holds the search bar's colours and texts, all null until set. noResultsText reads
 * noResultsFoundText on each access.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

class SearchBarUiProperty {
    var textColor: String? = null
    var placeholderTextColor: String? = null
    var searchIconColor: String? = null
    var clearIconColor: String? = null
    var backgroundColor: String? = null
    var placeholderText: String? = null
    var noResultsFoundText: String? = null
    val noResultsText get() = noResultsFoundText
}

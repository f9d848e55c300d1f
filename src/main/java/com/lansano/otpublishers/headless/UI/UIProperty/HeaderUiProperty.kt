/*
 * Holds a header's title text, also readable as titleTextProperty.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

class HeaderUiProperty {
    var titleProperty: TextProperty = TextProperty()
    val titleTextProperty get() = titleProperty
}

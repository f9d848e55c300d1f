/*
 * Extends PcProperty with the vendor list's extra styling: separator, toggle and filter colours,
 * list titles, filter and save buttons, header, search bar and focus colours. Its fields start
 * null or as empty default objects. The vals are aliases that read their field on every access, so
 * setting pageHeaderTitle also changes what titleText returns.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** The preference center's and vendor list's styling, parsed by ConsentUiParser.parsePcUiProperty. */
class PcUiProperty : PcProperty() {
    var lineBreakColor: String? = null
    var toggleActiveColor: String? = null
    var toggleInactiveColor: String? = null
    var filterOnColor: String? = null
    var filterOffColor: String? = null
    var itemTitleTextColor: String? = null
    var filterItemTextColor: String? = null
    var detailTextColor: String? = null
    var pageHeaderTitle: String? = null
    var iabVendorsTitle: String? = null
    var googleVendorsTitle: String? = null
    var generalVendorsTitle: String? = null
    var filterVendorListTitle: String? = null
    var allowAllConsentTextProperty: TextProperty = TextProperty()
    var filterCloseTextProperty: TextProperty = TextProperty()
    var itemTitleTextProperty: TextProperty = TextProperty()
    var detailTitleTextProperty: TextProperty = TextProperty()
    var savePreferencesButton: ButtonProperty = ButtonProperty()
    var filterApplyButton: ButtonProperty = ButtonProperty()
    var headerProperty: HeaderUiProperty = HeaderUiProperty()
    var searchBarProperty: SearchBarUiProperty = SearchBarUiProperty()
    /**
     * visibility starts as View.VISIBLE, so the icon shows unless a parser hides it.
     */
    var filterIconProperty: FilterIconProperty = FilterIconProperty()
    var focusStyle: FocusStyle = FocusStyle()
    var alwaysActiveStyle: TextProperty = TextProperty()

    /* The TV vendor list's names: its title, its two lists' names, the filter's apply button. */
    val titleText get() = pageHeaderTitle
    /**
     * These aliases hold no state of their own and return whatever the fields hold at the time
     * they are read.
     */
    val iabVendorsLabel get() = iabVendorsTitle
    val googleVendorsLabel get() = googleVendorsTitle
    val applyButtonProperty get() = filterApplyButton

    /** The colours of a focused TV row. */
    class FocusStyle {
        var focusTextColor: String? = null
        var focusBackgroundColor: String? = null
    }

    class FilterIconProperty {
        var visibility: Int = View.VISIBLE
    }
}

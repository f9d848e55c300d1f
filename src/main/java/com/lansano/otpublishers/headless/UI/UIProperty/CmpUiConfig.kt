/*
 * Holds the SDK list's styling as mutable fields that a parser fills. Each colour and text starts
 * null, and each nested property starts as an empty default object, so readers only need to
 * null-check the strings. title and filterIconProperty are the TV SDK list's entry points.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

/** The SDK list's styling, parsed by ConsentUiParser.parsePurposeListProperty. */
class CmpUiConfig {
    var backgroundColor: String? = null
    var lineBreakColor: String? = null
    var filterSdkListTitle: String? = null
    var filterOnColor: String? = null
    var filterOffColor: String? = null
    var itemTitleTextColor: String? = null
    var filterItemTextColor: String? = null
    var sdkListText: String? = null
    var interactionChoiceText: String? = null
    var activeText: String? = null
    var inActiveText: String? = null
    var filterAriaLabels: FilterAriaLabels = FilterAriaLabels()
    var searchBarProperty: SearchBarUiProperty = SearchBarUiProperty()
    var headerTitleProperty: TextProperty = TextProperty()
    var allowAllConsentTextProperty: TextProperty = TextProperty()
    var filterCloseTextProperty: TextProperty = TextProperty()
    var itemTitleTextProperty: TextProperty = TextProperty()
    var detailTitleTextProperty: TextProperty = TextProperty()
    var filterApplyButton: ButtonProperty = ButtonProperty()
    var backButtonProperty: BackButtonUiProperty = BackButtonUiProperty()

    /* The TV SDK list's names: its title (the link text that opens it) and its filter icon. */
    val title get() = sdkListText
    /**
     * Uses PcUiProperty's FilterIconProperty class, whose visibility starts as View.VISIBLE.
     */
    var filterIconProperty: PcUiProperty.FilterIconProperty = PcUiProperty.FilterIconProperty()

    /**
     * Screen-reader labels for the filter control and its selected and unselected states.
     */
    class FilterAriaLabels {
        var filterAriaLabel: String? = null
        var filterSelectedAriaLabel: String? = null
        var filterUnSelectedAriaLabel: String? = null
    }
}

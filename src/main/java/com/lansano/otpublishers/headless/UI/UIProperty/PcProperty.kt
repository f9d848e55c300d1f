package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * Text styles of the preference center's items, and the styling of the TV preference center
 * (PreferenceCenterDataMapper.applyTvProperties); PcUiProperty is the whole preference center's.
 */
open class PcProperty {
    /**
     * The nested properties start empty; only linkAccessibilityProperty may be null.
     */
    var itemTitle: TextProperty = TextProperty()
    var nameTextProperty: TextProperty = TextProperty()
    var linkAccessibilityProperty: LinkAccessibilityProperty? = null

    var backgroundColor: String? = null
    var backButtonProperty: BackButtonUiProperty = BackButtonUiProperty()

    /** The title and description of the TV preference center (its first list item, the notice). */
    var titleProperty: TextProperty = TextProperty()
    var pcTextProperty: TextProperty = TextProperty()
    var categoriesTitleText: String? = null

    /** Read out after the categories title. */
    var contentDescription: String? = null
    var menuProperty: MenuProperty = MenuProperty()
    /**
     * Also the lists' filter button style, through buttonProperty and filterButtonProperty.
     */
    var confirmMyChoiceProperty: ButtonProperty = ButtonProperty()
    var acceptAllButtonProperty: ButtonProperty = ButtonProperty()
    var rejectAllButtonProperty: ButtonProperty = ButtonProperty()
    /**
     * A fresh CloseButtonProperty keeps its icon hidden until its show is "true".
     */
    var closeButtonProperty: CloseButtonProperty = CloseButtonProperty()

    /** The text of a group's link to its SDK list. */
    var sdkListText: String? = null

    /** The IAB TCF template's list item that opens the vendor list. */
    var partnersLinkProperty: LinkProperty = LinkProperty()

    /* The TV vendor and SDK lists' names: their filter buttons look like the confirm button, their list like the menu. */
    val buttonProperty get() = confirmMyChoiceProperty
    /**
     * These return the same objects, not copies: restyling one name restyles the others.
     */
    val filterButtonProperty get() = confirmMyChoiceProperty
    val selectionProperty get() = menuProperty
    /**
     * Both are titleProperty, not pcTextProperty.
     */
    val summaryTitleProperty get() = titleProperty
    val textProperty get() = titleProperty
    /**
     * Both read contentDescription.
     */
    val description get() = contentDescription
    val pageDescription get() = contentDescription

    /** The lists' filter words: the filter icon's and "selected" for screen readers, the clear button's text. */
    var filterLabel: String? = null
    var selectedAriaLabel: String? = null
    var clearFilterText: String? = null

    /** Read by screen readers when given: the letter filters' name, the filter's description, what clearing says. */
    var alphabetFilterAriaLabel: String? = null
    /**
     * A read-only name for alphabetFilterAriaLabel.
     */
    val filterAlphabetLabel get() = alphabetFilterAriaLabel
    var filterDescription: String? = null
    var clearFilterAnnouncement: String? = null

    /** What a screen reader says for a QR code; "<X>" stands for its title. */
    var contentDescriptionFormat: String? = null

    /** How screen readers announce a link. */
    class LinkAccessibilityProperty(private val roleDescription: String?) {
        fun getRoleDescription(): String? = roleDescription
    }

    /** The colours of a TV list's rows: resting, focused, active (the one whose details show) and selected. */
    class MenuProperty {
        /**
         * All nine colours stay null until set.
         */
        var backgroundColor: String? = null
        var unselectedTextColor: String? = null
        var unselectedBackgroundColor: String? = null
        var focusTextColor: String? = null
        var focusBackgroundColor: String? = null
        var activeTextColor: String? = null
        var activeBackgroundColor: String? = null
        var selectedTextColor: String? = null
        var selectedBackgroundColor: String? = null
    }
}

package com.lansano.otpublishers.headless.UI.UIProperty

/** The styling of a vendor's detail screen; colours are "#RRGGBB" strings. */
class DetailProperty {
    var backgroundColor: String? = null
    var toggleTrackColor: String? = null
    var toggleThumbColorOn: String? = null
    var toggleThumbColorOff: String? = null
    var titleTextProperty: TextProperty = TextProperty()
    var consentTitleTextProperty: TextProperty = TextProperty()
    var legitInterestTitleTextProperty: TextProperty = TextProperty()
    var detailsSummaryTitleTextProperty: TextProperty = TextProperty()
    var detailsSummaryDescriptionTextProperty: TextProperty = TextProperty()
    var privacyNoticeLinkProperty: LinkProperty = LinkProperty()
    var backButtonProperty: BackButtonUiProperty = BackButtonUiProperty()
}

/**
 * Changes and returns mapped itself; stored is only read.
 */
object DetailPropertyMerger {
    /**
     * The mapped properties, with the stored screen colours where the mapped ones are empty and
     * the stored back button when there is one.
     */
    @JvmStatic
    fun merge(stored: DetailProperty?, mapped: DetailProperty, backButton: BackButtonUiProperty?): DetailProperty {
        // Only the four colours are taken from stored, never its texts or link.
        if (stored != null) {
            // Both null and "" count as empty, so a mapped colour of "" takes the stored one.
            if (mapped.backgroundColor.isNullOrEmpty()) mapped.backgroundColor = stored.backgroundColor
            if (mapped.toggleTrackColor.isNullOrEmpty()) mapped.toggleTrackColor = stored.toggleTrackColor
            if (mapped.toggleThumbColorOn.isNullOrEmpty()) mapped.toggleThumbColorOn = stored.toggleThumbColorOn
            if (mapped.toggleThumbColorOff.isNullOrEmpty()) mapped.toggleThumbColorOff = stored.toggleThumbColorOff
        }
        // A given back button replaces the mapped one even when its own values are empty.
        if (backButton != null) mapped.backButtonProperty = backButton
        return mapped
    }
}

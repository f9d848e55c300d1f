package com.lansano.otpublishers.headless.UI.UIProperty

/** The banner's styling, parsed by ConsentUiParser.parseBannerProperty. */
class BannerUIProperty {
    /**
     * Every part starts as an empty property, so readers never see null even for parts the UI data
     * leaves out.
     */
    var acceptAllButton: ButtonProperty = ButtonProperty()
    var rejectAllButton: ButtonProperty = ButtonProperty()
    var showPreferencesButton: ButtonProperty = ButtonProperty()
    var vendorListButton: ButtonProperty = ButtonProperty()
    var closeButton: CloseButtonProperty = CloseButtonProperty()
    var vendorListLink: LinkProperty = LinkProperty()
    var policyLink: LinkProperty = LinkProperty()
    var logo: LogoProperty = LogoProperty()
    var title: TextProperty = TextProperty()
    var description: TextProperty = TextProperty()
    var dpdTitle: TextProperty = TextProperty()
    var dpdDescription: TextProperty = TextProperty()
    var additionalDescription: TextProperty = TextProperty()
    /**
     * The plain values stay null when nothing sets them.
     */
    var backgroundColor: String? = null
    var layoutHeight: String? = null
    var layout: String? = null
    var additionalDescriptionPlacement: String? = null
    var bannerLinkScreenReaderAriaLabel: String? = null
    var openNewViewAriaLabel: String? = null
    var bannerLandingDescription: String? = null

    /** The TV banner's names for the parts above. */
    val titleTextProperty get() = title
    /**
     * These getters return the same objects, not copies: styling a part under one name changes it
     * under the other too.
     */
    val descriptionTextProperty get() = description
    val iabTitleTextProperty get() = dpdTitle
    val iabDescriptionTextProperty get() = dpdDescription
    val additionalDescriptionTextProperty get() = additionalDescription
    val additionalDescriptionPosition get() = additionalDescriptionPlacement
    val logoProperty get() = logo
    val acceptAllButtonProperty get() = acceptAllButton
    val rejectAllButtonProperty get() = rejectAllButton
    val showPreferencesButtonProperty get() = showPreferencesButton
    /**
     * This is the vendor list button, not vendorListLink.
     */
    val vendorListLinkButtonProperty get() = vendorListButton
    val closeButtonProperty get() = closeButton

    /** The privacy policy link, shown on TV as a QR code. */
    val policyLinkProperty get() = policyLink

    /** "bottom" puts the TV banner's buttons in a row under the text, else they stand on its right. */
    val buttonLayoutPosition get() = layout

    /** Read out after the title when the banner opens. */
    val bannerAnnouncement get() = bannerLandingDescription

    /** What a screen reader says for the QR code; "<X>" stands for the code's text. */
    val qrCodeAriaLabel: String get() = policyLink.linkVoiceOverText?.takeIf { it.isNotEmpty() } ?: "<X>"
}

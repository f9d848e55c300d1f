package com.lansano.otpublishers.headless.UI.UIProperty

/** The banner's styling, parsed by ConsentUiParser.parseBannerProperty. */
class BannerUIProperty {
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
    var backgroundColor: String? = null
    var layoutHeight: String? = null
    var layout: String? = null
    var additionalDescriptionPlacement: String? = null
    var bannerLinkScreenReaderAriaLabel: String? = null
    var openNewViewAriaLabel: String? = null
    var bannerLandingDescription: String? = null
}

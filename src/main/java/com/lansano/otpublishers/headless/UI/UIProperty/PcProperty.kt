package com.lansano.otpublishers.headless.UI.UIProperty

/** Text styles of the preference center's items. */
class PcProperty {
    var itemTitle: TextProperty = TextProperty()
    var nameTextProperty: TextProperty = TextProperty()
    var linkAccessibilityProperty: LinkAccessibilityProperty? = null

    /** How screen readers announce a link. */
    class LinkAccessibilityProperty(private val roleDescription: String?) {
        fun getRoleDescription(): String? = roleDescription
    }
}

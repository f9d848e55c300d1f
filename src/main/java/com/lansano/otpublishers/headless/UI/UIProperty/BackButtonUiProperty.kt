package com.lansano.otpublishers.headless.UI.UIProperty

class BackButtonUiProperty {
    var color: String? = null
    /**
     * Every getter below returns this same value under another name.
     */
    var voiceOverText: String? = null

    /** Whether links of the screen are underlined. */
    var isLinkUnderlined: Boolean = true

    /** What a screen reader says for the back button. */
    fun getContentDescription(): String? = voiceOverText

    val accessibilityLabel get() = voiceOverText

    /* The TV lists' names for it. */
    fun contentDescription(): String? = voiceOverText

    fun getDescription(): String? = voiceOverText

    fun getText(): String? = voiceOverText

    fun text(): String? = voiceOverText
}

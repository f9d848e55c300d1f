/*
 * Turns the stored preference center and vendor JSON into the property objects the screens bind,
 * picking colours for themeMode through ColorParser. parsePcData is the entry point: it runs
 * applyTvProperties once on a fresh PcProperty and again on the PcUiProperty that ConsentUiParser
 * builds, so both carry the same TV styling. getVendorDetailData and the static getUcpData read
 * saved data themselves, from the ".OT_CMP_DEFAULT_USER" preferences and from
 * PreferenceCenterDataReader. Missing JSON sections become empty objects, so later lookups fall
 * back to defaults instead of failing.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.view.View
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.UI.UIProperty.BackButtonUiProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonUiPropertyParser
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ColorParser
import com.lansano.otpublishers.headless.UI.UIProperty.LinkTypeParser
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUiProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcDetailProperty
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData
import com.lansano.otpublishers.headless.cmp.ui.tv.PreferenceCenterDataReader
import com.lansano.otpublishers.headless.UI.UIProperty.DetailProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UcpData
import org.json.JSONArray
import org.json.JSONObject

/** Maps the saved preference center data to what the screens show, in themeMode's colours (11 dark). */
class PreferenceCenterDataMapper(private val themeMode: Int, private val context: Context) {
    /** A text style of the UI data: colour, alignment and font. */
    fun parseItemTitle(json: JSONObject): TextProperty = ButtonUiPropertyParser.parseTextProperty(json, themeMode)

    /** Gives textProperty the colour, alignment and font of json; its text stays. */
    fun applyTextStyle(json: JSONObject, textProperty: TextProperty) {
        // Only the colour, alignment and font fields are copied; the parsed text is dropped.
        val style = parseItemTitle(json)
        textProperty.textColor = style.textColor
        textProperty.textAlignment = style.textAlignment
        textProperty.fontProperty = style.fontProperty
    }

    /**
     * The colour comes from the "color" key for themeMode, and the spoken text from
     * backBtnVoiceOverText.
     */
    fun parseBackButton(json: JSONObject): BackButtonUiProperty = BackButtonUiProperty().apply {
        color = ColorParser.getColorForMode(json, "color", themeMode)
        voiceOverText = json.optString("backBtnVoiceOverText")
    }

    /** The closeButton of the banner's buttons; not shown when there is none. */
    fun parseCloseButtonProperty(buttons: JSONObject): CloseButtonProperty =
        buttons.optJSONObject("closeButton")?.let { LinkTypeParser.parseCloseButton(it, themeMode).apply { show = "true" } }
            ?: CloseButtonProperty().apply { show = "false"; textButton.visibility = View.GONE }

    /**
     * The TV preference center's styling from pcUIData: the summary as its notice, the list's
     * colours ("menu", else the general colours), its buttons with the general focus colours, and
     * the close, continue-without-accepting, back and partners-link controls.
     */
    fun applyTvProperties(pcUIData: JSONObject, property: PcProperty) {
        // An absent section becomes an empty JSONObject, so every lookup below falls through to
        // its fallback.
        val general = pcUIData.optJSONObject("general") ?: JSONObject()
        val buttons = pcUIData.optJSONObject("buttons") ?: JSONObject()
        val summary = pcUIData.optJSONObject("summary") ?: JSONObject()
        val menu = pcUIData.optJSONObject("menu") ?: JSONObject()
        // An empty ColorParser result is replaced by the fallback. For example, a general block
        // without backgroundColor yields "#FFFFFF".
        fun color(json: JSONObject, key: String, fallback: String?) =
            ColorParser.getColorForMode(json, key, themeMode).ifEmpty { fallback }
        val background = color(general, "backgroundColor", "#FFFFFF")
        val text = color(general, "textColor", "#212121")
        val focus = color(general, "buttonFocusColor", "#1E6FD9")
        val focusText = color(general, "buttonFocusTextColor", "#FFFFFF")
        // A missing button key gives a hidden ButtonProperty. Found or not, every button then gets
        // the general focus colours.
        fun button(key: String) = buttons.optJSONObject(key)?.let { ButtonUiPropertyParser.parseButtonProperty(it, themeMode) }
            .let { it ?: ButtonProperty().apply { visibility = View.GONE } }
            .apply { focusColor = focus; focusTextColor = focusText }
        property.titleProperty = summary.optJSONObject("title")?.let { parseItemTitle(it) } ?: TextProperty()
        property.pcTextProperty = summary.optJSONObject("description")?.let { parseItemTitle(it) } ?: TextProperty()
        // Read after the line above, so the description text is also what accessibility announces
        // for the notice.
        property.contentDescription = property.pcTextProperty.text
        val styling = pcUIData.optJSONObject("purposeTree")?.optJSONObject("styling") ?: JSONObject()
        // A missing headerTitle or itemDetailsLinks object leaves the field null. A present object
        // without the key gives an empty string.
        property.categoriesTitleText = styling.optJSONObject("headerTitle")?.optString("text")
        property.sdkListText = styling.optJSONObject("itemDetailsLinks")?.optString("sdkListText")
        // Each menu colour falls back to the general colour resolved above. For example, with no
        // menu focusColor and no general buttonFocusColor, focusBackgroundColor becomes "#1E6FD9".
        property.menuProperty = PcProperty.MenuProperty().apply {
            backgroundColor = color(menu, "backgroundColor", background)
            // Unselected rows share the background just resolved.
            unselectedBackgroundColor = backgroundColor
            unselectedTextColor = color(menu, "textColor", text)
            focusBackgroundColor = color(menu, "focusColor", focus)
            focusTextColor = color(menu, "focusTextColor", focusText)
            // Two fallbacks apply: menu activeColor, then general lineBreakColor, then the general
            // background.
            activeBackgroundColor = color(menu, "activeColor", color(general, "lineBreakColor", background))
            activeTextColor = color(menu, "activeTextColor", text)
            selectedBackgroundColor = color(menu, "selectedColor", focus)
            selectedTextColor = color(menu, "selectedTextColor", focusText)
        }
        property.confirmMyChoiceProperty = button("savePreferencesButton")
        property.acceptAllButtonProperty = button("acceptAll")
        property.rejectAllButtonProperty = button("rejectAll")
        // The close button is parsed from the same buttons object, or is hidden when there is
        // none. The continue button is attached to it.
        property.closeButtonProperty = parseCloseButtonProperty(buttons).apply {
            continueButtonProperty = button("continueWithoutAccepting")
            // True only when continueWithoutAccepting exists and its showAsLink is true. A missing
            // object or key gives false.
            showContinueButton = buttons.optJSONObject("continueWithoutAccepting")?.optBoolean("showAsLink") == true
        }
        // The back button and partners link are set only when present, so the property keeps
        // whatever it had before.
        buttons.optJSONObject("backButton")?.let { property.backButtonProperty = parseBackButton(it) }
        buttons.optJSONObject("vendorList")?.let { property.partnersLinkProperty = LinkTypeParser.parseLinkType(it, themeMode, true) }
        val filter = pcUIData.optJSONObject("filter") ?: JSONObject()
        // Empty strings become null, so screens can test for absence with a null check.
        property.filterLabel = general.optString("filterAriaLabel").ifEmpty { null }
        property.selectedAriaLabel = filter.optString("filterSelectedAriaLabel").ifEmpty { null }
        property.clearFilterText = filter.optString("filterClearText").ifEmpty { null }
        // Only a PcUiProperty has focusStyle; a plain PcProperty skips this step.
        if (property is PcUiProperty) property.focusStyle.apply {
            focusTextColor = focusText
            focusBackgroundColor = focus
        }
    }

    /**
     * The preference center data (the pc response): its styling, the item title, the group status
     * words and whether it is an IAB TCF 2 template.
     */
    fun parsePcData(pcData: JSONObject, isCompact: Boolean): PcData {
        // Both styling passes read this pcUIData, so an absent pcUIData styles everything from
        // defaults.
        val pcUIData = pcData.optJSONObject("pcUIData") ?: JSONObject()
        val styling = pcUIData.optJSONObject("purposeTree")?.optJSONObject("styling") ?: JSONObject()
        val pcProperty = PcProperty().also { applyTvProperties(pcUIData, it) }
        // itemTitle is replaced only when the styling has one, after applyTvProperties has run.
        styling.optJSONObject("itemTitle")?.let { pcProperty.itemTitle = parseItemTitle(it) }
        val checkboxInfo = styling.optJSONObject("itemDetailsConsentCheckboxInfo") ?: JSONObject()
        // If general or alwaysActiveText is missing, the text is null or empty.
        val alwaysActive = TextProperty().apply { text = pcUIData.optJSONObject("general")?.optString("alwaysActiveText") }
        // The last argument is true when appConfig.templateType starts with "IAB2", for example
        // "IAB2V2". A missing appConfig or templateType gives false.
        return PcData(
            pcProperty,
            // a copy of pcData; the parser leaves its input as it is, and applyTvProperties reads pcUIData as served
            ConsentUiParser(themeMode, context).parsePcUiProperty(JSONObject(pcData.toString()), JSONObject(), isCompact)
                .also { applyTvProperties(pcUIData, it) },
            PcDetailProperty(checkboxInfo.optString("activeText"), checkboxInfo.optString("inActiveText"), alwaysActive),
            pcData.optJSONObject("appConfig")?.optString("templateType")?.startsWith("IAB2") == true
        )
    }

    /**
     * The vendor detail screen's words and colours from the saved vendor data's
     * vendorListUIData.general; null before vendor data was saved.
     */
    fun getVendorDetailData(): VendorDetailData? {
        // The vendor data is read from the OT_CMP_VENDOR_DATA preference of the CMP default user
        // store.
        val vendorData = CmpConsentHelper.parseJsonOrEmpty(
            OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences().getString("OT_CMP_VENDOR_DATA", "")
        )
        // Returns null unless both vendorListUIData and its general object exist.
        val general = vendorData.optJSONObject("vendorListUIData")?.optJSONObject("general") ?: return null
        fun text(key: String) = general.optString(key)
        fun color(key: String) = ColorParser.getColorForMode(general, key, themeMode)
        return VendorDetailData().apply {
            lifespanDayText = text("lifespanDayText")
            lifespanDaysText = text("lifespanDaysText")
            lifespanMonthText = text("lifespanMonthText")
            lifespanMonthsText = text("lifespanMonthsText")
            privacyNoticeText = text("privacyNoticeText")
            legIntClaimText = text("legIntClaimText")
            lifespanLabel = text("lifespanLabel")
            lifespanDescription = text("lifespanDescription")
            disclosureLabel = text("disclosureLabel")
            // optBoolean gives false when the key is absent.
            showDataRetention = general.optBoolean("showDataRetention")
            retentionTitle = text("retentionTitle")
            standardRetentionLabel = text("standardRetentionLabel")
            daysLabel = text("daysLabel")
            purposesTitle = text("purposesTitle")
            legIntPurposesTitle = text("legIntPurposesTitle")
            featuresTitle = text("featuresTitle")
            specialFeaturesTitle = text("specialFeaturesTitle")
            specialPurposesTitle = text("specialPurposesTitle")
            dataDeclarationTitle = text("dataDeclarationTitle")
            // screenConfig holds the background colour string for themeMode.
            screenConfig = color("backgroundColor")
            // The colours come from the same general object as the texts.
            detailProperty = detailProperty(general)
        }
    }

    /** A detail screen's colours from a UI data object (background, toggles, texts, links). */
    fun detailProperty(general: JSONObject): DetailProperty = DetailProperty().apply {
        fun color(key: String) = ColorParser.getColorForMode(general, key, themeMode)
        backgroundColor = color("backgroundColor")
        toggleTrackColor = color("toggleTrackColor")
        toggleThumbColorOn = color("toggleActiveColor")
        toggleThumbColorOff = color("toggleInactiveColor")
        // All five title and summary texts take the single textColor, while the link gets
        // linkColor.
        listOf(titleTextProperty, consentTitleTextProperty, legitInterestTitleTextProperty,
            detailsSummaryTitleTextProperty, detailsSummaryDescriptionTextProperty).forEach { it.textColor = color("textColor") }
        privacyNoticeLinkProperty.linkTextProperty.textColor = color("linkColor")
    }

    /**
     * Static, so callers need only a context and no mapper or theme mode.
     */
    companion object {
        /**
         * The sheet's data from the saved preference center data (OT_CMP_PC_DATA): the header title
         * of purposeTree.styling, the summary's title and description, and the purpose groups.
         */
        @JvmStatic
        fun getUcpData(context: Context): UcpData {
            // With no stored data, the result has a null header, null texts, no powered-by logo
            // and no groups.
            val pcUIData = PreferenceCenterDataReader.getPreferenceCenterJson(context)?.optJSONObject("pcUIData") ?: JSONObject()
            val purposeTree = pcUIData.optJSONObject("purposeTree") ?: JSONObject()
            val summary = pcUIData.optJSONObject("summary") ?: JSONObject()
            val groups = purposeTree.optJSONArray("purposes") ?: JSONArray()
            // The arguments are, in order: header title, summary title, summary description,
            // powered-by flag, and purpose groups. Every entry of purposes must be a JSON object,
            // or getJSONObject throws.
            return UcpData(
                purposeTree.optJSONObject("styling")?.optJSONObject("headerTitle")?.optString("text"),
                textProperty(summary.optJSONObject("title")),
                textProperty(summary.optJSONObject("description")),
                pcUIData.optJSONObject("general")?.optBoolean("showPoweredByLogo") == true,
                (0 until groups.length()).map { groups.getJSONObject(it) }
            )
        }

        /** Shown when it has a text. */
        private fun textProperty(json: JSONObject?): TextProperty? = json?.let {
            // visible is the string "true" or "false". A missing or empty text makes it "false"; a
            // null json gives no property at all.
            TextProperty().apply {
                text = it.optString("text")
                visible = (!text.isNullOrEmpty()).toString()
            }
        }
    }
}

/*
 * Turns consent-screen JSON into the property objects the consent views read: PcUiProperty for the
 * preference center and vendor list, CmpUiConfig for the purpose list, and BannerUIProperty for
 * the banner. Each parse method starts from a fresh default object, fills only the fields whose
 * keys it finds, and leaves defaults elsewhere. Light and dark color pairs are resolved against
 * the themeMode fixed at construction. The banner parser reads its JSON from SharedPreferences,
 * choosing the store from the CMP flag and the multi-profile setting. The private create helpers
 * copy the item title font size, so they carry a size only after pcProperties.itemTitle has been
 * filled.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.UIProperty.BackButtonUiProperty
import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonUiPropertyParser
import com.lansano.otpublishers.headless.UI.UIProperty.CmpUiConfig
import com.lansano.otpublishers.headless.UI.UIProperty.ColorParser
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.HeaderUiProperty
import com.lansano.otpublishers.headless.UI.UIProperty.LinkProperty
import com.lansano.otpublishers.headless.UI.UIProperty.LinkTypeParser
import com.lansano.otpublishers.headless.UI.UIProperty.LogoProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUiProperty
import com.lansano.otpublishers.headless.UI.UIProperty.SearchBarUiProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import org.json.JSONObject

/**
 * Holds only the theme mode and context given at construction; no parse call keeps state for
 * another, so the public methods can be called in any order and each returns new objects.
 */
class ConsentUiParser(
    private val themeMode: Int,
    private val context: Context,
    ) {
    /**
     * Builds the preference center UI from two separate JSON sources, pcData for the purpose tree
     * and vendorData for the vendor list; either source may lack its UI block, and that half is
     * then left at defaults. isCompact only decides whether the vendor filter title and filter
     * icon are read.
     */
    fun parsePcUiProperty(
        pcData : JSONObject,
        vendorData : JSONObject,
        isCompact: Boolean
    ): PcUiProperty {
        val pcUiProperty = PcUiProperty()
        // optJSONObject returns null both for a missing key and for a value that is not an object,
        // so either case skips the whole preference center block below.
        val pcUIData = pcData.optJSONObject("pcUIData")
        val vendorListUIData  =  vendorData.optJSONObject("vendorListUIData")

        // PC properties
        val pcProperties = PcProperty()
        if (pcUIData != null) {
            // Once pcUIData exists, general, purposeTree and styling are read with getJSONObject,
            // so a missing one throws JSONException out of this method.
            val generalParent = pcUIData.getJSONObject("general")
            pcUiProperty.backgroundColor = ColorParser.getColorForMode(
                generalParent.optString("backgroundColor"),
                themeMode,
                generalParent.optString("backgroundColorDark")
            )

            pcUiProperty.lineBreakColor = ColorParser.getColorForMode(
                generalParent.optString("lineBreakColor"),
                themeMode,
                generalParent.optString("lineBreakColorDark")
            )
            pcUiProperty.toggleActiveColor = ColorParser.getColorForMode(
                generalParent.optString("toggleActiveColor"),
                themeMode,
                generalParent.optString("toggleActiveColorDark")
            )
            pcUiProperty.toggleInactiveColor = ColorParser.getColorForMode(
                generalParent.optString("toggleInactiveColor"), themeMode,
                generalParent.optString("toggleInactiveColorDark")
            )
            val itemParent = pcUIData.getJSONObject("purposeTree")
            val stylingParent = itemParent.getJSONObject("styling")
            // Shared text color for the purpose tree; it stays an empty string when styling has no
            // itemTitle, and every text color assigned after the filter block then becomes "".
            var parentLwTextColor = ""
            if (stylingParent.has("itemTitle")) {
                val textParent = stylingParent.getJSONObject("itemTitle")
                val itemTitle = TextProperty()
                // getString is strict, so an itemTitle lacking textColor, textColorDark, textAlign
                // or fontSize throws instead of falling back to a default.
                parentLwTextColor = ColorParser.getColorForMode(
                    textParent.getString("textColor"),
                    themeMode,
                    textParent.getString("textColorDark")
                )
                itemTitle.textColor = parentLwTextColor
                itemTitle.textAlignment = FontUtils.parseTextAlignment(
                    textParent.getString("textAlign"),
                )

                itemTitle.fontProperty.fontSize = textParent.getString("fontSize")
                pcProperties.itemTitle = itemTitle

                // The allow-all label comes from the general block, not from styling, but it is
                // only built when itemTitle exists so that it can reuse the item title color and
                // font size.
                val allowAllConsentText = generalParent.optString("allowAllConsentText")
                val consentButtonProperty = createConsentButtonProperty(pcProperties, parentLwTextColor, allowAllConsentText)
                pcUiProperty.allowAllConsentTextProperty = consentButtonProperty
            }
            //Filter
            val filer = pcUIData.optJSONObject("filter")
            // The buttons block is read only inside this filter check, so without a filter object
            // neither the save preferences button nor the back button is parsed here.
            if (filer != null) {
                // Purpose Filter properties
                pcUiProperty.filterOnColor = ColorParser.getColorForMode(
                    filer.optString("onColor"),
                    themeMode,
                    filer.optString("onColorDark")
                )
                pcUiProperty.filterOffColor = ColorParser.getColorForMode(
                    filer.optString("color"),
                    themeMode,
                    filer.optString("colorDark")
                )

                val buttonsParent = pcUIData.optJSONObject("buttons")
                if (buttonsParent != null) {
                    if (buttonsParent.has("savePreferencesButton")) {
                        val savePreferenceButton = JSONObject(buttonsParent.getJSONObject("savePreferencesButton").toString())
                        pcUiProperty.savePreferencesButton = ButtonUiPropertyParser.parseButtonProperty(savePreferenceButton, themeMode)
                        // A copy of the savePreferencesButton object is reused: its "text" is
                        // overwritten with the filter apply text, then the filter close text.
                        // savePreferencesButton is parsed first, so it keeps the original text.
                        // The caller's pcData stays as it is.
                        savePreferenceButton.put("text", filer.optString("filterApplyText"))
                        pcUiProperty.filterApplyButton = ButtonUiPropertyParser.parseButtonProperty(savePreferenceButton, themeMode)
                        savePreferenceButton.put("text", filer.optString("filterCloseText"))
                        // Only the text is taken from the copied button JSON; the close text color
                        // and font size come from the item title, not from the button.
                        pcUiProperty.filterCloseTextProperty =createTextPropertyFromJson(pcProperties, parentLwTextColor, savePreferenceButton )
                    }

                    if (buttonsParent.has("backButton")) {
                        // A missing color or colorDark reaches ColorParser as an empty string, and
                        // a missing voice-over text becomes "".
                        val backButton = buttonsParent.getJSONObject("backButton")
                        val backUiProperty = BackButtonUiProperty()
                        backUiProperty.color = ColorParser.getColorForMode(
                            backButton.optString("color"),
                            themeMode,
                            backButton.optString("colorDark")
                        )
                        backUiProperty.voiceOverText = backButton.optString("backBtnVoiceOverText")
                        pcUiProperty.backButtonProperty = backUiProperty
                    }
                }
            }
            // These run whether or not itemTitle was found; for example, a resolved item title
            // color of "#333333" is copied to all five targets, while a missing itemTitle gives
            // all of them "".
            pcUiProperty.itemTitleTextColor = parentLwTextColor
            pcUiProperty.filterItemTextColor = parentLwTextColor
            // createTextProperty returns a new TextProperty on each call, so the item title and
            // detail title properties can be changed independently.
            pcUiProperty.itemTitleTextProperty = createTextProperty(pcProperties, parentLwTextColor)
            pcUiProperty.detailTitleTextProperty =  createTextProperty(pcProperties, parentLwTextColor)
            pcUiProperty.detailTextColor =parentLwTextColor

            // The header receives only the item title color here; its text is filled from the
            // vendor list data further down.
            val headerUiProperty = HeaderUiProperty()
            val textProperty = TextProperty()
            val purposeItemTitle: TextProperty = pcProperties.itemTitle
            if (purposeItemTitle.textColor != null) {
                textProperty.textColor = purposeItemTitle.textColor
            }

            headerUiProperty.titleProperty = textProperty
            pcUiProperty.headerProperty = headerUiProperty
        }

        // Vendor List properties
        if (vendorListUIData != null) {
            // general is required once vendorListUIData exists; getJSONObject throws when it is
            // missing, while the searchBar inside it is optional.
            val vendorListGeneral = vendorListUIData.getJSONObject("general")
            val searchBarParent = vendorListGeneral.optJSONObject("searchBar")
            if (searchBarParent != null) {
                // parseSearchBarProperty does not read the no-results text, so it is set
                // afterwards on the returned object.
                pcUiProperty.searchBarProperty = parseSearchBarProperty(searchBarParent, themeMode)
                pcUiProperty.searchBarProperty.noResultsFoundText = searchBarParent.optString("searchNoResultsFoundText")
            }

            pcUiProperty.pageHeaderTitle = vendorListGeneral.optString("pageHeaderTitle")
            // Writes into whatever header the property holds; when pcUIData was present, that is
            // the header built above, so the header then carries both the item title color and
            // this title.
            pcUiProperty.headerProperty.titleProperty.text = vendorListGeneral.optString("pageHeaderTitle")
            pcUiProperty.iabVendorsTitle = vendorListGeneral.optString("iabVendorsTitle")
            pcUiProperty.googleVendorsTitle = vendorListGeneral.optString("googleVendorsTitle")
            pcUiProperty.generalVendorsTitle = vendorListGeneral.optString("generalVendorsTitle")
            if (!isCompact){
                pcUiProperty.filterVendorListTitle = vendorListGeneral.optString("filterVendorListTitle")
                // optBoolean returns false for a missing key, so the filter icon is hidden unless
                // showFilterIcon is true.
                pcUiProperty.filterIconProperty.visibility = if (vendorListGeneral.optBoolean("showFilterIcon")) View.VISIBLE  else View.GONE
            }
        }

        return pcUiProperty
    }

    /**
     * Returns a fresh search bar property with every color left at its default unless the matching
     * key is present; placeholder text is always assigned and becomes "" when absent.
     */
    fun parseSearchBarProperty(
        searchbarPropertyData : JSONObject,
        themeMode: Int,
    ): SearchBarUiProperty {
        val searchBarUiProperty = SearchBarUiProperty()

        // A single resolved text color feeds the text, placeholder, search icon and clear icon, so
        // these four always match.
        if (searchbarPropertyData.has("textColor")){
            var lwTextColor = searchbarPropertyData.optString("textColor")
            val darkTextColor = searchbarPropertyData.optString("textColorDark")

            lwTextColor = ColorParser.getColorForMode(lwTextColor, themeMode, darkTextColor)
            // Set properties
            searchBarUiProperty.textColor = lwTextColor
            searchBarUiProperty.placeholderTextColor = lwTextColor
            searchBarUiProperty.searchIconColor = lwTextColor
            searchBarUiProperty.clearIconColor = lwTextColor
        }
        // The background is read only when the dark key exists; a block that has backgroundColor
        // alone keeps the default background.
        if (searchbarPropertyData.has("backgroundColorDark")){
            val lwBackgroundColor = searchbarPropertyData.optString("backgroundColor")
            val darkBackgroundColor = searchbarPropertyData.optString("backgroundColorDark")
            val backgroundColor = ColorParser.getColorForMode(lwBackgroundColor, themeMode,darkBackgroundColor)
            searchBarUiProperty.backgroundColor = backgroundColor
        }

        searchBarUiProperty.placeholderText = searchbarPropertyData.optString("searchPlaceholderText")

        return searchBarUiProperty
    }

    /**
     * Reads the stored banner JSON and returns null when none is stored or the string is one
     * character or shorter; malformed JSON makes the JSONObject constructor throw JSONException.
     */
    fun parseBannerProperty(isCompact: Boolean): BannerUIProperty? {
        val bannerUIProperty = BannerUIProperty()
        var preferences: SharedPreferences?
        var defaultPref : SharedPreferences? = null
        var dualPref: SharedPreferences? = null
        var isMultiProfileEnabled = false

        // Opened by its full name; it is the fallback store for banner data and the only source of
        // the active profile id in both multi-profile branches.
        val multiDefaultPref =
            context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", MODE_PRIVATE)

        // With CMP enabled, the multi-profile flag is read from the CMP default-user store; when
        // it is on, banner data is read through DualSharedPreferences for the active profile.
        if (CmpConsentHelper.cmpEnabled) {
            preferences = OTDefaultPreferences(
                context,
                ".OT_CMP_DEFAULT_USER",
                MODE_PRIVATE
            ).sharedPreferences
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    preferences,
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val activeProfileId =
                    multiDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log(
                    "OTCMP",
                    Log.DEBUG,
                    "activeprofileId = $activeProfileId"
                )
                dualPref =
                    DualSharedPreferences(context, multiDefaultPref, activeProfileId)
                isMultiProfileEnabled = true
            }
        }

        // Runs only when the CMP check above did not enable multi-profile; with CMP disabled, the
        // flag is read from the OTT_DEFAULT_USER store instead.
        if (!isMultiProfileEnabled) {
            preferences = if (CmpConsentHelper.cmpEnabled) {
                OTDefaultPreferences(
                    context,
                    ".OT_CMP_DEFAULT_USER",
                    MODE_PRIVATE
                ).sharedPreferences
            } else {
                OTDefaultPreferences(
                    context,
                    "OTT_DEFAULT_USER",
                    MODE_PRIVATE
                ).sharedPreferences
            }
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    preferences,
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val activeProfileId =
                    multiDefaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                defaultPref = DualSharedPreferences(
                    context, multiDefaultPref, activeProfileId
                )
                isMultiProfileEnabled = true
            }
        }

        // Store choice: CMP on with multi-profile gives dualPref, multi-profile alone gives
        // defaultPref, and otherwise the plain CMP default-user store is used. Each non-null
        // assertion pairs with the block that set both that variable and the flag.
        val finalSharedPref = if (CmpConsentHelper.cmpEnabled && isMultiProfileEnabled) {
            dualPref!!
        } else if (isMultiProfileEnabled) {
            defaultPref!!
        } else {
            multiDefaultPref
        }

        val bannerData: String? = finalSharedPref.getString("OT_CMP_BANNER_DATA", null)

        // For example, "" or "x" returns null, while "{}" passes and yields a banner that keeps
        // all defaults because bannerUIData is missing.
        if (bannerData != null && bannerData.length > 1) {
            val cmpBannerData = JSONObject(bannerData)
            val uiData = cmpBannerData.optJSONObject("bannerUIData")
            if (uiData != null) {
                if (uiData.has("buttons")) {
                    val buttonsParent = uiData.getJSONObject("buttons")

                    // A present button is parsed; when it is missing, the non-compact layout hides
                    // the default button and the compact layout leaves it as it is. The same rule
                    // holds for rejectAll and showPreferences.
                    if (buttonsParent.has("acceptAll")) {
                        val acceptAll = buttonsParent.getJSONObject("acceptAll")
                        bannerUIProperty.acceptAllButton = ButtonUiPropertyParser.parseButtonProperty(acceptAll, themeMode)
                    } else if (!isCompact){
                        bannerUIProperty.acceptAllButton.applyVisibility(View.GONE)
                    }

                    if (buttonsParent.has("rejectAll")) {
                        val rejectAll = buttonsParent.getJSONObject("rejectAll")
                        bannerUIProperty.rejectAllButton = ButtonUiPropertyParser.parseButtonProperty(rejectAll, themeMode)
                    } else if (!isCompact){
                        bannerUIProperty.rejectAllButton.applyVisibility(View.GONE)
                    }

                    if (buttonsParent.has("showPreferences")) {
                        val showPreferences = buttonsParent.getJSONObject("showPreferences")
                        val preferencesCenterButton : ButtonProperty  = ButtonUiPropertyParser.parseButtonProperty(showPreferences, themeMode)
                        if (showPreferences.has("showAsLink")){
                            // showAsLink is stored as the string "true" or "false", not as a
                            // Boolean.
                            preferencesCenterButton.showAsLink = showPreferences.getBoolean("showAsLink").toString()
                        }
                        // The text color is resolved here by hand instead of through ColorParser;
                        // an empty selected value gives "", and the result is used only as the
                        // compact border color.
                        var showPreferencesTc = showPreferences.optString("textColor")
                        val showPreferencesDarkTc = showPreferences.optString("textColorDark")

                        // theme mode 11 selects the dark colors
                        showPreferencesTc = if (themeMode == 11) {
                            if (!CommonUtils.isNullOrEmpty(showPreferencesDarkTc)) showPreferencesDarkTc else ""
                        } else {
                            if (!CommonUtils.isNullOrEmpty(showPreferencesTc)) showPreferencesTc else ""
                        }
                        if (isCompact){
                            preferencesCenterButton.borderColor = showPreferencesTc
                        }
                        bannerUIProperty.showPreferencesButton =  preferencesCenterButton
                        if (buttonsParent.has("vendorList")) {
                            bannerUIProperty.vendorListButton = ButtonUiPropertyParser.parseButtonProperty(
                                showPreferences,
                                themeMode
                            )
                        }else bannerUIProperty.vendorListButton.visibility = View.GONE
                    } else if (! isCompact){
                        bannerUIProperty.showPreferencesButton.applyVisibility(View.GONE)
                    }
                    if (buttonsParent.has("vendorList")) {
                        // These raw values overwrite fields of whatever vendorListButton was
                        // assigned above; the light textColor and color are used with no dark
                        // variant, and a missing position becomes 0 through optInt.
                        val vendorList = buttonsParent.getJSONObject("vendorList")
                        with(bannerUIProperty.vendorListButton) {
                            text = vendorList.optString("text")
                            textColor = vendorList.optString("textColor")
                            backgroundColor = vendorList.optString("color")
                            position = vendorList.optInt("position")
                        }
                    }

                    if (isCompact) {
                        // Compact banners build the close button from the closeButton entry and
                        // always mark it shown; non-compact banners delegate to
                        // PreferenceCenterDataMapper with the whole buttons object.
                        if (buttonsParent.has("closeButton")) {
                            val closeButton = buttonsParent.getJSONObject("closeButton")
                            bannerUIProperty.closeButton = LinkTypeParser.parseCloseButton(closeButton,themeMode).apply {
                                show = "true"
                                val closeColor: String =  closeButton.optString("imgcolor")
                                val darkcloseColor = closeButton.optString("imgcolorDark")

                                // Uses the same dark-or-light choice as the showPreferences text
                                // color; an empty selected value clears the image color to "".
                                imageColor = when (themeMode){
                                    11 -> if (!CommonUtils.isNullOrEmpty(darkcloseColor)) darkcloseColor else ""
                                    else -> if (!CommonUtils.isNullOrEmpty(closeColor)) closeColor else ""
                                }

                                val closeText = closeButton.optString("text")
                                textButton.text = closeText
                                // The showAsLink string is parsed with toBoolean, so only a
                                // case-insensitive "true" takes this branch; it then sets showText
                                // to "false" and hides the image, otherwise showText becomes
                                // "true" and the image visibility stays as parsed.
                                if (textButton.showAsLink.toBoolean()){
                                    textButton.showText = false.toString()
                                    imageVisibility = View.GONE
                                }else{
                                    textButton.showText = true.toString()
                                }
                            }
                        }
                    } else {
                        val preferenceCenterMapper = PreferenceCenterDataMapper(themeMode , context)
                        bannerUIProperty.closeButton = preferenceCenterMapper.parseCloseButtonProperty(buttonsParent)
                    }


                    // The link text prefers textNonIAB and falls back to text; for example,
                    // textNonIAB "" with text "Vendors" gives "Vendors" and show "true", while two
                    // empty values leave show as parseLinkType set it.
                    if (buttonsParent.has("vendorList")) {
                        val vendorListButton = buttonsParent.getJSONObject("vendorList")
                        val vendorPolicyLinkProperty: LinkProperty =
                            LinkTypeParser.parseLinkType(vendorListButton, themeMode,true)
                        var textNonIAB = vendorListButton.optString("textNonIAB", "")
                        val vendorPolicyText = vendorListButton.optString("text", "")

                        textNonIAB = if (!CommonUtils.isNullOrEmpty(textNonIAB)) textNonIAB else vendorPolicyText

                        vendorPolicyLinkProperty.linkTextProperty.text  = textNonIAB
                        if (!CommonUtils.isNullOrEmpty(textNonIAB)) {
                            vendorPolicyLinkProperty.show = "true"
                        }
                        bannerUIProperty.vendorListLink = vendorPolicyLinkProperty
                    }
                }
                val generalParent = uiData.optJSONObject("general")
                if (generalParent != null) {
                    val lwBackgroundColor = generalParent.optString("backgroundColor")
                    val darkBackgroundColor = generalParent.optString("backgroundColorDark")
                    // The background uses the same manual theme selection as the buttons above; an
                    // empty selected value stores "" rather than keeping the default.
                    val strBackgroundColor = when (themeMode) {
                        11 -> if (!CommonUtils.isNullOrEmpty(darkBackgroundColor)) darkBackgroundColor else ""
                        else ->  if (!CommonUtils.isNullOrEmpty(lwBackgroundColor)) lwBackgroundColor else ""
                    }
                    bannerUIProperty.backgroundColor = strBackgroundColor
                    if (generalParent.has("layoutHeight")) {
                        val dialogHeight = generalParent.optString("layoutHeight")
                        bannerUIProperty.layoutHeight = dialogHeight
                    }
                    if (generalParent.has("bannerLinkScreenReaderAriaLabel")){
                        bannerUIProperty.bannerLinkScreenReaderAriaLabel = generalParent.getString("bannerLinkScreenReaderAriaLabel")
                    }
                    if (generalParent.has("openNewViewAriaLabel")){
                        bannerUIProperty.openNewViewAriaLabel = generalParent.getString("openNewViewAriaLabel")
                    }
                    if (generalParent.has("bannerLandingDescription")){
                        bannerUIProperty.bannerLandingDescription = generalParent.getString("bannerLandingDescription")
                    }
                    // Focus styling applies only to non-compact banners; buttonBorderShow defaults
                    // to false, so focus borders are set only when it is explicitly true.
                    if (!isCompact) {
                        val buttonBorderShow = generalParent.optBoolean("buttonBorderShow")
                        if (generalParent.has("layout")){
                            val layout = generalParent.optString("layout")
                            bannerUIProperty.layout = layout
                        }
                        if (generalParent.has("buttonFocusColor")) {
                            val textColor = generalParent.optString("buttonFocusColor")
                            with(bannerUIProperty) {
                                // Runs after all buttons and the close button have been assigned
                                // above, so the focus color lands on the parsed objects rather
                                // than on defaults that are replaced later.
                                acceptAllButton.focusColor  = textColor
                                rejectAllButton.focusColor = textColor
                                showPreferencesButton.focusColor = textColor
                                vendorListButton.focusColor = textColor
                                closeButton.textButton.focusColor = textColor
                            }
                        }

                        if (generalParent.has("buttonFocusTextColor")) {
                            val textColor = generalParent.optString("buttonFocusTextColor")
                            with(bannerUIProperty) {
                                acceptAllButton.focusTextColor  = textColor
                                rejectAllButton.focusTextColor = textColor
                                showPreferencesButton.focusTextColor = textColor
                                vendorListButton.focusTextColor = textColor
                                closeButton.textButton.focusTextColor = textColor
                                if (buttonBorderShow){
                                    acceptAllButton.focusBorderColor  = textColor
                                    rejectAllButton.focusBorderColor = textColor
                                    showPreferencesButton.focusBorderColor = textColor
                                    vendorListButton.focusBorderColor = textColor
                                    closeButton.textButton.focusBorderColor = textColor
                                    //Default cases
                                    var bgColor = acceptAllButton.resolvedTextColor()
                                    if (bgColor != null) acceptAllButton.borderColor = bgColor
                                    bgColor = rejectAllButton.resolvedTextColor()
                                    if (bgColor != null) rejectAllButton.borderColor = bgColor
                                    bgColor = showPreferencesButton.resolvedTextColor()
                                    if (bgColor != null) showPreferencesButton.borderColor = bgColor
                                    bgColor = closeButton.textButton.resolvedTextColor()
                                    if (!bgColor.isNullOrEmpty()) closeButton.textButton.borderColor = bgColor
                                    bgColor = vendorListButton.textColor
                                    if (bgColor != null) with(vendorListButton){
                                        borderColor = bgColor
                                    }

                                }
                            }
                        }

                        // Read only in the non-compact layout; getString is safe here because has
                        // was checked first, though a non-string value is converted to its string
                        // form.
                        if (generalParent.has("additionalDescriptionPlacement")) {
                            with(bannerUIProperty) {
                                additionalDescriptionPlacement = generalParent.getString("additionalDescriptionPlacement")
                            }
                        }
                    }
                }
                // The logo is marked shown only for a non-empty url; a logo object without url
                // keeps the default url and show values.
                if (uiData.has("logo")) {
                    val logoProperty = LogoProperty()
                    val logoObject = uiData.getJSONObject("logo")

                    if (logoObject.has("url")) {
                        val url = logoObject.getString("url")
                        if (!CommonUtils.isNullOrEmpty(url)) {
                            logoProperty.show = "true"
                        }
                        logoProperty.url = url
                    }
                    bannerUIProperty.logo = logoProperty
                }

                // Each summary entry is parsed on its own with the theme mode; an entry that
                // exists but is not a JSON object makes getJSONObject throw.
                val summaryObject = uiData.optJSONObject("summary")
                if (summaryObject != null) {
                    if (summaryObject.has("title")) {
                        val titleButtonProperty = ButtonUiPropertyParser.parseTextProperty(summaryObject.getJSONObject("title"), themeMode)
                        bannerUIProperty.title = titleButtonProperty
                    }

                    if (summaryObject.has("description")) {
                        val descProperty = ButtonUiPropertyParser.parseTextProperty(summaryObject.getJSONObject("description"), themeMode)
                        bannerUIProperty.description = descProperty
                    }

                    if (summaryObject.has("dpdTitle")) {
                        val dpdTitleProperty = ButtonUiPropertyParser.parseTextProperty(summaryObject.getJSONObject("dpdTitle"), themeMode)
                        bannerUIProperty.dpdTitle = dpdTitleProperty
                    }

                    if (summaryObject.has("dpdDescription")) {
                        val dpdDescProperty = ButtonUiPropertyParser.parseTextProperty(summaryObject.getJSONObject("dpdDescription"), themeMode)
                        bannerUIProperty.dpdDescription = dpdDescProperty
                    }

                    if (summaryObject.has("additionalDescription")) {
                        val additionalDescriptionProperty = ButtonUiPropertyParser.parseTextProperty(summaryObject.getJSONObject("additionalDescription"), themeMode)
                        bannerUIProperty.additionalDescription = additionalDescriptionProperty
                    }
                }

                if (uiData.has("links")) {
                    val linksObject = uiData.getJSONObject("links")


                    if (linksObject.has("policyLink")) {
                        val policyLinkObject = linksObject.getJSONObject("policyLink")
                        val policyLinkProperty = LinkProperty()

                        if (policyLinkObject.has("url")) {
                            val policyUrl = policyLinkObject.getString("url")
                            policyLinkProperty.url = policyUrl
                        }
                        // Without a show key the policy link is shown; with one, the Boolean is
                        // stored as the string "true" or "false".
                        if (policyLinkObject.has("show")){
                            val policyShow = policyLinkObject.getBoolean("show")
                            policyLinkProperty.show = policyShow.toString()
                        }else policyLinkProperty.show = "true"

                        val textProperty = ButtonUiPropertyParser.parseLinkTextProperty(policyLinkObject, themeMode,true, null)
                        policyLinkProperty.linkTextProperty = textProperty
                        policyLinkProperty.linkVoiceOverText  = policyLinkObject.optString("linkVoiceOverText")
                        bannerUIProperty.policyLink = policyLinkProperty
                        // The links section is parsed after the buttons, so the policy alignment
                        // lands on the vendor list link built from buttons.vendorList, or on the
                        // default link when there is none; a null alignment leaves it unchanged.
                        val policyTextAlignment = textProperty.textAlignment
                        policyTextAlignment?.let { bannerUIProperty.vendorListLink.linkTextProperty.textAlignment = it }

                    }
                }
            }
        }else return null

        return bannerUIProperty
    }

    /**
     * Builds the purpose list config only when pcUIData has a general block; otherwise it returns
     * a default CmpUiConfig. Here the search bar comes from pcUIData itself rather than from
     * vendor list data.
     */
    fun parsePurposeListProperty(pcData: JSONObject): CmpUiConfig {
        val cmpUiConfig = CmpUiConfig()
        val pcUIData = pcData.optJSONObject("pcUIData")
        val preferenceCenterDataMapper = PreferenceCenterDataMapper(themeMode, context )

        // PC properties
        val pcProperties = PcProperty()
        
        if (pcUIData != null && pcUIData.has("general") ) {
            val generalParent = pcUIData.getJSONObject("general")
            cmpUiConfig.backgroundColor = ColorParser.getColorForMode(
                generalParent.optString("backgroundColor"),
                themeMode,
                generalParent.optString("backgroundColorDark")
            )
            cmpUiConfig.lineBreakColor = ColorParser.getColorForMode(
                generalParent.optString("lineBreakColor"),
                themeMode,
                generalParent.optString("lineBreakColorDark")
            )
            cmpUiConfig.filterSdkListTitle = generalParent.optString("filterSDKListTitle")
            cmpUiConfig.filterAriaLabels.filterAriaLabel = generalParent.optString("filterAriaLabel")
            val searchBarParent = pcUIData.optJSONObject("searchBar")
            if (searchBarParent != null) {
                cmpUiConfig.searchBarProperty = parseSearchBarProperty(searchBarParent, themeMode)
                cmpUiConfig.searchBarProperty.noResultsFoundText = searchBarParent.optString("searchNoResultsFoundText")
            }
            var parentLwTextColor = ""

            // Once general exists, purposeTree and its styling are required; a missing one throws
            // JSONException from getJSONObject.
            val itemParent = pcUIData.getJSONObject("purposeTree")
            val stylingParent = if (itemParent != null) itemParent.getJSONObject("styling") else null
            if (stylingParent != null && stylingParent.has("itemTitle")) {
                val textParent = stylingParent.getJSONObject("itemTitle")


                // Item title parsing is delegated to PreferenceCenterDataMapper, and its text
                // color becomes the shared color for every text property built below.
                pcProperties.itemTitle = preferenceCenterDataMapper.parseItemTitle(textParent)
                parentLwTextColor = pcProperties.itemTitle.textColor.toString()

                // headerTitle and its text key are required whenever itemTitle exists;
                // getJSONObject and getString throw if either is missing.
                val headerTitleBtnObj = stylingParent.getJSONObject("headerTitle")
                val pcHeaderTv = TextProperty()
                if (headerTitleBtnObj != null) {
                    preferenceCenterDataMapper.applyTextStyle(headerTitleBtnObj, pcHeaderTv)
                }
                if (headerTitleBtnObj != null) {
                    val headerTitleText = headerTitleBtnObj.getString("text")
                    if (headerTitleText != null) {
                        pcHeaderTv.text = headerTitleText
                    }
                }



                // The header title keeps the headerTitle text and style read above.
                cmpUiConfig.headerTitleProperty = pcHeaderTv
                // Same allow-all label as in parsePcUiProperty: the item title color and size,
                // shown only when the text is non-empty.
                val allowAllConsentText = generalParent.optString("allowAllConsentText")
                val consentButtonProperty = createConsentButtonProperty(pcProperties, parentLwTextColor, allowAllConsentText)
                cmpUiConfig.allowAllConsentTextProperty = consentButtonProperty
            }
            if (stylingParent != null && stylingParent.has("itemDetailsLinks")) {
                val linkParent =
                    if (stylingParent != null) stylingParent.getJSONObject("itemDetailsLinks") else null
                // The SDK list label is read only when styling has itemDetailsLinks; otherwise
                // sdkListText keeps its default.
                cmpUiConfig.sdkListText = linkParent?.optString("sdkListText")

            }
            if (stylingParent != null && stylingParent.has("itemDetailsConsentCheckboxInfo")) {
                val consentCheckboxObj =
                    if (stylingParent != null) stylingParent.getJSONObject("itemDetailsConsentCheckboxInfo") else null
                // All three checkbox texts come from one object and each becomes "" when its key
                // is missing.
                cmpUiConfig.interactionChoiceText = consentCheckboxObj?.optString("interactionChoiceText")
                cmpUiConfig.activeText = consentCheckboxObj?.optString("activeText")
                cmpUiConfig.inActiveText = consentCheckboxObj?.optString("inActiveText")

            }
            //Filter
            val filer = pcUIData.optJSONObject("filter")
            if (filer != null) {
                // Filter colors and filter aria labels are read only when a filter object exists;
                // otherwise they keep their defaults.
                cmpUiConfig.filterOnColor = ColorParser.getColorForMode(
                    filer.optString("onColor"),
                    themeMode,
                    filer.optString("onColorDark")
                )
                cmpUiConfig.filterOffColor = ColorParser.getColorForMode(
                    filer.optString("color"),
                    themeMode,
                    filer.optString("colorDark")
                )
                cmpUiConfig.filterAriaLabels.filterSelectedAriaLabel = filer.optString("filterSelectedAriaLabel")
                cmpUiConfig.filterAriaLabels.filterUnSelectedAriaLabel = filer.optString("filterUnSelectedAriaLabel")
            }

            val buttons = pcUIData.optJSONObject("buttons")
            // Unlike parsePcUiProperty, buttons are read here even without a filter, and only the
            // filter apply and close properties are taken from the save button.
            if (buttons != null) {
                if (buttons.has("savePreferencesButton")) {
                    val saveButton  = JSONObject(buttons.getJSONObject("savePreferencesButton").toString())
                    // When filer is null, put("text", null) removes "text" from saveButton.
                    // createTextPropertyFromJson then sees no "text" key and leaves text unset.
                    // saveButton is a copy, so the caller's pcData stays as it is.
                    saveButton.put("text", if (filer != null) filer.optString("filterApplyText") else null)
                    cmpUiConfig.filterApplyButton = ButtonUiPropertyParser.parseButtonProperty(saveButton, themeMode)
                    saveButton.put("text", if (filer != null) filer.optString("filterCloseText") else null)
                    cmpUiConfig.filterCloseTextProperty = createTextPropertyFromJson(pcProperties, parentLwTextColor, saveButton)
                }
                // The back button is parsed only when its object has at least one key; an empty
                // object keeps the default back button.
                if (buttons.has("backButton") && !JsonUtils.isEmptyObject(buttons.getJSONObject("backButton"))) {
                    val backButton = buttons.getJSONObject("backButton")
                    cmpUiConfig.backButtonProperty = preferenceCenterDataMapper.parseBackButton(backButton)
                }
            }
            // parentLwTextColor is "" when styling had no itemTitle, so all four values then carry
            // an empty color.
            cmpUiConfig.itemTitleTextColor = parentLwTextColor
            cmpUiConfig.filterItemTextColor = parentLwTextColor
            cmpUiConfig.itemTitleTextProperty = createTextProperty(pcProperties ,parentLwTextColor)
            cmpUiConfig.detailTitleTextProperty = createTextProperty(pcProperties,parentLwTextColor)
        }
        return cmpUiConfig
    }

    /**
     * Builds the allow-all label: the given color, the item title font size when set, and show
     * "true" with the text only for non-empty text, otherwise show and text keep their defaults.
     */
    private fun createConsentButtonProperty(
        pcProperty: PcProperty,
        color: String,
        allowAllConsentText: String?,
    ) = TextProperty().apply {
        textColor = color
        // A new FontProperty is created, so only the size is copied and the item title's own font
        // property is never shared or changed.
        fontProperty = FontProperty().apply {
            pcProperty.itemTitle.fontProperty.fontSize?.let { fontSize = it }
        }
        if (!CommonUtils.isNullOrEmpty(allowAllConsentText)) {
            show = "true"
            text = allowAllConsentText
        }
    }

    /**
     * Same color and font size rule as the consent label, with no text; each call returns a new
     * instance.
     */
    private fun createTextProperty(
        pcProperty: PcProperty,
        color: String,
    ) = TextProperty().apply {
        textColor = color
        fontProperty = FontProperty().apply {
            pcProperty.itemTitle.fontProperty.fontSize?.let { fontSize = it }
        }
    }

    /**
     * Sets the text only when the JSON has a text key; for example, {"text":"Close"} gives
     * "Close", while a copy whose text was removed by put with null leaves the default text.
     */
    private fun createTextPropertyFromJson(
        pcProperty: PcProperty,
        color: String,
        json: JSONObject,
    ) = TextProperty().apply {
        textColor = color
        fontProperty = FontProperty().apply {
            pcProperty.itemTitle.fontProperty.fontSize?.let { fontSize = it }
        }
        if (json.has("text")) {
            text =json.optString("text","")
        }
    }
}

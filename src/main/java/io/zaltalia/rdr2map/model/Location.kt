/*
 * Holds one map location decoded by Moshi from snake_case JSON keys, plus two runtime-only fields
 * that serialization skips because they are transient. applyCategoryStyle turns the location into
 * Google Maps MarkerOptions. It sets the title, snippet and position, then picks one of three
 * rendering paths by category: a tinted IconGenerator badge, a TextBitmapBuilder text label, or a
 * cached category icon. The result is stored in markerOptions. Until that method has run,
 * markerOptions is null, so it must be called with the location's category before markerOptions is
 * read.
 */
package io.zaltalia.rdr2map.model

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import androidx.core.graphics.ColorUtils
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.utils.CategoryIconCache
import io.zaltalia.rdr2map.utils.TextBitmapBuilder
import java.util.Locale
import com.aungkyawpaing.geoshi.model.Feature
import com.google.maps.android.ui.IconGenerator

/**
 * Describes a map location with latitude and longitude
 */
@JsonClass(generateAdapter = true)
data class Location(
    @Json(name = "id") val id: Int,
    @Json(name = "category_id") val categoryId: Int,
    @Json(name = "region_id") val regionId: Int?,
    @Json(name = "map_id") val mapId: Int,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "latitude") val latitude: Double,
    @Json(name = "longitude") val longitude: Double,
    @Json(name = "media") val media: List<MediaItem>,
    @Json(name = "tags") val tags: Set<Int>,
    @Json(name = "features") val features: List<Feature>?
) {

    @Transient
    var markerOptions: MarkerOptions? = null

    /**
     * Only ever switched on by applyCategoryStyle; a later call with a different category does not
     * clear it.
     */
    @Transient
    var highlighted: Boolean = false

    /**
     * Each call builds fresh MarkerOptions and replaces the stored ones. The first when branch is
     * tested before displayType, so those category ids always get a badge even when their category
     * is of the text type.
     */
    fun applyCategoryStyle(category: Category) {
        if (category.groupId == 214) {
            highlighted = true
        }

        val options = MarkerOptions()
            .title(title)
            .snippet(description)
            .position(LatLng(latitude, longitude))

        //region handcrafted styles
        when {
            ((categoryId == 954)||(categoryId == 978)) -> {
                // The badge background is the clothing badge color with alpha set to 150 of 255,
                // about 59 percent opaque; zIndex 99 draws it above markers left at the default 0.
                val resources = App.instance.resources
                val label = IconGenerator(App.instance).apply {
                    setColor(
                        ColorUtils.setAlphaComponent(resources.getColor(R.color.clothingRdoBadgeColor), 150)
                    )
                    setTextAppearance(R.style.BadgeTextAppearance)
                }
                val icon = BitmapDescriptorFactory.fromBitmap(label.makeIcon(options.title))
                options.icon(icon)
                options.zIndex(99f)
            }
            category.displayType == "text" -> {
                val label = TextBitmapBuilder(App.instance)
                if(categoryId == 952) {
                    label.setTextColor(R.color.digBadgeTextColor)
                } else {
                    label.setTextColor(R.color.textBadgeTextColor)
                }
                label.setFont(App.instance)
                // Only the badge text is upper-cased; the marker title stays unchanged
                val labelText = if(categoryId == 3584 || categoryId == 4154 || categoryId == 8989 ) {
                    // title is a non-null String, so the !! cannot fail; Locale.ROOT keeps the
                    // upper-casing independent of the device language.
                    options.title!!.uppercase(Locale.ROOT)
                } else {
                    options.title
                }
                val icon = BitmapDescriptorFactory.fromBitmap(label.build(labelText))
                options.icon(icon)
                // The listed text categories are raised to zIndex 99; every other text label stays
                // at 0.
                options.zIndex(if(categoryId == 1896 || categoryId == 2200 || categoryId == 4634 || categoryId == 5741 || categoryId == 10723) 99f else 0f)
            }
            else -> {
                options.icon(CategoryIconCache.getCategoryIcon(category))
                // For these six groups the anchor (0.5, 0.5) centres the icon on the position,
                // instead of the default bottom-centre point.
                if(category.groupId == 800) {
                    options.anchor(0.5f, 0.5f)
                }
                if(category.groupId == 804) {
                    options.anchor(0.5f, 0.5f)
                }
                if(category.groupId == 806) {
                    options.anchor(0.5f, 0.5f)
                }
                if(category.groupId == 807) {
                    options.anchor(0.5f, 0.5f)
                }
                if(category.groupId == 798) {
                    options.anchor(0.5f, 0.5f)
                }
                if(category.groupId == 1590) {
                    options.anchor(0.5f, 0.5f)
                }
            }
        }
        //endregion

        markerOptions = options
    }
}

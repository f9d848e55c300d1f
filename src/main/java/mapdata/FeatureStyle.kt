package mapdata

/**
 * Colours of a location's shapes (circles, polygons, lines), as strings Color.parseColor reads.
 * A location takes the style of its first tag, else of its category, else the default.
 */
class FeatureStyle(val fillColor: String, val strokeColor: String) {

    companion object {
        // No tag or category has a style of its own in this app's data, so every shape takes the
        // default: the app's primary colour, its fill at 30% opacity.
        private val tagStyles = emptyMap<Int, FeatureStyle>()
        private val categoryStyles = emptyMap<Int, FeatureStyle>()
        private val default = FeatureStyle(fillColor = "#4DB71C1C", strokeColor = "#B71C1C")

        /**
         * Empty maps, so every lookup by tag or category misses and falls back to defaultStyle.
         */
        fun byTag(): Map<Int, FeatureStyle> = tagStyles

        fun byCategory(): Map<Int, FeatureStyle> = categoryStyles

        /**
         * Returns the same instance on every call.
         */
        fun defaultStyle(): FeatureStyle = default
    }
}

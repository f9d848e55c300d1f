package io.zaltalia.rdr2map.ui.adapter

import io.zaltalia.rdr2map.model.Location

/**
 * Orders locations by title, using compareValues so null sorts first.
 */
class LocationTitleComparator : Comparator<Location> {

    /**
     * Titles compare in their natural order; two null titles are equal.
     */
    override fun compare(a: Location, b: Location): Int = compareValues(a.title, b.title)

}

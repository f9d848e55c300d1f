/*
 * Compares two categories by their title using compareValues, so the order follows the title's
 * natural ordering.
 */
package io.zaltalia.rdr2map.ui.adapter

import io.zaltalia.rdr2map.model.Category

import java.util.Comparator

/**
 * Orders categories by title.
 */
class CategoryNameComparator : Comparator<Category> {
    override fun compare(o1: Category, o2: Category): Int =
        compareValues(o1.title, o2.title)
}

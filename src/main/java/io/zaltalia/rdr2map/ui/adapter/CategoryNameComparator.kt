package io.zaltalia.rdr2map.ui.adapter

import io.zaltalia.rdr2map.model.Category

import java.util.Comparator

/**
 * Every element must be a Category; anything else throws ClassCastException.
 */
class CategoryNameComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as Category).title, (o2 as Category).title)
}

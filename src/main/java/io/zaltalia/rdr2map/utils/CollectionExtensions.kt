package io.zaltalia.rdr2map.utils

/**
 * Add an element to the list or replace the existing element
 *
 * @param element the new item
 * @param comparator a function taking two items and comparing them for equality
 * @receiver the list
 */
fun <T> MutableList<T>.addOrReplace(element: T, comparator: (T, T) -> Boolean) {
    // Only the first match is replaced; later duplicates stay in the list.
    val index = indexOfFirst { comparator(it, element) }
    if (index >= 0) {
        this[index] = element
    } else {
        add(element)
    }
}

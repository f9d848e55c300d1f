/*
 * Abstract source of a value of type T: load produces it, while getValue may return null.
 */
package io.zaltalia.rdr2map.utils

abstract class Provider<T> {
    abstract fun load(): T
    abstract fun getValue(): T?
}

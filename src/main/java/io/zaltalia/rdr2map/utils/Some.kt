/*
 * A Provider that holds one non-null value, with equality and hash based on that value, so two
 * Some instances holding equal values compare equal.
 */
package io.zaltalia.rdr2map.utils

/**
 * Holds a fixed value; load() and getValue() both return it.
 */
class Some<T : Any>(private val value: T): Provider<T>() {
    override fun load(): T { return value }

    override fun getValue(): T? = value

    /**
     * Called with no argument, this returns a new instance holding the same value.
     */
    fun copyWith(value: T = this.value) = Some(value)
    fun peek() = value

    override fun toString(): String { return "Some($value)" }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is Some<*> && value == other.value)
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}

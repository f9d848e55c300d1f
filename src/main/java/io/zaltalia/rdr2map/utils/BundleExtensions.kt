/*
 * Copies a map into a new Bundle, keeping only String, Int and Boolean values and skipping nulls
 * and every other type.
 */
package io.zaltalia.rdr2map.utils

import android.os.Bundle

fun Map<String, Any?>.mapToBundle(): Bundle {
    val map = this
    return Bundle().apply {
        map.forEach { key, value ->
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
            }
        }
    }
}

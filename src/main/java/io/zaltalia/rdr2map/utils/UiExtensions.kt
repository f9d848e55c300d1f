/*
 * Android helpers for iterating a SparseArray by index, converting between dp and px, and showing
 * a toast.
 */
package io.zaltalia.rdr2map.utils

import android.content.Context
import android.content.res.Resources
import android.util.SparseArray
import android.widget.Toast

fun <T> SparseArray<T>.forEachSparse(action: (key: Int, value: T) -> Unit) {
    for (i in 0 until size()) action(keyAt(i), valueAt(i))
}

/**
 * Uses the system display density, not a context's. toInt truncates, so 10 at density 2.625 gives
 * 26.25 and then 26.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Int.pxToDp(): Int = (this / Resources.getSystem().displayMetrics.density).toInt()

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

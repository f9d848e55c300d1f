package io.zaltalia.rdr2map.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.google.maps.android.ui.IconGenerator
import io.github.inflationx.calligraphy3.TypefaceUtils
import io.zaltalia.rdr2map.R

/**
 * Draws a text label, with no bubble behind it, into a bitmap for a map marker icon.
 */
class TextBitmapBuilder(context: Context) {

    private val textView = TextView(context)
    private val generator = IconGenerator(context).apply {
        setBackground(null)
        // The generator draws this TextView, so any style, colour or font set on it shows in every
        // later icon.
        setContentView(textView)
    }

    fun setTextStyle(@StyleRes style: Int) {
        textView.setTextAppearance(style)
    }

    fun setTextColor(@ColorRes color: Int) {
        textView.setTextColor(ContextCompat.getColor(textView.context, color))
    }

    /** The app's font (R.string.font_path in the assets); the default font stays if it is missing. */
    fun setFont(context: Context) {
        TypefaceUtils.load(context.assets, context.getString(R.string.font_path))?.let { textView.typeface = it }
    }

    fun build(text: String?): Bitmap {
        textView.text = text
        // Measures and draws the view on every call, so one builder can make many labels.
        return generator.makeIcon()
    }
}

/*
 * A renderer is made through builder(context) with an optional link callback, then used by
 * setRichText. render turns newlines into <br> tags so they survive HTML parsing. It then swaps
 * each URLSpan for a ClickableSpan with the same range and flags that hands the link to the
 * callback. Without a callback, a tap on a link does nothing.
 */
package richtext

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

/**
 * Renders the HTML of titles and descriptions; a tapped link goes to the onLinkClick callback
 * instead of opening a browser. Line breaks in the text are kept.
 */
class TextRenderer private constructor(
    val context: Context,
    private val linkClickListener: ((View, String) -> Unit)?
) {

    fun render(text: String): Spanned {
        // Html.fromHtml drops bare newlines, so they become <br> first; the builder copy makes the
        // parsed text mutable for the span swap.
        val spanned = SpannableStringBuilder(Html.fromHtml(text.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY))
        // The span array is taken once before the loop, so removing spans inside it does not
        // change what is visited.
        for (urlSpan in spanned.getSpans(0, spanned.length, URLSpan::class.java)) {
            val link = urlSpan.url
            spanned.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    linkClickListener?.invoke(widget, link)
                }
            }, spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), spanned.getSpanFlags(urlSpan))
            spanned.removeSpan(urlSpan)
        }
        return spanned
    }

    class Builder(private val context: Context) {
        private var linkClickListener: ((View, String) -> Unit)? = null

        fun onLinkClick(listener: (View, String) -> Unit): Builder {
            linkClickListener = listener
            return this
        }

        fun build(): TextRenderer = TextRenderer(context, linkClickListener)
    }

    companion object {
        fun builder(context: Context): Builder = Builder(context)
    }
}

/**
 * Shows the rendered text with tappable links.
 */
fun TextView.setRichText(renderer: TextRenderer, text: String) {
    this.text = renderer.render(text)
    // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
    movementMethod = LinkMovementMethod.getInstance()
}

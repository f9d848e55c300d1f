/*
 * Inflates its layout into itself and binds the two icons and the input. Icon taps go to a
 * MenuListener and searches go to a SearchListener; both are set later and both are optional. A
 * search starts from the keyboard's search action with a non-blank, trimmed query. It hides the
 * keyboard, drops focus and marks the box as searching. Emptying the field while searching ends
 * that search, so onSearchClosed fires once per search.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import butterknife.BindView
import butterknife.ButterKnife
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.utils.SearchListener
import io.zaltalia.rdr2map.utils.hideKeyboard

/**
 * The search field over the map, between the two menu buttons that open the drawers.
 */
class SearchBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface MenuListener {
        fun onLeftMenuClick()
        fun onRightMenuClick()
    }

    @BindView(R.id.search_box_left_icon) lateinit var leftIcon: ImageView
    @BindView(R.id.search_box_right_icon) lateinit var rightIcon: ImageView
    @BindView(R.id.search_box_input) lateinit var searchInput: EditText

    /**
     * Null until setMenuListener is called; taps before then do nothing.
     */
    private var menuListener: MenuListener? = null
    private var searchListener: SearchListener? = null

    /** A search was made and not yet closed. */
    private var isSearching = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_search_box, this, true)
        // Binding must follow the inflate, since the bound views come from that layout, and the
        // listeners below need them bound.
        ButterKnife.bind(this)

        leftIcon.setOnClickListener { menuListener?.onLeftMenuClick() }
        rightIcon.setOnClickListener { menuListener?.onRightMenuClick() }

        // The keyboard's search action runs the search; a blank query is ignored
        searchInput.setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && textView.text.isNotBlank()) {
                search(textView.text.toString().trim())
                // Returning true consumes the action, so the editor does not handle it as well.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Clearing the field closes the search
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(text: Editable?) {
                // Example: search "camp", then delete the text, and isSearching turns false and
                // onSearchClosed fires. Clearing a field that was never searched, or clearing it
                // again, fires nothing.
                if (text.isNullOrEmpty() && isSearching) {
                    isSearching = false
                    searchListener?.onSearchClosed()
                }
            }
        })
    }

    fun setMenuListener(listener: MenuListener) {
        menuListener = listener
    }

    fun setSearchListener(listener: SearchListener) {
        searchListener = listener
    }

    /**
     * isSearching is set before notifying, so the next emptying of the field reports the close.
     */
    private fun search(query: String) {
        hideKeyboard(searchInput)
        searchInput.clearFocus()

        isSearching = true
        searchListener?.onSearch(query)
    }
}

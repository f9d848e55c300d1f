package io.zaltalia.rdr2map.utils

interface SearchListener {
    /**
     * From SearchBox, the query is always trimmed and not blank.
     */
    fun onSearch(query: String)

    /** The search was cleared, so whatever it changed on the map can be undone. */
    fun onSearchClosed()
}

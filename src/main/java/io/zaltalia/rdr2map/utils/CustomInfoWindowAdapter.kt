package io.zaltalia.rdr2map.utils

import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import io.zaltalia.rdr2map.App

/**
 * The info window over a tapped marker shows its title only; the details open in the info panel.
 */
class CustomInfoWindowAdapter : GoogleMap.InfoWindowAdapter {

    private var titleView: TextView? = null

    /**
     * Null keeps the default window frame; only its contents come from getInfoContents.
     */
    override fun getInfoWindow(marker: Marker): View? = null

    override fun getInfoContents(marker: Marker): View {
        // One TextView, built on the application context, is reused for every marker until reset.
        val view = titleView ?: TextView(App.instance).also { titleView = it }
        view.text = marker.title
        return view
    }

    /** Drops the view, so the next window is built anew. */
    fun reset() {
        titleView = null
    }
}

/*
 * Supplies map tiles by filling a URL pattern with the tile coordinates and downloading the bytes
 * into a 256×256 Tile. Requests outside the per-zoom bounds get either NO_TILE or a fallback tile,
 * depending on the constructor flag. The fallback is fetched once from tile (0, 0) at zoom 7 and
 * then reused. A failed download returns null.
 */
package io.zaltalia.rdr2map.utils

import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import io.zaltalia.rdr2map.model.ZoomTileBounds
import okio.buffer
import okio.source
import java.io.IOException
import java.net.URL

class UrlTileProvider(
    private val urlPattern: String,
    private val zoomBounds: Map<Int, ZoomTileBounds>?,
    private val useFallbackTile: Boolean = false
) : TileProvider {
    private val tileWidth = 256
    private val tileHeight = 256
    private var cachedFallbackTile: Tile? = null

    fun buildUrl(x: Int, y: Int, zoom: Int): URL {
        // With the pattern "…/{z}/{x}/{y}.png", x=3, y=5 and zoom=4 give "…/4/3/5.png".
        val urlString = urlPattern
            .replace("{z}", zoom.toString())
            .replace("{y}", y.toString())
            .replace("{x}", x.toString())
        return URL(urlString)
    }

    fun isInBounds(x: Int, y: Int, zoom: Int): Boolean {
        // A null bounds map means no limits. A zoom level that has no entry is treated as out of
        // bounds. The ranges are inclusive at both ends.
        if (zoomBounds == null) return true
        val bounds = zoomBounds[zoom] ?: return false
        return x >= bounds.x.min && x <= bounds.x.max
                && y >= bounds.y.min && y <= bounds.y.max
    }

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        if (!isInBounds(x, y, zoom)) {
            return if (useFallbackTile) {
                if (cachedFallbackTile == null) {
                    // This is stored only when the fetch succeeds. A null result leaves the cache
                    // empty, so the fetch is tried again on the next out-of-bounds request.
                    cachedFallbackTile = getTile(0, 0, 7)
                }
                cachedFallbackTile
            } else {
                TileProvider.NO_TILE
            }
        }

        val url = buildUrl(x, y, zoom)

        return try {
            val stream = url.openStream()
            // use closes the buffered source, which also closes the URL stream.
            val source = stream.source().buffer().use { it.readByteArray() }
            Tile(tileWidth, tileHeight, source)
        } catch (ioe: IOException) {
            null
        }

    }
}

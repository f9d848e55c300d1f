/*
 * Serves one map tile for every requested coordinate and zoom: a 256 by 256 PNG filled with the
 * mapMountain colour, built once when the provider is constructed.
 */
package io.zaltalia.rdr2map.utils

import android.graphics.Bitmap
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import java.io.ByteArrayOutputStream

class BlankTileProvider : TileProvider {
  override fun getTile(x: Int, y: Int, zoom: Int): Tile {
    return tile
  }

  private val tile: Tile

  init {
    val bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
    // Needs App.instance to be set before any provider is created.
    bitmap.eraseColor(App.instance.resources.getColor(R.color.mapMountain))
    val stream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
    val tileImage = stream.toByteArray()
    tile = Tile(256, 256, tileImage)
  }
}

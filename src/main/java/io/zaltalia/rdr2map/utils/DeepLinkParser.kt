/*
 * Turns an incoming URI into a DeepLink variant by matching its prefix against the game domain and
 * the map base URLs held in the app store state. A game-domain link resolves to a map, trying the
 * current map first. It then becomes a location link, a region link or a whole-map link, with
 * locationIds taking priority over regions, and links for another map carry that map's id. All
 * other links become NwdbLink or UnknownDeepLink, and any thrown error gives null.
 */
package io.zaltalia.rdr2map.utils

import android.net.Uri
import app.store.AppStore
import app.store.ConfigSelectors
import timber.log.Timber

class DeepLinkParser {
  fun parse(uri: Uri): DeepLink? {
    return try {
      val url = uri.toString()
      val state = AppStore.store.state
      // Links outside the game's domain never match a map and fall through to the other
      // branches.
      if (url.startsWith(state.configState.gameData.domain)) {
        val currentMap = ConfigSelectors.getCurrentMap(state)

        val map = if (url.startsWith(currentMap.baseUrl)) {
          currentMap
        } else {
          state.configState.maps.firstOrNull { url.startsWith(it.baseUrl) }
        }

        if (map == null) {
          Timber.e("Couldn't find map for deep link: $url")
          return null
        }

        val locationIds = uri.getQueryParameter("locationIds")
        val regionIds = uri.getQueryParameter("regions")

        when {
          locationIds != null -> {
            // Only the first id is used, yet every id must parse: "12,abc" throws
            // NumberFormatException, which the catch turns into null.
            val ids = locationIds.split(",").map { it.toInt() }
            val id = ids.firstOrNull() ?: return null

            if (currentMap === map) {
              LocationDeepLink(id)
            } else {
              OtherMapLocationDeepLink(id, map.id)
            }
          }

          regionIds != null -> {
            val ids = regionIds.split(",").map { it.toInt() }
            val id = ids.firstOrNull() ?: return null

            if (currentMap === map) {
              RegionDeepLink(id)
            } else {
              OtherMapRegionDeepLink(id, map.id)
            }
          }

          else -> MapDeepLink(map.id)
        }
      } else if (url.startsWith("https://nwdb")) {
        NwdbLink(uri)
      } else {
        UnknownDeepLink(uri)
      }
    } catch (e: Throwable) {
      Timber.e(e)
      return null
    }
  }
}

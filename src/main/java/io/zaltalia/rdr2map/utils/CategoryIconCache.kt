package io.zaltalia.rdr2map.utils

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import io.zaltalia.rdr2map.domain.LoadGameAssetsUseCase
import config.FeatureFlags
import io.zaltalia.rdr2map.model.Category

class CategoryIconCache {
  companion object {
    var descriptorMap: MutableMap<Int, BitmapDescriptor> = mutableMapOf()

    /**
     * The path source follows the feature flag at each call: the downloaded icon file, or the
     * icon on the CDN of the cached game data.
     */
    fun getCategoryIconPath(category: Category): String =
        if (FeatureFlags.instance.localIcons) {
          LoadGameAssetsUseCase.getIconFile(category).absolutePath
        } else {
           FeatureFlags.instance.cachedGameData!!.let { "${it.remoteGameConfig.cdnUrl}/images/games/${it.id}/icons/${category.icon}.png" }
        }

    /**
     * The descriptor is always built from the local file, regardless of the localIcons flag, and
     * is cached per category id until descriptorMap is replaced.
     */
    fun getCategoryIcon(category: Category): BitmapDescriptor? {
      return if (!descriptorMap.containsKey(category.id)) {
        val bitmap = BitmapDescriptorFactory.fromPath(LoadGameAssetsUseCase.getIconFile(category).absolutePath)
        descriptorMap[category.id] = bitmap
        bitmap
      } else {
        descriptorMap[category.id]
      }
    }
  }
}

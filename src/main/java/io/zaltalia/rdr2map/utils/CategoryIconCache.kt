package io.zaltalia.rdr2map.utils

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import icons.CategoryIconPaths
import flags.FeatureFlags
import io.zaltalia.rdr2map.model.Category

class CategoryIconCache {
  companion object {
    var descriptorMap: MutableMap<Int, BitmapDescriptor>
      get() = descriptors
      set(descriptorMap) {
        descriptors = descriptorMap
      }

    private var descriptors: MutableMap<Int, BitmapDescriptor> = mutableMapOf()

    /**
     * The path source follows the feature flag at each call.
     */
    fun getCategoryIconPath(category: Category): String =
        if (FeatureFlags.current().localIcons) {
          CategoryIconPaths.instance.localIconFile(category).absolutePath
        } else {
           CategoryIconPaths.instance.remoteIconPath(category)
        }

    /**
     * The descriptor is always built from the local file, regardless of the localIcons flag, and
     * is cached per category id until descriptorMap is replaced.
     */
    fun getCategoryIcon(category: Category): BitmapDescriptor? {
      return if (!descriptorMap.containsKey(category.categoryId)) {
        val bitmap = BitmapDescriptorFactory.fromPath(CategoryIconPaths.instance.localIconFile(category).absolutePath)
        descriptorMap[category.categoryId] = bitmap
        bitmap
      } else {
        descriptorMap[category.categoryId]
      }
    }
  }
}

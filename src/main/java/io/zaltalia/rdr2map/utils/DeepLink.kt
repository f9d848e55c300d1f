package io.zaltalia.rdr2map.utils

import android.net.Uri
import java.io.Serializable

/**
 * Serializable so a deep link can be carried in an Intent extra or a Bundle.
 */
sealed class DeepLink : Serializable

/** A location on the map being shown. */
class LocationDeepLink(val locationId: Int) : DeepLink()

/** A region on the map being shown. */
class RegionDeepLink(val regionId: Int) : DeepLink()

/** Another map as a whole. */
class MapDeepLink(val mapId: Int) : DeepLink()

class OtherMapLocationDeepLink(val locationId: Int, val mapId: Int) : DeepLink()

class OtherMapRegionDeepLink(val regionId: Int, val mapId: Int) : DeepLink()

/** A database link, shown in a web view. */
class NwdbLink(val uri: Uri) : DeepLink()

class UnknownDeepLink(val uri: Uri) : DeepLink()

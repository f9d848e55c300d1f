package io.zaltalia.rdr2map.utils

import java.io.Serializable

/**
 * Serializable so a deep link can be carried in an Intent extra or a Bundle.
 */
sealed class DeepLink : Serializable

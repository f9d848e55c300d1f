/*
 * Converts RemoteGameConfig to and from a JSON object with the keys url, cdn_url, tiles_base_url,
 * presets_enabled and marker_sprite_url. fromJson gathers each value into a nullable local,
 * accepting the keys in any order, and then builds the result. presets_enabled may be absent, so
 * its presence is tracked in a bit mask. The mask decides whether fromJson calls the plain
 * constructor or Kotlin's default-argument constructor, which is cached in constructorRef after
 * the first reflective lookup.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteGameConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteGameConfig>() {
  /**
   * The positions here are the indices that selectName returns, so this order must match the when
   * branches in fromJson: 0 is url and 4 is marker_sprite_url.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "cdn_url",
      "tiles_base_url", "presets_enabled", "marker_sprite_url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "gameUrl")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "presetsEnabled")

  @Volatile
  private var constructorRef: Constructor<RemoteGameConfig>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("RemoteGameConfig").append(')')
  }

  override fun fromJson(reader: JsonReader): RemoteGameConfig {
    var gameUrl: String? = null
    var cdnUrl: String? = null
    var tilesBaseUrl: String? = null
    var presetsEnabled: Boolean? = false
    var markerSpriteUrl: String? = null
    // Every bit starts set, which marks each parameter as absent; only the presetsEnabled bit is
    // ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and keys not in options are skipped along
      // with their values.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> gameUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameUrl", "url",
            reader)
        1 -> cdnUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cdnUrl",
            "cdn_url", reader)
        2 -> tilesBaseUrl = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("tilesBaseUrl", "tiles_base_url", reader)
        3 -> {
          presetsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "presetsEnabled", "presets_enabled", reader)
          // Clears bit 3 (value 8), which belongs to the fourth constructor parameter: -1 and -9
          // gives -9.
          mask0 = mask0 and -9
        }
        4 -> markerSpriteUrl = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("markerSpriteUrl", "marker_sprite_url", reader)
      }
    }
    reader.endObject()
    // Example: input that has presets_enabled leaves mask0 at -9, so the plain constructor gets
    // the read value. Without that key mask0 stays -1, and the branch below yields presetsEnabled
    // true.
    if (mask0 == -9) {
      return RemoteGameConfig(
        gameUrl = gameUrl ?: throw Util.missingProperty("gameUrl", "url", reader),
        cdnUrl = cdnUrl ?: throw Util.missingProperty("cdnUrl", "cdn_url", reader),
        tilesBaseUrl = tilesBaseUrl ?: throw Util.missingProperty("tilesBaseUrl", "tiles_base_url",
            reader),
        presetsEnabled = presetsEnabled!!,
        markerSpriteUrl = markerSpriteUrl ?: throw Util.missingProperty("markerSpriteUrl",
            "marker_sprite_url", reader)
      )
    } else {
      // The default-argument constructor takes the five values plus the mask and a marker;
      // wherever a mask bit is set, it uses the declared default instead of the passed value.
      val localConstructor: Constructor<RemoteGameConfig> = this.constructorRef ?:
          RemoteGameConfig::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      return localConstructor.newInstance(
          gameUrl ?: throw Util.missingProperty("gameUrl", "url", reader),
          cdnUrl ?: throw Util.missingProperty("cdnUrl", "cdn_url", reader),
          tilesBaseUrl ?: throw Util.missingProperty("tilesBaseUrl", "tiles_base_url", reader),
          presetsEnabled,
          markerSpriteUrl ?: throw Util.missingProperty("markerSpriteUrl", "marker_sprite_url",
              reader),
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * presets_enabled is always written, so a round trip turns an absent key into an explicit value.
   */
  override fun toJson(writer: JsonWriter, config: RemoteGameConfig?) {
    if (config == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, config.gameUrl)
    writer.name("cdn_url")
    stringAdapter.toJson(writer, config.cdnUrl)
    writer.name("tiles_base_url")
    stringAdapter.toJson(writer, config.tilesBaseUrl)
    writer.name("presets_enabled")
    booleanAdapter.toJson(writer, config.presetsEnabled)
    writer.name("marker_sprite_url")
    stringAdapter.toJson(writer, config.markerSpriteUrl)
    writer.endObject()
  }
}

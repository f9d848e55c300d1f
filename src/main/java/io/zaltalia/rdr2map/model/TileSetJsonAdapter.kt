/*
 * Converts TileSet to and from JSON with Moshi, giving each field to a child adapter that is built
 * once in the constructor. fromJson reads keys in any order, matches them against a prebuilt
 * options table and skips unknown keys. It then checks the required fields and builds the object.
 * Because bounds has a default, a bitmask records whether its key appeared. If it did, the primary
 * constructor is called; if not, the synthetic defaults constructor is looked up by reflection
 * once and cached. toJson writes the fields back in a fixed order under their JSON names.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TileSetJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TileSet>() {
  /**
   * The position of each name here is the index selectName returns in fromJson, 0 for name through
   * 4 for bounds, so reordering this list requires changing the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "pattern", "min_zoom",
      "max_zoom", "bounds")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * One int adapter serves both min_zoom and max_zoom; the last argument only labels the property
   * in error messages.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "minZoom")

  /**
   * Map keys use the boxed Integer type because a generic Map cannot hold primitives, and JSON
   * object keys must be converted to Int.
   */
  private val nullableMapOfIntZoomTileBoundsAdapter:
      JsonAdapter<Map<Int, ZoomTileBounds>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      ZoomTileBounds::class.java), emptySet(), "bounds")

  /**
   * Cache for the defaults constructor, filled on first use; Volatile makes the write visible to
   * other threads, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TileSet>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("TileSet").append(')') }

  override fun fromJson(reader: JsonReader): TileSet {
    var name: String? = null
    var pattern: String? = null
    var minZoom: Int? = null
    var maxZoom: Int? = null
    var bounds: Map<Int, ZoomTileBounds>? = null
    // Bit i cleared means the parameter with a default at position i was supplied; only bit 4, for
    // bounds, is ever cleared here, so all other bits stay 1.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name must be consumed before its value so that the next hasNext call lands on the
          // following key.
          reader.skipValue()
        }
        0 -> {
          // unexpectedNull covers a key whose value is JSON null, as opposed to missingProperty
          // after the loop for a key that never appeared.
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                reader)
        }
        1 -> {
          pattern = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pattern",
                "pattern", reader)
        }
        2 -> {
          minZoom = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minZoom", "min_zoom",
                reader)
        }
        3 -> {
          maxZoom = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxZoom", "max_zoom",
                reader)
        }
        4 -> {
          bounds = nullableMapOfIntZoomTileBoundsAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null counts as
          // present and is kept instead of falling back to the default.
          mask0 = mask0 and (1 shl 4).inv()
        }
      }
    }
    reader.endObject()
    // 0xffffffef is -1 with bit 4 cleared, which means bounds was present and every argument is
    // known. An object with all five keys gives exactly this mask.
    if (mask0 == 0xffffffef.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TileSet(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          pattern = pattern ?: throw Util.missingProperty("pattern", "pattern", reader),
          minZoom = minZoom ?: throw Util.missingProperty("minZoom", "min_zoom", reader),
          maxZoom = maxZoom ?: throw Util.missingProperty("maxZoom", "max_zoom", reader),
          bounds = bounds
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TileSet> = this.constructorRef ?: TileSet::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passing mask0 (still -1 when bounds was absent) makes the synthetic constructor use the
      // default null for bounds, and the trailing null fills its marker parameter; missing
      // required fields still throw missingProperty.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          pattern ?: throw Util.missingProperty("pattern", "pattern", reader),
          minZoom ?: throw Util.missingProperty("minZoom", "min_zoom", reader),
          maxZoom ?: throw Util.missingProperty("maxZoom", "max_zoom", reader),
          bounds,
          mask0,
          null
      )
    }
  }

  /**
   * A null TileSet throws instead of being written as JSON null; callers that need null must use
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: TileSet?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("pattern")
    stringAdapter.toJson(writer, value.pattern)
    writer.name("min_zoom")
    intAdapter.toJson(writer, value.minZoom)
    writer.name("max_zoom")
    intAdapter.toJson(writer, value.maxZoom)
    writer.name("bounds")
    nullableMapOfIntZoomTileBoundsAdapter.toJson(writer, value.bounds)
    writer.endObject()
  }
}

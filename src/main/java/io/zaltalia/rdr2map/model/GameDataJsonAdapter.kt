/*
 * Converts GameData to and from a JSON object with the keys id, title, slug, maps, domain and
 * config, handing each value to a Moshi adapter fetched once from the Moshi instance given to the
 * constructor. Reading matches each key against a prebuilt options table and keeps each value in a
 * local nullable. GameData is built only after the closing brace, so key order in the input does
 * not matter. A JSON null in a known key, or a known key that never appears, stops reading with an
 * exception from Moshi's Util helpers. Writing always emits all six keys in the same order, with
 * the remoteGameConfig property stored under config.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [GameData].
 */
class GameDataJsonAdapter(moshi: Moshi) : JsonAdapter<GameData>() {
    /**
     * Positions in this list are the indices that selectName returns in fromJson (id is 0, config
     * is 5), so reordering it means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "slug", "maps", "domain", "config")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    /**
     * Shared by title, slug and domain, which are all plain strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    private val listOfMapDataAdapter: JsonAdapter<List<MapData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MapData::class.java), emptySet(), "maps")
    private val remoteGameConfigAdapter: JsonAdapter<RemoteGameConfig> =
        moshi.adapter(RemoteGameConfig::class.java, emptySet(), "remoteGameConfig")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("GameData").append(')')
    }

    /**
     * If a key repeats, its later value overwrites the earlier one, since each branch simply
     * reassigns its local.
     */
    override fun fromJson(reader: JsonReader): GameData {
        reader.beginObject()

        var id: Int? = null
        var title: String? = null
        var slug: String? = null
        var maps: List<MapData>? = null
        var domain: String? = null
        var remoteGameConfig: RemoteGameConfig? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader)
                    // A literal null is rejected right here with the key named, instead of
                    // surfacing later as a missing property.
                    id ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    title ?: throw Util.unexpectedNull("title", "title", reader)
                }
                2 -> {
                    slug = stringAdapter.fromJson(reader)
                    slug ?: throw Util.unexpectedNull("slug", "slug", reader)
                }
                3 -> {
                    maps = listOfMapDataAdapter.fromJson(reader)
                    maps ?: throw Util.unexpectedNull("maps", "maps", reader)
                }
                4 -> {
                    domain = stringAdapter.fromJson(reader)
                    domain ?: throw Util.unexpectedNull("domain", "domain", reader)
                }
                5 -> {
                    remoteGameConfig = remoteGameConfigAdapter.fromJson(reader)
                    remoteGameConfig ?: throw Util.unexpectedNull("remoteGameConfig", "config", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName consumes the unmatched key and skipValue consumes its whole value,
                    // nested objects and arrays included, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Every GameData field is non-null, so a key never seen in the input fails here; for
        // example, an object without config reports the property remoteGameConfig as missing.
        return GameData(
            id ?: throw Util.missingProperty("id", "id", reader),
            title ?: throw Util.missingProperty("title", "title", reader),
            slug ?: throw Util.missingProperty("slug", "slug", reader),
            maps ?: throw Util.missingProperty("maps", "maps", reader),
            domain ?: throw Util.missingProperty("domain", "domain", reader),
            remoteGameConfig ?: throw Util.missingProperty("remoteGameConfig", "config", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: GameData?) {
        // A null top-level value cannot be written; callers wrap this adapter with nullSafe to
        // allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("slug")
        stringAdapter.toJson(writer, value.slug)
        writer.name("maps")
        listOfMapDataAdapter.toJson(writer, value.maps)
        writer.name("domain")
        stringAdapter.toJson(writer, value.domain)
        writer.name("config")
        remoteGameConfigAdapter.toJson(writer, value.remoteGameConfig)
        writer.endObject()
    }
}

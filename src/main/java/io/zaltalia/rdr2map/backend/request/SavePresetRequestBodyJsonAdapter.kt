/*
 * Converts SavePresetRequestBody to and from JSON, passing each field to an int, string or
 * int-list adapter that is built once in the constructor. Reading matches keys against a fixed
 * options table and keeps each value in a nullable local. The body is built only after the object
 * ends, so all four keys must appear with non-null values. Writing emits the four keys in a fixed
 * order.
 */
package io.zaltalia.rdr2map.backend.request

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("DEPRECATION", "unused")
internal class SavePresetRequestBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SavePresetRequestBody>() {

    /**
     * The index order here is what selectName returns: 0 for game_id, 1 for title, 2 for
     * categories and 3 for ordering.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("game_id", "title", "categories", "ordering")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "gameId")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * Shared by categoryIds and ordering, since both are lists of Int.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "categoryIds")

    override fun fromJson(reader: JsonReader): SavePresetRequestBody {
        reader.beginObject()
        var gameId: Int? = null
        var title: String? = null
        var categoryIds: List<Int>? = null
        var ordering: List<Int>? = null
        while (reader.hasNext()) {
            // A key seen twice keeps its last value. Unknown keys (-1) are skipped along with
            // their values, so an extra "x":5 alongside the four expected keys still parses.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName(); reader.skipValue()
                }
                // An explicit JSON null for a key that is present throws here, rather than being
                // treated as missing.
                0 -> gameId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "gameId",
                    "game_id",
                    reader
                )
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title",
                    "title",
                    reader
                )
                2 -> categoryIds = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "categoryIds",
                    "categories",
                    reader
                )
                3 -> ordering = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "ordering",
                    "ordering",
                    reader
                )
            }
        }
        reader.endObject()
        // Keys that never appeared throw missingProperty. For example, omitting "ordering" fails
        // even when the other three keys are valid.
        return SavePresetRequestBody(
            gameId = gameId ?: throw Util.missingProperty("gameId", "game_id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            categoryIds = categoryIds ?: throw Util.missingProperty(
                "categoryIds",
                "categories",
                reader
            ),
            ordering = ordering ?: throw Util.missingProperty("ordering", "ordering", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SavePresetRequestBody?) {
        // Null is rejected here; callers that need nulls must wrap the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("game_id")
        intAdapter.toJson(writer, value_.gameId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("categories")
        listOfIntAdapter.toJson(writer, value_.categoryIds)
        writer.name("ordering")
        listOfIntAdapter.toJson(writer, value_.ordering)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(43)
        .append("GeneratedJsonAdapter(")
        .append("SavePresetRequestBody")
        .append(')')
        .toString()

}

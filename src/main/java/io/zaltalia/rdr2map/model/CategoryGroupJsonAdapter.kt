/*
 * Converts CategoryGroup to and from a JSON object with the keys id, title, categories and
 * expandable. The adapter for each value type is fetched from the Moshi instance once, at
 * construction, and reused on every call; the categories list goes to whatever adapter Moshi
 * supplies for Category. Reading collects each field into a nullable local while keys arrive in
 * any order. It builds the object only after the closing brace, so a missing field fails there
 * rather than mid-stream.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@SuppressWarnings("unchecked")
internal class CategoryGroupJsonAdapter(moshi: Moshi) : JsonAdapter<CategoryGroup>() {
    /**
     * Position in this list is the index selectName returns, so the when branches in fromJson
     * depend on this order: id is 0, title 1, categories 2, expandable 3.
     */
    private val options = JsonReader.Options.of("id", "title", "categories", "expandable")
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "title")
    private val listOfCategoryAdapter = moshi.adapter<List<Category>>(
        Types.newParameterizedType(List::class.java, Category::class.java),
        emptySet(),
        "categories"
    )
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "expandable")

    override fun toJson(writer: JsonWriter, value_: CategoryGroup?) {
        // A null group is refused; a caller that needs null output must use the nullSafe wrapper
        // named in the message.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("categories")
        listOfCategoryAdapter.toJson(writer, value_.categories)
        writer.name("expandable")
        booleanAdapter.toJson(writer, value_.expandable)
        writer.endObject()
    }

    /**
     * A repeated key overwrites the earlier value. An explicit JSON null on any of the four keys
     * throws instead of being stored.
     */
    override fun fromJson(reader: JsonReader): CategoryGroup {
        var groupId: Int? = null
        var title: String? = null
        var categories: List<Category>? = null
        var expandable: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> groupId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> categories = listOfCategoryAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("categories", "categories", reader)
                3 -> expandable = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("expandable", "expandable", reader)
                -1 -> {
                    // Unknown name: skip it together with its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // This must run before the checks below so the reader sits past the object. For
        // {"id":1,"title":"A","categories":[]} expandable is still null here, so missingProperty
        // throws for expandable.
        reader.endObject()
        return CategoryGroup(
            id = groupId ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            categories = categories ?: throw Util.missingProperty("categories", "categories", reader),
            expandable = expandable ?: throw Util.missingProperty("expandable", "expandable", reader)
        )
    }

    override fun toString(): String {
        // Capacity 35 is exactly the length of the label appended below, so the buffer never
        // grows.
        val sb = StringBuilder(35)
        sb.append("GeneratedJsonAdapter(").append("CategoryGroup").append(')')
        return sb.toString()
    }
}

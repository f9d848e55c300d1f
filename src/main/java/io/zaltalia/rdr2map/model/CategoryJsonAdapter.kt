/*
 * Converts Category to and from a JSON object with nine keys; group_id and display_type differ
 * from the property names groupId and displayType. Construction fetches one adapter per value type
 * from Moshi and shares it between fields of that type, such as intAdapter for both id and
 * group_id. fromJson gathers values into nullable locals in any key order and builds the Category
 * after endObject. info and displayType are optional, while the other seven must be present and
 * non-null. toJson writes all nine keys in a fixed order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@SuppressWarnings("unchecked")
internal class CategoryJsonAdapter(moshi: Moshi) : JsonAdapter<Category>() {
    /**
     * selectName returns the position in this list, so branches 0 to 8 in fromJson depend on this
     * order. Inserting a key in the middle shifts every later branch.
     */
    private val options = JsonReader.Options.of(
        "id",
        "group_id",
        "title",
        "icon",
        "info",
        "visible",
        "locations",
        "premium",
        "display_type"
    )
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "title")
    /**
     * This requests the same String adapter as stringAdapter; the separate field is the one used
     * wherever a null result is kept rather than rejected.
     */
    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "info")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "visible")
    private val listOfLocationAdapter = moshi.adapter<List<Location>>(
        Types.newParameterizedType(List::class.java, Location::class.java),
        emptySet(),
        "locations"
    )

    override fun toJson(writer: JsonWriter, value_: Category?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("group_id")
        intAdapter.toJson(writer, value_.groupId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("icon")
        stringAdapter.toJson(writer, value_.icon)
        writer.name("info")
        nullableStringAdapter.toJson(writer, value_.info)
        writer.name("visible")
        booleanAdapter.toJson(writer, value_.visible)
        writer.name("locations")
        listOfLocationAdapter.toJson(writer, value_.locations)
        writer.name("premium")
        booleanAdapter.toJson(writer, value_.premium)
        writer.name("display_type")
        // The JSON key display_type maps to the displayType property.
        nullableStringAdapter.toJson(writer, value_.displayType)
        writer.endObject()
    }

    /**
     * Unknown keys are skipped, so extra fields in the JSON are tolerated, and a key that appears
     * twice keeps its last value.
     */
    override fun fromJson(reader: JsonReader): Category {
        var categoryId: Int? = null
        var categoryGroupId: Int? = null
        var categoryTitle: String? = null
        var iconUrl: String? = null
        var infoText: String? = null
        var isShown: Boolean? = null
        var locationList: List<Location>? = null
        var hasPremium: Boolean? = null
        var displayLabel: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> categoryId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                // The error names both the property groupId and the JSON key group_id, so a
                // failure points at the key in the input.
                1 -> categoryGroupId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("groupId", "group_id", reader)
                2 -> categoryTitle = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                3 -> iconUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("icon", "icon", reader)
                // There is no null check here: a JSON null and an absent info key both leave
                // infoText null, which Category accepts.
                4 -> infoText = nullableStringAdapter.fromJson(reader)
                5 -> isShown = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("visible", "visible", reader)
                6 -> locationList = listOfLocationAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("locations", "locations", reader)
                7 -> hasPremium = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("premium", "premium", reader)
                8 -> displayLabel = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name: skip it together with its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object carrying every key except premium passes the loop but throws
        // missingProperty for premium here. An object lacking only info and display_type builds,
        // with both left null.
        return Category(
            id = categoryId ?: throw Util.missingProperty("id", "id", reader),
            groupId = categoryGroupId ?: throw Util.missingProperty("groupId", "group_id", reader),
            title = categoryTitle ?: throw Util.missingProperty("title", "title", reader),
            icon = iconUrl ?: throw Util.missingProperty("icon", "icon", reader),
            info = infoText,
            visible = isShown ?: throw Util.missingProperty("visible", "visible", reader),
            locations = locationList ?: throw Util.missingProperty("locations", "locations", reader),
            premium = hasPremium ?: throw Util.missingProperty("premium", "premium", reader),
            displayType = displayLabel
        )
    }

    override fun toString(): String {
        // 30 is the exact length of the label appended below.
        val sb = StringBuilder(30)
        sb.append("GeneratedJsonAdapter(").append("Category").append(')')
        return sb.toString()
    }
}

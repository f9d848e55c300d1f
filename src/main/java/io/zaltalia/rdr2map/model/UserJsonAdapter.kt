/*
 * Converts User to and from JSON with Moshi. The constructor builds one child adapter per distinct
 * field type and reuses it for every field of that type. fromJson reads keys in any order into
 * nullable locals through the options table and skips unknown keys. Once the object ends, all
 * eleven fields must have been seen because User declares no defaults. For that reason no bitmask
 * or reflective constructor is needed, and the primary constructor is called directly. toJson
 * writes the fields back in declaration order under their JSON names.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class UserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<User>() {
  /**
   * Each name's position is the index selectName returns, and when branches 0 to 10 depend on this
   * exact order; for example, api_token is index 3 and fills authToken.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "email",
      "api_token", "locations", "is_pro", "is_member", "has_ign_plus", "tracked_category_ids",
      "presets", "notes")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  /**
   * This adapter is shared by locations and tracked_category_ids, and its element type is boxed
   * Integer because generic collections cannot hold primitives.
   */
  private val setOfIntAdapter: JsonAdapter<Set<Int>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, Int::class.javaObjectType),
      emptySet(), "locations")

  /**
   * One adapter is shared by is_pro, is_member and has_ign_plus; the isPro argument only labels
   * error messages.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isPro")

  private val listOfPresetAdapter: JsonAdapter<List<Preset>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Preset::class.java), emptySet(),
      "presets")

  private val listOfNoteAdapter: JsonAdapter<List<Note>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Note::class.java), emptySet(),
      "notes")

  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("User").append(')') }

  override fun fromJson(reader: JsonReader): User {
    // Each local starts as null so an absent key can be detected after the loop, and a key that
    // appears twice keeps its last value.
    var id: Int? = null
    var username: String? = null
    var email: String? = null
    var authToken: String? = null
    var locations: Set<Int>? = null
    var isPro: Boolean? = null
    var isMember: Boolean? = null
    var hasIgnPlus: Boolean? = null
    var trackedCategoryIds: Set<Int>? = null
    var presets: List<Preset>? = null
    var notes: List<Note>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for any field fails at once with unexpectedNull, which names
          // both the Kotlin property and the JSON key.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                "username", reader)
        }
        2 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
                reader)
        }
        3 -> {
          // The JSON key api_token fills authToken, so errors report authToken as the property and
          // api_token as the key.
          authToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authToken",
                "api_token", reader)
        }
        4 -> {
          locations = setOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locations",
                "locations", reader)
        }
        5 -> {
          isPro = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPro", "is_pro",
                reader)
        }
        6 -> {
          isMember = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMember",
                "is_member", reader)
        }
        7 -> {
          hasIgnPlus = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasIgnPlus",
                "has_ign_plus", reader)
        }
        8 -> {
          // Uses the same shared set adapter as locations, so both fields parse elements the same
          // way.
          trackedCategoryIds = setOfIntAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("trackedCategoryIds", "tracked_category_ids", reader)
        }
        9 -> {
          presets = listOfPresetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("presets",
                "presets", reader)
        }
        10 -> {
          notes = listOfNoteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notes", "notes",
                reader)
        }
      }
    }
    reader.endObject()
    // Any key that never appeared leaves its local null and throws missingProperty. The checks run
    // in argument order, so the first missing field in declaration order is the one reported; JSON
    // holding only id and username fails on email.
    return User(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        username = username ?: throw Util.missingProperty("username", "username", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader),
        authToken = authToken ?: throw Util.missingProperty("authToken", "api_token", reader),
        locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
        isPro = isPro ?: throw Util.missingProperty("isPro", "is_pro", reader),
        isMember = isMember ?: throw Util.missingProperty("isMember", "is_member", reader),
        hasIgnPlus = hasIgnPlus ?: throw Util.missingProperty("hasIgnPlus", "has_ign_plus",
            reader),
        trackedCategoryIds = trackedCategoryIds ?: throw
            Util.missingProperty("trackedCategoryIds", "tracked_category_ids", reader),
        presets = presets ?: throw Util.missingProperty("presets", "presets", reader),
        notes = notes ?: throw Util.missingProperty("notes", "notes", reader)
    )
  }

  /**
   * A null User throws instead of being written as JSON null; wrap the adapter with nullSafe() to
   * write nullable values.
   */
  override fun toJson(writer: JsonWriter, value: User?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("username")
    stringAdapter.toJson(writer, value.username)
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    // authToken is written under api_token, mirroring the mapping in fromJson so the output reads
    // back into the same fields.
    writer.name("api_token")
    stringAdapter.toJson(writer, value.authToken)
    writer.name("locations")
    setOfIntAdapter.toJson(writer, value.locations)
    writer.name("is_pro")
    booleanAdapter.toJson(writer, value.isPro)
    writer.name("is_member")
    booleanAdapter.toJson(writer, value.isMember)
    writer.name("has_ign_plus")
    booleanAdapter.toJson(writer, value.hasIgnPlus)
    writer.name("tracked_category_ids")
    setOfIntAdapter.toJson(writer, value.trackedCategoryIds)
    writer.name("presets")
    listOfPresetAdapter.toJson(writer, value.presets)
    writer.name("notes")
    listOfNoteAdapter.toJson(writer, value.notes)
    writer.endObject()
  }
}

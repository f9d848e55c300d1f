/*
 * Checks that a Moshi adapter built for TagFilters reads a cycles map keyed by category id, along
 * with the valid_for_today flag, and throws JsonDataException when either key is missing or null.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Nazar cycles the splash loads for game 1 are read by the model's own adapter. */
class TagFiltersJsonTest {
    private val adapter = Moshi.Builder().build().adapter(TagFilters::class.java)

    @Test
    fun readsCyclesKeyedByCategory() {
        val filters = adapter.fromJson("""{"cycles":{"564":3,"565":1},"valid_for_today":true}""")!!
        // JSON object keys are strings, and the adapter turns "564" into the Int key 564.
        assertEquals(mapOf(564 to 3, 565 to 1), filters.cycles)
        assertTrue(filters.validForToday)
    }

    @Test
    fun rejectsAPayloadWithoutItsRequiredKeys() {
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"cycles":{}}""") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"cycles":null,"valid_for_today":false}""") }
    }
}

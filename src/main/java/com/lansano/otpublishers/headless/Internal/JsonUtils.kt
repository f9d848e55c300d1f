/*
 * Emptiness checks for org.json values: null and zero length both count as empty.
 */
package com.lansano.otpublishers.headless.Internal

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    /** Null counts as empty. */
    @JvmStatic
    fun isEmptyObject(jsonObject: JSONObject?): Boolean = jsonObject == null || jsonObject.length() == 0

    @JvmStatic
    fun isEmptyArray(jsonArray: JSONArray?): Boolean = jsonArray == null || jsonArray.length() == 0
}

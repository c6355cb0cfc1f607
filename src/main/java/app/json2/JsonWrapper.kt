/*
 * Walks parsed JSON arrays along a path of integer indices, where each index picks an element of
 * the current array and the rest of the path is applied to it recursively. The find methods return
 * null when the path meets a non-array, runs past an array's end or hits JSON null; the At methods
 * turn that null into an exception.
 */
package app.json2

import org.json.JSONArray
import org.json.JSONObject

class JsonWrapper(private val value: Any?) {

    fun valueAt(vararg indexs: Int): JsonValue {
        return findValue(*indexs)!!
    }

    fun listAt(vararg indexs: Int) : List<JsonWrapper> {
        return findList(*indexs)!!
    }

    fun findValue(vararg indexs: Int): JsonValue? {
        if (indexs.isEmpty()) {
            return if (value != null && value != JSONObject.NULL) JsonValue(value) else null
        }

        // Example: for [[1,2],3], findValue(0,1) picks [1,2] and then 2, which is returned
        // wrapped; findValue(1,0) picks 3, which is not an array, so the result is null.
        if (value is JSONArray && indexs[0] < value.length() ) {
            val res = value[indexs[0]]
            if (res != JSONObject.NULL) {
                return JsonWrapper(res).findValue(*indexs.drop(1).toIntArray())
            }
        }
        return null
    }

    fun findList(vararg indexs: Int): List<JsonWrapper>? {
        if (value is JSONArray) {
            if (indexs.isEmpty()) {
                // Elements are wrapped as they are, including JSON null entries.
                return (0 until value.length()).map { JsonWrapper(value[it]) }
             }

            if (indexs[0] < value.length() ) {
                val res = value[indexs[0]]
                if (res != JSONObject.NULL) {
                    return JsonWrapper(res).findList(*indexs.drop(1).toIntArray())
                }
            }
        }

        return null
    }

    class JsonValue(private val value: Any) {
        /**
         * Throws ClassCastException unless the parsed value is a number.
         */
        fun asDouble() = (value as Number).toDouble()
        fun asString() = value as String
    }

    companion object Factory {
        fun parse(json: String): JsonWrapper {
            // The top level must be an array; otherwise the JSONArray constructor throws
            // JSONException.
            return JsonWrapper(JSONArray(json))
        }
    }
}

/*
 * Tests the org.json helpers: comparing and hashing trees by content, converting them to Kotlin
 * maps and arrays, reporting the dotted path of a value that cannot be read, and writing JSON with
 * everything from DEL upward escaped.
 */
package com.valsafen.android.internal.json

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonTest {
    /**
     * The same tree as the one parsed at 330, but with its keys put in a different order.
     */
    private fun built() = JSONObject()
        .put("n", 1)
        .put("list", JSONArray().put(2.5).put(JSONObject.NULL).put(JSONObject().put("x", "y")).put(JSONArray().put(true)))
        .put("none", JSONObject.NULL)

    @Test
    fun treesConvertCompareAndHashByContent() {
        val parsed = JSONObject("""{"none": null, "list": [2.5, null, {"x": "y"}, [true]], "n": 1}""")
        // The key order differs and the trees are still equal with equal hashes, so objects are
        // compared by key and value only.
        assertTrue(built().deepEquals(parsed))
        assertEquals(built().deepHashCode(), parsed.deepHashCode())
        assertFalse(built().deepEquals(JSONObject(parsed.toString().replace("\"y\"", "\"z\""))))

        val map = jsonObjectToMap(built())
        // The map keeps the keys in the order they were put into the object.
        assertEquals(listOf("n", "list", "none"), map.keys.toList())
        assertEquals(1, map["n"])
        assertTrue(map.containsKey("none"))
        // JSONObject.NULL becomes a Kotlin null and its key stays in the map.
        assertNull(map["none"])
        // Arrays become Array<Any?>, nested objects maps, nested arrays arrays, and null elements
        // null.
        assertArrayEquals(arrayOf(2.5, null, mapOf("x" to "y"), arrayOf<Any?>(true)), map["list"] as Array<*>)
    }

    @Test
    fun arrayComparisonAndHashFollowElementOrder() {
        val ab = JSONArray().put(1).put(2)
        val ba = JSONArray().put(2).put(1)
        assertFalse(ab.deepEquals(ba))
        assertNotEquals(ab.deepHashCode(), ba.deepHashCode())
        assertFalse(ab.deepEquals(JSONArray().put(1)))
        assertFalse(JSONObject().put("a", 1).deepEquals(JSONObject().put("b", 1)))
    }

    @Test
    fun unreadableValueReportsItsDottedPathAndKeepsTheCause() {
        // put at index 1 leaves a Java null at index 0, which JSONArray.get refuses to read.
        val gap = JSONArray().put(1, "late")
        val tree = JSONObject().put("a", JSONArray().put(0).put(1).put(JSONObject().put("x", gap)))
        val ex = assertThrows(JsonPathException::class.java) { jsonObjectToMap(tree) }
        // The path is built from the object keys and array indices from the root down: key a,
        // index 2, key x, index 0.
        assertEquals("a.2.x.0", ex.key)
        assertTrue(ex.cause is JSONException)
        // put at index 2 leaves index 1 empty, so the path is "1".
        assertEquals("1", assertThrows(JsonPathException::class.java) { jsonArrayToArray(JSONArray().put(0).put(2, 0)) }.key)
    }

    @Test
    fun asciiStringifyEscapesFromDelUpward() {
        assertEquals(
            """{"s":"<~\u007f\u00e9\ud83d\ude00"}""",
            jsonStringifyAscii(mapOf("s" to "<~\u007F\u00E9\uD83D\uDE00")),
        )
    }
}

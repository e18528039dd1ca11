/*
 * Converts org.json trees into plain Kotlin maps and arrays, and compares and hashes them by
 * content rather than by identity. The two converters call each other through toPlainValue, so
 * nested containers are unwrapped recursively, and a failure at any depth surfaces as one
 * JsonPathException whose key is the dotted path to the bad value. The deepEquals extensions hand
 * each pair of values to valuesDeepEqual, and deepHashCode hands each value to deepHashCodeOf, so
 * content-equal trees hash alike.
 */
package com.valsafen.android.internal.json

import com.valsafen.android.internal.util.gson.ValsaFenSerializer

import java.util.LinkedHashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns whether two [JSONArray] instances are deep equal: they have the same number of elements
 * and each pair of elements is also deep equal.
 */
fun JSONArray.deepEquals(other: Any?): Boolean {
    if (other !is JSONArray) {
        return false
    }
    // Checking the lengths first means the loop only needs to walk this array's indices, and opt
    // on the other array never goes out of range.
    if (this.length() != other.length()) {
        return false
    }
    for (i in 0 until this.length()) {
        if (!valuesDeepEqual(this.get(i), other.opt(i))) {
            return false
        }
    }
    return true
}

/**
 * Returns the hash code of this JSONArray, which is equal for any JSONArray instances that
 * are considered to be deep equal to this one by the [deepEquals] method.
 *
 * If any elements are nested [JSONObject] or [JSONArray] instances, their per-element hash codes
 * are also deep hash codes as per [deepHashCode].
 */
fun JSONArray.deepHashCode(): Int {
    var result = 0
    for (i in 0 until this.length()) {
        // Multiplying by 31 before adding makes the hash depend on element order, as deepEquals
        // does when it compares index by index; for [a, b] the result is hash(a) * 31 + hash(b).
        result = result * 31 + deepHashCodeOf(this.get(i))
    }
    return result
}

/**
 * Returns an array containing the values of [json] in plain representation. Any JSON
 * literal `null` elements are converted to Kotlin `null` values, `JSONObject`s are converted to
 * `Map`s and `JSONArray`s are converted to `Array`s (also recursively in plain representation).
 *
 * @throws JsonPathException when a value cannot be read, where the key specifies the path to the
 * value.
 */
@Throws(JsonPathException::class)
fun jsonArrayToArray(json: JSONArray): Array<Any?> =
    Array(json.length()) {
        try {
            json.get(it).toPlainValue()
        } catch (ex: JSONException) {
            throw JsonPathException(key = it.toString(), cause = ex)
        } catch (ex: JsonPathException) {
            // A nested failure already carries the path below this element, so only the index is
            // prefixed and the original cause is kept: a bad key "x" inside element 2 becomes
            // "2.x".
            throw JsonPathException(key = "$it.${ex.key}", cause = ex.cause)
        }
    }

/**
 * Returns a map containing the entries of [json] in plain representation. This map is not
 * backed by the JSONObject; changes to one will not be reflected in the other.
 * Values are converted like so:
 * - Any JSON literal `null` values become Kotlin `null`.
 * - `JSONObject` values are converted to `Map`s with their entry values converted as
 * described by this method.
 * - `JSONArray`s values are converted to `Array`s with their element values converted
 * recursively as described in this method.
 *
 * Use this method to convert untyped JSON object data to a Kotlin data types. Keep in mind that
 * the resulting array or map is not backed by the JSON data, nor is their return type
 * immutable.
 *
 * @throws JsonPathException when a value cannot be read, where the key specifies the
 * path to the value.
 */
@Throws(JsonPathException::class)
fun jsonObjectToMap(json: JSONObject): Map<String, Any?> {
    val result = LinkedHashMap<String, Any?>(json.length())
    for (key in json.keys()) {
        result[key] = try {
            json.get(key).toPlainValue()
        } catch (ex: JSONException) {
            throw JsonPathException(key = key, cause = ex)
        } catch (ex: JsonPathException) {
            // Same path building as for arrays: key "b" failing inside key "a" yields "a.b".
            throw JsonPathException(key = "$key.${ex.key}", cause = ex.cause)
        }
    }
    return result
}

/**
 * Encodes this object as a JSON string using [ValsaFenSerializer], escaping every character
 * from U+007F upward as a `\uXXXX` sequence.
 */
internal fun jsonStringifyAscii(obj: Any): String {
    val json = ValsaFenSerializer.toJson(obj)
    return buildString(json.length) {
        for (c in json) {
            // The comparison includes U+007F itself, so DEL is escaped along with all non-ASCII
            // characters; each UTF-16 char, including each half of a surrogate pair, is escaped
            // separately.
            if (c >= '\u007F') {
                append("\\u${(c.code or 0x10000).toString(16).substring(1)}")
            } else {
                append(c)
            }
        }
    }
}

@Throws(JsonPathException::class)
internal fun Any?.toPlainValue(): Any? {
    return when (this) {
        is JSONObject -> jsonObjectToMap(this)
        is JSONArray -> jsonArrayToArray(this)
        // The JSON null sentinel becomes Kotlin null, while strings, numbers and booleans fall
        // through unchanged.
        JSONObject.NULL -> null
        else -> this
    }
}

/**
 * Returns whether two [JSONObject] instances are deep equal: they have the same number of entries
 * and each of the entries is also deep equal.
 *
 * Two values are said to be deeply equal if one of the following conditions is satisfied:
 * - Both values are `null` or both are of the same type and are regarded equal by their `equals`
 * method (which default to instance equality for nested `JSONObject`s and `JSONArray`s).
 * - Both values are `JSONObject` instances and `this.deepEquals(that)` returns true.
 * - Both values are `JSONArray` instances and `this.deepEquals(that)` returns true.
 */
fun JSONObject.deepEquals(other: Any?): Boolean {
    if (other !is JSONObject) {
        return false
    }
    if (this.length() != other.length()) {
        return false
    }
    for (key in this.keys()) {
        if (!valuesDeepEqual(this.get(key), other.opt(key))) {
            return false
        }
    }
    return true
}

/**
 * Only the left value picks the branch; when it is not a JSONObject or JSONArray, plain equals is
 * used, so numbers compare as their boxed types do.
 */
internal fun valuesDeepEqual(a: Any?, b: Any?): Boolean =
    when (a) {
        is JSONObject -> a.deepEquals(b)
        is JSONArray -> a.deepEquals(b)
        else -> a == b
    }

/**
 * Returns the hash code of this JSONObject, which is equal for any JSONObject instances that
 * are considered to be deep equal to this one by the [deepEquals] method.
 *
 * If any entry values are nested [JSONObject] or [JSONArray] instances, their per-entry hash codes
 * are also deep hash codes as per [deepHashCode].
 */
fun JSONObject.deepHashCode(): Int {
    var result = 0
    for (key in this.keys()) {
        // Summing the entry hashes makes the result independent of key iteration order, matching
        // deepEquals; xor mixes each key into its value's hash, so moving a value to another key
        // changes the sum.
        result += key.hashCode() xor deepHashCodeOf(this.get(key))
    }
    return result
}

internal fun deepHashCodeOf(value: Any?): Int =
    when (value) {
        is JSONObject -> value.deepHashCode()
        is JSONArray -> value.deepHashCode()
        null -> 0
        else -> value.hashCode()
    }

package com.valsafen.android.internal.json

/**
 * Thrown when a value in a JSON tree cannot be read. [key] is the dotted path to that value, for
 * example "a.2.x", and the cause is the error that the read raised.
 */
class JsonPathException(val key: String, cause: Throwable?) :
    Exception("Cannot read the JSON value at $key", cause)

package com.valsafen.android.internal.util.gson

import com.google.gson.Gson

/** Encodes objects as JSON strings; Gson does the work. */
object ValsaFenSerializer {
    private val gson = Gson()

    fun toJson(obj: Any): String = gson.toJson(obj)
}

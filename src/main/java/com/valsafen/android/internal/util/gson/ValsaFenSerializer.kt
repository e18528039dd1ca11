package com.valsafen.android.internal.util.gson

import com.google.gson.GsonBuilder

/** Encodes objects as JSON strings, nulls kept and no HTML escaping; Gson does the work. */
object ValsaFenSerializer {
    private val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()

    fun toJson(obj: Any): String = gson.toJson(obj)
}

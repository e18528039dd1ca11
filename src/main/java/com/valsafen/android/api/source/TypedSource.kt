/*
 * A source as the player's user names it: its address and, for a HESP presentation, the HESP
 * configuration.
 */
package com.valsafen.android.api.source

class TypedSource(
    val src: String,
    val hesp: HespConfiguration? = null,
)

/**
 * Free settings of a HESP source; "maxBitrate" (a Double, bits per second) caps the qualities
 * offered to the player.
 */
class HespConfiguration(
    val customConfiguration: Map<String, Any>? = null,
)

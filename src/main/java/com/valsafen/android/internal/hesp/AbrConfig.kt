/*
 * Settings of the adaptive bitrate switching of the HESP streams.
 */
package com.valsafen.android.internal.hesp

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

object AbrConfig {
    /** Shortest time between two ABR decisions. */
    val ABR_INTERVAL: Duration = 2.seconds

    /** Share of the measured bandwidth that a quality's bitrate may use. */
    const val BANDWIDTH_FRACTION = 0.75
}

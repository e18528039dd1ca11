/*
 * How far a stream's buffered media reaches ahead of the playback position. ABR only moves to a
 * higher quality while at least targetLatencyUs is buffered.
 */
package com.valsafen.android.internal.hesp

class LatencyCalculator(
    private val clock: HespClock,
    private val targetLatencyUs: Long = 1_000_000,
) {
    fun latencyUs(bufferedPositionUs: Long): Long = bufferedPositionUs - clock.positionUs

    fun allowsUpSwitch(bufferedPositionUs: Long): Boolean = latencyUs(bufferedPositionUs) >= targetLatencyUs
}

/*
 * The playback clock of one HESP source: the position that the player last reported to its
 * streams, kept in the AVSynchronizer that their audio and video buffers report to.
 */
package com.valsafen.android.internal.hesp

import com.valsafen.mediacodec.playerext.AVSynchronizer

class HespClock(val synchronizer: AVSynchronizer = AVSynchronizer()) {
    var positionUs: Long
        get() = synchronizer.currentTime
        set(value) {
            synchronizer.currentTime = value
        }
}

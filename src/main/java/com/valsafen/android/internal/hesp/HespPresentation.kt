/*
 * A HESP presentation as its manifest (JSON) describes it: its duration, the length of its media
 * segments, and its tracks. Each track lists its qualities (bitrate, format figures and the
 * address of its segments, "{segment}" standing for the segment number, relative to the
 * manifest) and the caption and timecode tracks embedded in its media.
 */
package com.valsafen.android.internal.hesp

import android.net.Uri
import androidx.media3.common.util.UriUtil
import com.google.gson.Gson
import java.io.InputStream
import java.io.InputStreamReader

class HespPresentation(
    val durationUs: Long,
    val segmentDurationUs: Long,
    val tracks: List<Track>,
) {
    class Track(
        val id: String,
        val mimeType: String,
        val codecs: String?,
        val language: String?,
        val qualities: List<Quality>,
        val embedded: List<EmbeddedTrack>?,
    )

    class Quality(
        val bitrate: Int,
        val width: Int?,
        val height: Int?,
        val frameRate: Float?,
        val sampleRate: Int?,
        val channels: Int?,
        val url: String,
    )

    class EmbeddedTrack(val id: String, val mimeType: String, val language: String?)

    /** The manifest's address. */
    @Transient
    lateinit var uri: Uri

    val segmentCount: Int
        get() = ((durationUs + segmentDurationUs - 1) / segmentDurationUs).toInt()

    fun segmentOf(positionUs: Long): Int = (positionUs / segmentDurationUs).toInt().coerceIn(0, segmentCount - 1)

    fun segmentStartUs(segment: Int): Long = minOf(segment * segmentDurationUs, durationUs)

    fun segmentUri(quality: Quality, segment: Int): Uri =
        UriUtil.resolveToUri(uri.toString(), quality.url.replace("{segment}", segment.toString()))

    companion object {
        @JvmStatic
        fun parse(uri: Uri, input: InputStream): HespPresentation =
            Gson().fromJson(InputStreamReader(input, Charsets.UTF_8), HespPresentation::class.java).also { it.uri = uri }
    }
}

/*
 * The track groups that a HESP presentation offers the player: one group per track, holding its
 * qualities up to the bitrate cap (the lowest always stays), then one group per embedded caption
 * or timecode track, each remembered with the group of the track that carries it.
 */
package com.valsafen.android.internal.hesp

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.source.TrackGroupArray

/**
 * Turns a HESP presentation into the player's TrackGroupArray and answers lookups back from it.
 * The init block builds each track's group, records each format's quality by format id, and maps
 * each embedded group to its track's group in parents. The lookup methods read those two maps or
 * search the presentation. Nothing changes after construction, so a new cap means a new model.
 */
class TracksModel(val presentation: HespPresentation, maxBitrate: Double) {
    val trackGroups: TrackGroupArray
    private val parents = LinkedHashMap<TrackGroup, TrackGroup>()
    private val qualities = HashMap<String, HespPresentation.Quality>()

    init {
        val groups = mutableListOf<TrackGroup>()
        for (track in presentation.tracks) {
            // With a 500 kbps cap and qualities of 800 kbps and 1.2 Mbps, nothing passes the
            // filter, so the 800 kbps one is kept; a track with no qualities makes minBy throw.
            val allowed = track.qualities.filter { it.bitrate <= maxBitrate }
                .ifEmpty { listOf(track.qualities.minBy { it.bitrate }) }
            // The index is taken in the full quality list, not the filtered one, so for qualities
            // [3M, 1M] and a 2M cap the id is still "v:1".
            val formats = allowed.map { quality ->
                Format.Builder()
                    .setId("${track.id}:${track.qualities.indexOf(quality)}")
                    .setSampleMimeType(track.mimeType)
                    .setCodecs(track.codecs)
                    .setLanguage(track.language)
                    .setAverageBitrate(quality.bitrate)
                    .setPeakBitrate(quality.bitrate)
                    .setWidth(quality.width ?: Format.NO_VALUE)
                    .setHeight(quality.height ?: Format.NO_VALUE)
                    .setFrameRate(quality.frameRate ?: Format.NO_VALUE.toFloat())
                    .setSampleRate(quality.sampleRate ?: Format.NO_VALUE)
                    .setChannelCount(quality.channels ?: Format.NO_VALUE)
                    .build()
                    .also { qualities[it.id!!] = quality }
            }
            // The group id is the bare track id, which trackOf matches against.
            val group = TrackGroup(track.id, *formats.toTypedArray())
            groups += group
            for (embedded in track.embedded.orEmpty()) {
                val format = Format.Builder().setId(embedded.id).setSampleMimeType(embedded.mimeType).setLanguage(embedded.language).build()
                // The "/" keeps this id apart from every track id, so trackOf finds no track for
                // an embedded group.
                val embeddedGroup = TrackGroup("${track.id}/${embedded.id}", format)
                parents[embeddedGroup] = group
                groups += embeddedGroup
            }
        }
        trackGroups = TrackGroupArray(*groups.toTypedArray())
    }

    fun isEmbeddedTrackGroup(trackGroup: TrackGroup): Boolean = trackGroup in parents

    fun getParentOfEmbeddedTrackGroup(trackGroup: TrackGroup): TrackGroup? = parents[trackGroup]

    /**
     * TrackGroup derives its type from the format's sample MIME type, so a text MIME type gives a
     * caption group.
     */
    fun getEmbeddedCaptions(trackGroup: TrackGroup): List<TrackGroup> =
        embeddedIn(trackGroup).filter { it.type == C.TRACK_TYPE_TEXT }

    fun getEmbeddedTimecodes(trackGroup: TrackGroup): List<TrackGroup> =
        embeddedIn(trackGroup).filter { it.getFormat(0).sampleMimeType == TIMECODE_MIME_TYPE }

    fun trackOf(trackGroup: TrackGroup): HespPresentation.Track = presentation.tracks.first { it.id == trackGroup.id }

    /**
     * getValue throws for any format that this model did not build.
     */
    fun qualityOf(format: Format): HespPresentation.Quality = qualities.getValue(format.id!!)

    /**
     * Scans every embedded group in insertion order, so the results follow the presentation's
     * order.
     */
    private fun embeddedIn(trackGroup: TrackGroup) = parents.filterValues { it == trackGroup }.keys

    companion object {
        const val TIMECODE_MIME_TYPE = "application/timecode"
    }
}

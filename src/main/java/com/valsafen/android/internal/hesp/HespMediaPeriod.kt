/*
 * Exposes an HESP presentation to Media3 as a single playback period whose loading, buffering and
 * seeking are spread over one HespSampleStream per selected top-level track. The player calls
 * prepare first, which reports ready at once because the track groups already come from
 * TracksModel, and then selectTracks, which builds the sampleStreams array that every later query
 * walks. Tracks embedded in another track get a stream handed out by their parent stream. Buffer
 * reevaluation also triggers adaptive bitrate switching, at most once per ABR interval.
 */
package com.valsafen.android.internal.hesp

import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.LoadingInfo
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.SampleStream
import androidx.media3.exoplayer.source.SequenceableLoader
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader
import com.valsafen.android.api.source.TypedSource
import java.io.IOException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds

class HespMediaPeriod(
    private val presentation: HespPresentation,
    private val typedSource: TypedSource,
    private val loader: Loader,
    private val allocator: Allocator,
    private val dataSourceFactory: DataSource.Factory,
    private val drmSessionManager: DrmSessionManager,
    private val drmEventDispatcher: DrmSessionEventListener.EventDispatcher,
    private val loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    private val mediaSourceEventDispatcher: MediaSourceEventListener.EventDispatcher,
    private val clock: HespClock,
    private val latencyCalculator: LatencyCalculator,
    private val transferListener: TransferListener,
) : MediaPeriod, SequenceableLoader.Callback<HespSampleStream> {

    /**
     * The cap comes from the "maxBitrate" entry of the HESP custom configuration; a missing entry
     * or a value that is not a Double gives positive infinity.
     */
    private val tracksModel = TracksModel(presentation, typedSource.hesp?.customConfiguration?.get("maxBitrate") as? Double ?: Double.POSITIVE_INFINITY)

    private var callback: MediaPeriod.Callback? = null
    private var sampleStreams: Array<HespSampleStream> = emptyArray()

    /**
     * Starts at zero, so the first reevaluateBuffer triggers ABR as soon as the device uptime
     * exceeds the interval.
     */
    private var lastAbrTime: Duration = Duration.ZERO

    override fun continueLoading(loadingInfo: LoadingInfo): Boolean {
        // The stream call is placed before the || so that every stream is asked to load, instead
        // of stopping at the first one that returns true.
        return sampleStreams.fold(false) { acc, next -> next.continueLoading(loadingInfo) || acc }
    }

    override fun discardBuffer(positionUs: Long, toKeyframe: Boolean) {
        sampleStreams.forEach { it.discardBuffer(positionUs, toKeyframe) }
    }

    override fun getAdjustedSeekPositionUs(positionUs: Long, seekParameters: SeekParameters): Long {
        // Only the first video stream adjusts the seek target; with no video stream the requested
        // position is returned unchanged.
        val videoSampleStream = sampleStreams.firstOrNull { it.primaryTrackType == C.TRACK_TYPE_VIDEO }
        return videoSampleStream?.getAdjustedSeekPositionUs(positionUs, seekParameters) ?: positionUs
    }

    override fun getBufferedPositionUs(): Long {
        val firstSampleStream = sampleStreams.firstOrNull()
        // Reports the minimum over all streams, so the slowest track limits the period; for
        // example, video at 5_000_000 and audio at 4_200_000 gives 4_200_000. With no streams it
        // returns Long.MIN_VALUE, Media3's end-of-source value, and with one stream the range 1..0
        // is empty.
        return if (firstSampleStream == null) Long.MIN_VALUE else (1..sampleStreams.lastIndex).fold(firstSampleStream.bufferedPositionUs) { acc, index -> minOf(acc, sampleStreams[index].bufferedPositionUs) }
    }

    override fun getNextLoadPositionUs(): Long {
        val firstSampleStream = sampleStreams.firstOrNull()
        // Reduced the same way as the buffered position: the earliest next load position among the
        // streams wins.
        return if (firstSampleStream == null) Long.MIN_VALUE else (1..sampleStreams.lastIndex).fold(firstSampleStream.nextLoadPositionUs) { acc, index -> minOf(acc, sampleStreams[index].nextLoadPositionUs) }
    }

    override fun getTrackGroups(): TrackGroupArray {
        return tracksModel.trackGroups
    }

    override fun isLoading(): Boolean {
        return sampleStreams.any { it.isLoading }
    }

    @Throws(IOException::class)
    override fun maybeThrowPrepareError() {
        // Prepare errors can only surface through the shared loader, because prepare itself never
        // fails.
        loader.maybeThrowError()
    }

    override fun onContinueLoadingRequested(source: HespSampleStream) {
        // This is ignored before prepare and after release, when no callback is held.
        callback?.onContinueLoadingRequested(this)
    }

    override fun prepare(callback: MediaPeriod.Callback, positionUs: Long) {
        this.callback = callback
        // Readiness is reported synchronously and positionUs is not used.
        callback.onPrepared(this)
    }

    override fun readDiscontinuity(): Long {
        // A discontinuity is never reported.
        return C.TIME_UNSET
    }

    override fun reevaluateBuffer(positionUs: Long) {
        sampleStreams.forEach { it.reevaluateBuffer(positionUs) }
        val currentTime = SystemClock.elapsedRealtimeNanos().nanoseconds
        // The ABR trigger is throttled with the monotonic elapsed-realtime clock, so changes to
        // the wall clock cannot affect it.
        if (currentTime - lastAbrTime > AbrConfig.ABR_INTERVAL) {
            lastAbrTime = currentTime
            sampleStreams.forEach { it.triggerAbr() }
        }
    }

    override fun seekToUs(positionUs: Long): Long {
        sampleStreams.forEach { it.seekToUs(positionUs) }
        // The seek is applied to every stream and always reported as landing exactly on the
        // requested position.
        return positionUs
    }

    override fun selectTracks(
        selections: Array<out ExoTrackSelection?>,
        mayRetainStreamFlags: BooleanArray,
        streams: Array<SampleStream?>,
        streamResetFlags: BooleanArray,
        positionUs: Long
    ): Long {
        val newSampleStreams = mutableListOf<HespSampleStream>()

        // First pass: streams whose selection was removed are released and their slots emptied.
        for (i in selections.indices) {
            if (selections[i] == null && streams[i] != null) {
                (streams[i] as? HespSampleStream)?.release()
                streams[i] = null
            }
        }
        // Second pass: slots of selections that belong to an embedded track group are cleared
        // here when their selection changed or their parent group is no longer selected, so the
        // final pass fetches them again from their parent stream or leaves them empty.
        for (i in selections.indices) {
            selections[i]?.let { newSelection ->
                val parent = tracksModel.getParentOfEmbeddedTrackGroup(newSelection.trackGroup)
                if (parent != null && (!mayRetainStreamFlags[i] || selections.none { it != null && parent == it.trackGroup })) {
                    streams[i] = null
                }
            }
        }
        // Third pass: slots that kept a HespSampleStream are given the new selection and stay
        // active.
        for (i in selections.indices) {
            if (selections[i] != null && streams[i] != null && streams[i] is HespSampleStream) {
                (streams[i] as HespSampleStream).updateTrackSelection(selections[i]!!)
                newSampleStreams.add(streams[i] as HespSampleStream)
            }
        }
        for (i in selections.indices) {
            // Fourth pass: new streams are created only for non-embedded groups, starting at
            // positionUs and receiving the group's embedded caption and timecode tracks; the reset
            // flag tells the player the slot holds a fresh stream.
            if (selections[i] != null && streams[i] == null && !tracksModel.isEmbeddedTrackGroup(selections[i]!!.trackGroup)) {
                val trackType = selections[i]!!.trackGroup.type
                // Create a new sample stream
                val stream = HespSampleStream(
                    trackType,
                    positionUs,
                    this,
                    selections[i]!!,
                    latencyCalculator,
                    clock,
                    dataSourceFactory,
                    transferListener,
                    loadErrorHandlingPolicy,
                    mediaSourceEventDispatcher,
                    allocator,
                    drmSessionManager,
                    drmEventDispatcher,
                    tracksModel.getEmbeddedCaptions(selections[i]!!.trackGroup),
                    tracksModel.getEmbeddedTimecodes(selections[i]!!.trackGroup),
                    tracksModel,
                )
                newSampleStreams.add(stream)
                streams[i] = stream
                streamResetFlags[i] = true
            }
        }
        // Final pass: this must run after the fourth pass so that a parent's stream already exists
        // in its slot. If the parent group is not selected, the slot stays null.
        for (i in selections.indices) {
            if (selections[i] != null && streams[i] == null && tracksModel.isEmbeddedTrackGroup(selections[i]!!.trackGroup)) {
                val parent = tracksModel.getParentOfEmbeddedTrackGroup(selections[i]!!.trackGroup)
                var parentStreamIndex = -1
                for (j in selections.indices) {
                    if (selections[j] != null && selections[j]!!.trackGroup == parent) {
                        parentStreamIndex = j
                        break
                    }
                }
                if (parentStreamIndex >= 0) {
                    // The cast assumes the parent slot holds a HespSampleStream created or kept by
                    // the earlier passes.
                    streams[i] = (streams[parentStreamIndex] as HespSampleStream).getEmbeddedSampleStream(selections[i]!!.trackGroup)
                    streamResetFlags[i] = true
                }
            }
        }

        // Streams obtained from parents in the final pass are not added, so period-level loading
        // and buffer queries see only the streams collected in the third and fourth passes.
        sampleStreams = newSampleStreams.toTypedArray()
        return positionUs
    }

    fun release() {
        sampleStreams.forEach { it.release() }
        // Dropping the callback makes any later load requests from streams a no-op.
        callback = null
    }
}

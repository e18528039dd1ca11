/*
 * Loads, buffers and serves one selected top-level track of a HESP presentation. Its media is
 * loaded one segment at a time through the DataSource.Factory on a Loader thread, in the quality
 * that ABR last chose, and Media3's extractors split each segment into samples: the track's own
 * go to its TrackPool, those of the caption and timecode tracks embedded in it to the pools of the
 * embedded streams that getEmbeddedSampleStream hands out. Renderers read every pool in order
 * through readData; a seek inside the buffer moves the pools' cursors, any other seek reloads from
 * the segment that holds the position.
 */
package com.valsafen.android.internal.hesp

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.ParserException
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSourceUtil
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.StatsDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.FormatHolder
import androidx.media3.exoplayer.LoadingInfo
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.SampleStream
import androidx.media3.exoplayer.source.SequenceableLoader
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.common.DataReader
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import com.valsafen.android.internal.buffer.MediaSample
import com.valsafen.android.internal.buffer.SampleBufferPool
import com.valsafen.android.internal.codec.CodecFormat
import com.valsafen.mediacodec.playerext.AVSynchronizer
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException

/**
 * Serves as the SampleStream of its main track and as the SequenceableLoader that fills every
 * pool. The constructor's positionUs picks the first segment to load. It is also reported as the
 * buffered position until samples arrive.
 */
class HespSampleStream(
    val primaryTrackType: Int,
    positionUs: Long,
    private val callback: SequenceableLoader.Callback<HespSampleStream>,
    private var selection: ExoTrackSelection,
    private val latencyCalculator: LatencyCalculator,
    private val clock: HespClock,
    private val dataSourceFactory: DataSource.Factory,
    private val transferListener: TransferListener,
    private val loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    private val eventDispatcher: MediaSourceEventListener.EventDispatcher,
    allocator: Allocator,
    drmSessionManager: DrmSessionManager,
    drmEventDispatcher: DrmSessionEventListener.EventDispatcher,
    embeddedCaptions: List<TrackGroup>,
    embeddedTimecodes: List<TrackGroup>,
    tracksModel: TracksModel,
) : SampleStream, SequenceableLoader, Loader.Callback<HespSampleStream.SegmentLoadable> {

    /** One track's samples; positions are read from it on demand, so changes need no hook. */
    class TrackPool(mimeType: String, synchronizer: AVSynchronizer) : SampleBufferPool(mimeType, synchronizer) {
        override fun notifyChanged() {}
    }

    private val presentation = tracksModel.presentation
    private val tracksModel = tracksModel
    private val track = tracksModel.trackOf(selection.trackGroup)
    private val loader = Loader("HespSampleStream")
    /**
     * The main pool reports to the source's shared synchronizer, whose time reevaluateBuffer sets.
     */
    private val main = Reader(TrackPool(track.mimeType, clock.synchronizer))

    /** Embedded tracks report to a synchronizer of their own, so they leave the A/V figures alone. */
    private val embedded = (embeddedCaptions + embeddedTimecodes).associateWith {
        // !! throws if a group's first format lacks a sample MIME type. SampleOutput also routes
        // extracted tracks by this MIME type, and the first matching group wins.
        Reader(TrackPool(it.getFormat(0).sampleMimeType!!, AVSynchronizer()))
    }
    private val readers = listOf(main) + embedded.values
    /**
     * One CodecFormat per equal Format, across segments. Reader spots format changes by reference,
     * so a fresh instance per segment would force a format read every segment.
     */
    private val codecFormats = HashMap<Format, CodecFormat>()

    /** Index in the selection, whose formats run from the highest bitrate down: start lowest. */
    private var quality = selection.length() - 1
    /**
     * For example, with 2 s segments, a start at 5 s loads segment 2 first.
     */
    private var nextSegment = presentation.segmentOf(positionUs)
    private var resetPositionUs = positionUs
    /**
     * Stays zero until the first segment completes, so no format with a positive bitrate is
     * affordable before then.
     */
    private var bandwidthBps = 0L

    /** Over its byte limit a pool may refuse samples: loading waits until discardBuffer frees room. */
    private val poolFull get() = readers.any { it.pool.bufferedSize > it.pool.maxBufferedSize }
    /**
     * Set when continueLoading declines for a full pool; discardBuffer clears it and asks for
     * loading again once room frees up.
     */
    private var waitingForRoom = false

    private val loadingFinished get() = nextSegment >= presentation.segmentCount

    /**
     * Before everything is loaded, this is the end of the main pool's samples. With an empty pool,
     * it is the position last started or seeked to.
     */
    override fun getBufferedPositionUs(): Long = when {
        loadingFinished -> presentation.durationUs
        main.pool.sampleBuffer.hasSamples() -> main.pool.sampleBuffer.endTime
        else -> resetPositionUs
    }

    /**
     * While a load runs, nextSegment is the one in flight, so the answer is the segment after it;
     * for example, loading segment 3 of 2 s segments gives 8 s.
     */
    override fun getNextLoadPositionUs(): Long =
        if (loadingFinished) presentation.durationUs else presentation.segmentStartUs(if (loader.isLoading) nextSegment + 1 else nextSegment)

    override fun isLoading(): Boolean = loader.isLoading

    override fun continueLoading(loadingInfo: LoadingInfo): Boolean {
        waitingForRoom = poolFull
        if (loader.isLoading || loadingFinished || waitingForRoom) {
            return false
        }
        // At most one segment is in flight, fetched in the quality triggerAbr last chose.
        // tracksModel maps its Format to the manifest quality that holds the address.
        val format = selection.getFormat(quality)
        val loadable = SegmentLoadable(DataSpec(presentation.segmentUri(tracksModel.qualityOf(format), nextSegment)), nextSegment, format)
        val elapsedRealtimeMs = loader.startLoading(loadable, this, loadErrorHandlingPolicy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA))
        eventDispatcher.loadStarted(LoadEventInfo(loadable.taskId, loadable.dataSpec, elapsedRealtimeMs), C.DATA_TYPE_MEDIA, primaryTrackType, format, C.SELECTION_REASON_ADAPTIVE, null, loadable.startUs, loadable.endUs)
        return true
    }

    override fun reevaluateBuffer(positionUs: Long) {
        // Embedded pools have synchronizers of their own, so the position is set on each of them
        // as well as on the shared clock.
        clock.positionUs = positionUs
        embedded.values.forEach { it.pool.synchronizer.currentTime = positionUs }
    }

    /** Drops what lies more than BACK_BUFFER_US behind the position and has been read. */
    fun discardBuffer(positionUs: Long, toKeyframe: Boolean) {
        for (reader in readers) {
            val start = reader.pool.sampleBuffer.startTime
            // Cuts only when the cut point lies at least GAP_TOLERANCE_US past the pool's start.
            // For example, position 10 s with data from 3 s removes 3 s to 9 s.
            if (reader.pool.sampleBuffer.hasSamples() && positionUs - BACK_BUFFER_US >= start + SampleBufferPool.GAP_TOLERANCE_US) {
                reader.pool.removeRange(start, positionUs - BACK_BUFFER_US)
            }
        }
        // Room has been freed after a refused load, so loading resumes through the callback.
        if (waitingForRoom && !poolFull) {
            waitingForRoom = false
            callback.onContinueLoadingRequested(this)
        }
    }

    /** Segment starts are the sync points that a seek can snap to. */
    fun getAdjustedSeekPositionUs(positionUs: Long, seekParameters: SeekParameters): Long {
        val segment = presentation.segmentOf(positionUs)
        // The last segment has no successor, so its start serves as both bounds. For example, with
        // 2 s segments, a seek to 5 s offers 4 s and 6 s to the SeekParameters.
        val next = if (segment + 1 < presentation.segmentCount) segment + 1 else segment
        return seekParameters.resolveSeekPositionUs(positionUs, presentation.segmentStartUs(segment), presentation.segmentStartUs(next))
    }

    /**
     * Uses the same lock as SampleOutput.push, so the loader thread cannot add samples while pools
     * are seeked or cleared.
     */
    @Synchronized
    fun seekToUs(positionUs: Long) {
        // Samples taken out before the seek belong to the old position.
        readers.forEach { it.pending = null }
        // Any result other than -1 counts as inside the main buffer: the embedded pools follow the
        // same seek and loading carries on untouched.
        if (main.pool.seek(positionUs) != -1L) {
            embedded.values.forEach { it.pool.seek(positionUs) }
            return
        }
        // Otherwise the buffer restarts at the segment holding the position, and a running load is
        // canceled so it pushes nothing more.
        if (loader.isLoading) loader.cancelLoading()
        nextSegment = presentation.segmentOf(positionUs)
        resetPositionUs = positionUs
        for (reader in readers) {
            reader.pool.clearAll()
            // Pools accept samples from that segment's start; for example, a seek to 5 s with 2 s
            // segments reloads from 4 s.
            reader.pool.setAllowedRange(presentation.segmentStartUs(nextSegment), Long.MAX_VALUE)
        }
    }

    /** Picks the highest quality that the measured bandwidth affords; going up also needs the latency. */
    fun triggerAbr() {
        // Formats run from the highest bitrate down, so the first within 75% of the bandwidth
        // wins. For example, 4,000,000 bps allows 3,000,000 and picks 2,500,000 among 5,000,000,
        // 2,500,000 and 1,000,000. If none fits, the lowest is used.
        val affordable = (0 until selection.length()).firstOrNull { selection.getFormat(it).bitrate <= bandwidthBps * AbrConfig.BANDWIDTH_FRACTION }
            ?: (selection.length() - 1)
        // A smaller index means a higher bitrate. Going up waits for the latency calculator's
        // approval of the buffered position; going down never waits.
        if (affordable < quality && !latencyCalculator.allowsUpSwitch(getBufferedPositionUs())) {
            return
        }
        quality = affordable
    }

    fun updateTrackSelection(selection: ExoTrackSelection) {
        this.selection = selection
        // Keeps the index inside a shorter selection; for example, index 3 with a new length of 2
        // becomes 1.
        quality = minOf(quality, selection.length() - 1)
    }

    fun getEmbeddedSampleStream(trackGroup: TrackGroup): SampleStream = embedded.getValue(trackGroup)

    fun release() {
        loader.release()
        readers.forEach { it.pool.destroy() }
    }

    override fun isReady(): Boolean = main.isReady()

    override fun maybeThrowError() = main.maybeThrowError()

    override fun readData(formatHolder: FormatHolder, buffer: DecoderInputBuffer, readFlags: Int): Int =
        main.readData(formatHolder, buffer, readFlags)

    override fun skipData(positionUs: Long): Int = main.skipData(positionUs)

    override fun onLoadCompleted(loadable: SegmentLoadable, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        // Bytes times 8,000 over milliseconds gives bits per second; for example, 1,000,000 bytes
        // in 2,000 ms is 4,000,000 bps. The 1 ms floor avoids dividing by zero.
        bandwidthBps = loadable.dataSource.bytesRead * 8_000 / maxOf(1L, loadDurationMs)
        eventDispatcher.loadCompleted(loadable.eventInfo(elapsedRealtimeMs, loadDurationMs), C.DATA_TYPE_MEDIA, primaryTrackType, loadable.format, C.SELECTION_REASON_ADAPTIVE, null, loadable.startUs, loadable.endUs)
        // A load that completed while marked canceled was stopped by a pool that refused a sample,
        // so the same segment is loaded again. Otherwise the next segment follows.
        nextSegment = if (loadable.canceled) loadable.segment else loadable.segment + 1
        callback.onContinueLoadingRequested(this)
    }

    override fun onLoadCanceled(loadable: SegmentLoadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {
        eventDispatcher.loadCanceled(loadable.eventInfo(elapsedRealtimeMs, loadDurationMs), C.DATA_TYPE_MEDIA, primaryTrackType, loadable.format, C.SELECTION_REASON_ADAPTIVE, null, loadable.startUs, loadable.endUs)
        if (!released) callback.onContinueLoadingRequested(this)
    }

    override fun onLoadError(loadable: SegmentLoadable, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int): Loader.LoadErrorAction {
        val eventInfo = loadable.eventInfo(elapsedRealtimeMs, loadDurationMs)
        val loadData = MediaLoadData(C.DATA_TYPE_MEDIA, primaryTrackType, loadable.format, C.SELECTION_REASON_ADAPTIVE, null, loadable.startUs, loadable.endUs)
        val retryDelayMs = loadErrorHandlingPolicy.getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo(eventInfo, loadData, error, errorCount))
        // C.TIME_UNSET from the policy means giving up; otherwise the load retries after the delay
        // without resetting the error count.
        val action = if (retryDelayMs == C.TIME_UNSET) Loader.DONT_RETRY_FATAL else Loader.createRetryAction(false, retryDelayMs)
        eventDispatcher.loadError(eventInfo, loadData, error, !action.isRetry)
        return action
    }

    /** Serves one pool's samples to a renderer, a format change first. */
    inner class Reader(val pool: TrackPool) : SampleStream {
        /**
         * A sample taken from the pool but not yet consumed; it survives format reads and peeks.
         */
        var pending: MediaSample? = null
        private var outputFormat: CodecFormat? = null

        private fun next(): MediaSample? = pending ?: pool.pollNextSample()?.also { pending = it }

        /**
         * Also ready at the end, so the renderer can read the end-of-stream flag.
         */
        override fun isReady(): Boolean = next() != null || loadingFinished

        override fun maybeThrowError() = loader.maybeThrowError()

        override fun readData(formatHolder: FormatHolder, buffer: DecoderInputBuffer, readFlags: Int): Int {
            val sample = next()
            if (sample == null) {
                // The pool is empty but more segments are coming, so the renderer tries again
                // later. The end flag follows the main track's loading, for embedded readers too.
                if (!loadingFinished) return C.RESULT_NOTHING_READ
                buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM)
                return C.RESULT_BUFFER_READ
            }
            // The format goes out first and the sample stays pending, so the next call returns it.
            if (readFlags and SampleStream.FLAG_REQUIRE_FORMAT != 0 || sample.format !== outputFormat) {
                formatHolder.format = sample.format.format
                outputFormat = sample.format
                return C.RESULT_FORMAT_READ
            }
            buffer.timeUs = sample.pts
            buffer.setFlags(if (sample.isSyncSample) C.BUFFER_FLAG_KEY_FRAME else 0)
            if (readFlags and SampleStream.FLAG_OMIT_SAMPLE_DATA == 0) {
                buffer.ensureSpaceForWrite(sample.data.size)
                buffer.data!!.put(sample.data)
            }
            // A peek leaves the sample pending for the next read.
            if (readFlags and SampleStream.FLAG_PEEK == 0) pending = null
            return C.RESULT_BUFFER_READ
        }

        override fun skipData(positionUs: Long): Int {
            var skipped = 0
            // Drops samples whose stream time is before the position; for example, at 10 s,
            // samples at 9.90, 9.95 and 10.00 s skip two.
            while (next()?.let { it.time < positionUs } == true) {
                pending = null
                skipped++
            }
            return skipped
        }
    }

    /** Loads one segment in one quality and extracts its samples into the pools. */
    inner class SegmentLoadable(val dataSpec: DataSpec, val segment: Int, val format: Format) : Loader.Loadable {
        val taskId = LoadEventInfo.getNewId()
        /**
         * Counts the bytes read, which feed the bandwidth estimate and the load events.
         */
        val dataSource = StatsDataSource(dataSourceFactory.createDataSource().apply { addTransferListener(transferListener) })
        val startUs = presentation.segmentStartUs(segment)
        /**
         * segmentStartUs caps at the duration, so the last segment ends at the presentation's end;
         * for example, 9 s in 2 s segments ends segment 4 at 9 s.
         */
        val endUs = presentation.segmentStartUs(segment + 1)

        /**
         * Written by cancelLoad and by push on the loader thread, and read by the extraction loop.
         */
        @Volatile
        var canceled = false

        override fun cancelLoad() {
            canceled = true
        }

        override fun load() {
            // The whole segment is read into memory and the source is closed before extraction,
            // which then works on the array.
            val bytes = try {
                dataSource.open(dataSpec)
                DataSourceUtil.readToEnd(dataSource)
            } finally {
                DataSourceUtil.closeQuietly(dataSource)
            }
            // Each default extractor sniffs a fresh input at offset 0. One that throws counts as
            // not matching, and the first that matches reads the segment.
            val extractor = DefaultExtractorsFactory().createExtractors().firstOrNull { runCatching { it.sniff(inputAt(bytes, 0)) }.getOrDefault(false) }
                ?: throw ParserException.createForMalformedContainer("No extractor reads ${dataSpec.uri}", null)
            val output = SegmentOutput(this)
            extractor.init(output)
            val positionHolder = PositionHolder()
            var input = inputAt(bytes, 0)
            while (!canceled) {
                // A seek request restarts the input at the asked byte offset; any other result
                // keeps reading until the end or a cancel.
                when (extractor.read(input, positionHolder)) {
                    Extractor.RESULT_END_OF_INPUT -> break
                    Extractor.RESULT_SEEK -> input = inputAt(bytes, positionHolder.position)
                }
            }
            extractor.release()
            // Pushes each track's held last sample, ending it at the segment's end.
            output.tracks.forEach { it.push(endUs, false, null) }
        }

        fun eventInfo(elapsedRealtimeMs: Long, loadDurationMs: Long) =
            LoadEventInfo(taskId, dataSpec, dataSource.lastOpenedUri, dataSource.lastResponseHeaders, elapsedRealtimeMs, loadDurationMs, dataSource.bytesRead)
    }

    private fun inputAt(bytes: ByteArray, position: Long): DefaultExtractorInput {
        // The input is given the start offset and the full length, so extractors see true byte
        // positions.
        var offset = position.toInt()
        val reader = DataReader { target, targetOffset, length ->
            if (offset >= bytes.size) {
                C.RESULT_END_OF_INPUT
            } else {
                val count = minOf(length, bytes.size - offset)
                System.arraycopy(bytes, offset, target, targetOffset, count)
                offset += count
                count
            }
        }
        return DefaultExtractorInput(reader, position, bytes.size.toLong())
    }

    /**
     * One SampleOutput per extracted track. The seek map is ignored because every segment is read
     * whole from its start.
     */
    private inner class SegmentOutput(val loadable: SegmentLoadable) : ExtractorOutput {
        val tracks = mutableListOf<SampleOutput>()

        override fun track(id: Int, type: Int): TrackOutput = SampleOutput(loadable).also { tracks += it }

        override fun endTracks() {}

        override fun seekMap(seekMap: SeekMap) {}
    }

    /**
     * Takes one extracted track's samples. The track's format routes it: the stream's own type
     * goes to the main pool, an embedded track's MIME type to that track's pool, anything else is
     * dropped. A sample is held until the next one gives its duration; the last one lasts to the
     * segment's end.
     */
    private inner class SampleOutput(val loadable: SegmentLoadable) : TrackOutput {
        private var pool: TrackPool? = null
        private var codecFormat: CodecFormat? = null
        private val data = ByteArrayOutputStream()
        private var heldTimeUs = 0L
        private var heldSync = false
        private var heldData: ByteArray? = null
        private var lastDurationUs = 0L

        override fun format(format: Format) {
            pool = if (MimeTypes.getTrackType(format.sampleMimeType) == primaryTrackType) {
                main.pool
            } else {
                embedded.entries.firstOrNull { it.key.getFormat(0).sampleMimeType == format.sampleMimeType }?.value?.pool
            }
            codecFormat = codecFormats.getOrPut(format) { CodecFormat(format) }
        }

        /**
         * The reader may return fewer bytes than asked, and only those are added. End of input is
         * allowed only where the extractor says so.
         */
        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int {
            val bytes = ByteArray(length)
            val read = input.read(bytes, 0, length)
            if (read == C.RESULT_END_OF_INPUT) {
                if (allowEndOfInput) return read
                throw EOFException()
            }
            data.write(bytes, 0, read)
            return read
        }

        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
            this.data.write(data.data, data.position, length)
            data.skipBytes(length)
        }

        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
            // The sample ends offset bytes before the end of what was written, and those trailing
            // bytes belong to later samples and are kept. For example, with 1,200 bytes written,
            // size 1,000 and offset 200, bytes 0 to 1,000 form the sample and 1,000 to 1,200
            // remain.
            val all = data.toByteArray()
            val end = all.size - offset
            data.reset()
            data.write(all, end, offset)
            // Extractor times are shifted by the segment's start; for example, 0.5 s in a segment
            // starting at 6 s becomes 6.5 s.
            push(loadable.startUs + timeUs, flags and C.BUFFER_FLAG_KEY_FRAME != 0, all.copyOfRange(end - size, end))
        }

        fun push(timeUs: Long, sync: Boolean, bytes: ByteArray?) {
            val held = heldData
            val pool = pool
            if (held != null && pool != null) {
                // The held sample lasts until the new one starts. If the end-of-segment push is
                // not later than the held sample, the last duration is repeated.
                val durationUs = if (bytes == null && timeUs <= heldTimeUs) lastDurationUs else maxOf(0L, timeUs - heldTimeUs)
                lastDurationUs = durationUs
                synchronized(this@HespSampleStream) {
                    // A canceled load pushes nothing more, whether the cancel came from a seek or
                    // from a refusal.
                    if (!loadable.canceled) {
                        pool.setFormat(codecFormat)
                        // A pool at its byte limit refuses: the segment stops here and is loaded again later.
                        if (pool.pushSample(MediaSample(heldTimeUs, heldTimeUs, durationUs, heldSync, held)) == 1) loadable.canceled = true
                    }
                }
            }
            // The new sample is held until the next one, or the segment's end, gives its duration.
            // With no pool, held samples are never pushed.
            heldTimeUs = timeUs
            heldSync = sync
            heldData = bytes
        }
    }

    companion object {
        /**
         * One second of media is kept behind the playback position.
         */
        const val BACK_BUFFER_US = 1_000_000L
    }
}

/*
 * Tests the HESP media source and its period against a local stub server. The first test prepares
 * the source, creates and prepares a period, selects adaptive video, audio and timecode tracks,
 * and drives loading itself. It then reads samples the way a renderer would, to check the quality
 * switch, seeks inside and past the buffer, and the end of the stream. The other tests check that
 * a full player gets Timecode metadata, that the maxBitrate setting trims the video group, and
 * that a missing manifest's 404 comes out of maybeThrowSourceInfoRefreshError. Every test uses the
 * server started before it, and waitFor keeps the main looper moving while loads run.
 */
package com.valsafen.android.internal.hesp

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.FormatHolder
import androidx.media3.exoplayer.LoadingInfo
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.SampleStream
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.FixedTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader
import org.robolectric.RuntimeEnvironment
import com.valsafen.android.api.source.HespConfiguration
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.metadata.CustomRenderersFactory
import com.valsafen.android.internal.metadata.Timecode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.StubServer
import java.io.File
import java.math.BigInteger
import java.util.concurrent.TimeUnit

/** The stand-in's first timecode: ms since the epoch at media time 0. */
private const val T0 = 1_797_000_000_000L

@RunWith(RobolectricTestRunner::class)
class HespMediaPeriodTest {
    /**
     * A new server is started before each test and stopped after it; its url() is the base of
     * every manifest address used here.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Loops until the condition holds, failing with "timed out" after 10 s of wall-clock time.
     * Each pass advances the Robolectric main looper by stepMs so posted callbacks run, then
     * sleeps 5 ms of real time so work on other threads can progress.
     */
    private fun waitFor(stepMs: Long = 1, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /**
     * Collects one drain of a stream: formats in the order read, sample times in µs, each sample's
     * payload as an unsigned big-endian number, and whether end of stream was reached.
     */
    private class Read(val formats: MutableList<Format> = mutableListOf(), val times: MutableList<Long> = mutableListOf(), val data: MutableList<Long> = mutableListOf(), var ended: Boolean = false)

    /** Reads what the stream holds now, as a renderer would. */
    private fun read(stream: SampleStream): Read {
        val read = Read()
        val holder = FormatHolder()
        val buffer = DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_NORMAL)
        while (true) {
            // Clears the data, time and flags left by the previous sample before the next read.
            buffer.clear()
            when (stream.readData(holder, buffer, 0)) {
                C.RESULT_FORMAT_READ -> read.formats += holder.format!!
                C.RESULT_BUFFER_READ -> {
                    if (buffer.isEndOfStream) return read.also { it.ended = true }
                    // Switches the buffer from writing to reading, so remaining() is the sample's
                    // length.
                    buffer.flip()
                    read.times += buffer.timeUs
                    // An 8-byte timecode sample becomes its millisecond value, for example T0;
                    // toLong keeps only the low 64 bits of longer payloads.
                    read.data += BigInteger(1, ByteArray(buffer.data!!.remaining()).also { buffer.data!!.get(it) }).toLong()
                }
                else -> return read
            }
        }
    }

    /**
     * continueLoading has to report that a load started, and the wait then lasts until that load
     * is no longer running.
     */
    private fun load(period: MediaPeriod, positionUs: Long) {
        assertTrue(period.continueLoading(LoadingInfo.Builder().setPlaybackPositionUs(positionUs).build()))
        waitFor { !period.isLoading }
    }

    @Test
    fun playsTheStubPresentationThroughTheSourceAndPeriod() {
        val source = HespMediaSource(TypedSource("${server.url()}/hesp/presentation.json"), DefaultHttpDataSource.Factory())
        var timeline: Timeline? = null
        // Keeps the latest timeline the source reports, which is how the test knows the manifest
        // has been read.
        val caller = MediaSource.MediaSourceCaller { _, refreshed -> timeline = refreshed }
        source.prepareSource(caller, null, PlayerId.UNSET)
        waitFor { timeline != null }
        // The stub presentation lasts 6 s.
        assertEquals(6_000_000L, timeline!!.getPeriod(0, Timeline.Period()).durationUs)

        val period = source.createPeriod(MediaSource.MediaPeriodId(timeline!!.getUidOfPeriod(0)), DefaultAllocator(true, 65_536), 0)
        var prepared = false
        period.prepare(object : MediaPeriod.Callback {
            override fun onPrepared(mediaPeriod: MediaPeriod) {
                prepared = true
            }

            override fun onContinueLoadingRequested(source: MediaPeriod) {}
        }, 0)
        // Checked right after prepare with no wait, so onPrepared has to be called from inside
        // prepare, with the manifest already read by the source.
        assertTrue(prepared)
        val groups = period.trackGroups
        // The groups come in this order: video, the embedded timecode track, audio.
        val (video, timecode, audio) = listOf(groups[0], groups[1], groups[2])
        assertEquals(listOf(320, 160), List(video.length) { video.getFormat(it).width })
        assertEquals("application/timecode", timecode.getFormat(0).sampleMimeType)
        assertEquals(C.TRACK_TYPE_AUDIO, audio.type)

        val bandwidthMeter: BandwidthMeter = DefaultBandwidthMeter.Builder(RuntimeEnvironment.getApplication()).build()
        // The selections are in the order video, audio, timecode, unlike the groups, and the
        // streams at 166 come back in this order. The adaptive selection spans both video
        // qualities.
        val selections = arrayOf<ExoTrackSelection?>(AdaptiveTrackSelection(video, intArrayOf(0, 1), bandwidthMeter), FixedTrackSelection(audio, 0), FixedTrackSelection(timecode, 0))
        val streams = arrayOfNulls<SampleStream>(3)
        val resetFlags = BooleanArray(3)
        // No stream may be retained, since every flag is false, so each slot gets a new stream and
        // a reset flag.
        period.selectTracks(selections, BooleanArray(3), streams, resetFlags, 0)
        assertTrue(streams.all { it != null } && resetFlags.all { it })
        val (videoStream, audioStream, timecodeStream) = streams.map { it!! }

        // The first segment comes in the lowest quality, samples in order.
        load(period, 0)
        val first = read(videoStream)
        assertEquals(listOf(160), first.formats.map { it.width })
        // Twenty video samples 100 ms apart fill the first 2 s segment: 0, 100 000 … 1 900 000 µs.
        assertEquals(List(20) { it * 100_000L }, first.times)
        val sound = read(audioStream)
        assertEquals("audio/mp4a-latm", sound.formats.single().sampleMimeType)
        assertTrue(sound.times.size > 40 && sound.times.zipWithNext().all { (a, b) -> a < b })
        val timecodes = read(timecodeStream)
        assertEquals("application/timecode", timecodes.formats.single().sampleMimeType)
        // One timecode per second of media time, each carrying T0 plus that time in ms.
        assertEquals(listOf(0L, 1_000_000L), timecodes.times)
        assertEquals(listOf(T0, T0 + 1_000), timecodes.data)
        // The buffer ends where the first segment ends.
        assertEquals(2_000_000L, period.bufferedPositionUs)

        // Once the ABR interval has passed, the measured bandwidth moves the next segment up.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // Lets the adaptive selection look at the bandwidth measured during the first load before
        // the next load starts.
        period.reevaluateBuffer(0)
        load(period, 0)
        val second = read(videoStream)
        assertEquals(listOf(320), second.formats.map { it.width })
        assertEquals(2_000_000L, second.times.first())
        // The second segment holds the timecodes for 2 s and 3 s.
        assertEquals(listOf(T0 + 2_000, T0 + 3_000), read(timecodeStream).data)

        // A seek inside the buffer lands on the sync sample before the position.
        period.seekToUs(1_500_000)
        val again = read(videoStream)
        // Reading from 1 s goes through the rest of the first segment at 160 and then into the
        // second at 320, so both formats appear.
        assertEquals(listOf(160, 320), again.formats.map { it.width })
        assertEquals(1_000_000L, again.times.first())
        assertEquals(listOf(T0 + 1_000, T0 + 2_000, T0 + 3_000), read(timecodeStream).data)

        // A seek past the buffer reloads from the segment that holds the position, to the end.
        period.seekToUs(5_000_000)
        // 5 s lies past the 4 s buffered, so the streams hold nothing until the next load.
        assertEquals(0, read(videoStream).times.size)
        load(period, 5_000_000)
        val last = read(videoStream)
        assertEquals(4_000_000L, last.times.first())
        // The segment from 4 s is the last of the 6 s presentation, so video and audio both reach
        // end of stream.
        assertTrue(last.ended)
        assertTrue(read(audioStream).ended)

        source.releasePeriod(period)
        source.releaseSource(caller)
    }

    @Test
    fun aPlayerBuiltWithTheRenderersFactoryGetsTheEmbeddedTimecodes() {
        // The video track, the timecode track's parent, needs a decoder to be selected.
        DeviceDecoders.install()
        val context = RuntimeEnvironment.getApplication()
        val player = ExoPlayer.Builder(context, CustomRenderersFactory(context)).build()
        val timecodes = mutableListOf<Timecode>()
        player.addListener(object : Player.Listener {
            override fun onMetadata(metadata: Metadata) {
                timecodes += List(metadata.length()) { metadata[it] }.filterIsInstance<Timecode>()
            }
        })
        player.setMediaSource(HespMediaSource(TypedSource("${server.url()}/hesp/presentation.json"), DefaultHttpDataSource.Factory()))
        player.prepare()
        waitFor(stepMs = 10) { timecodes.isNotEmpty() }
        // The first Timecode carries T0, the value at media time 0, and the uid of the timeline's
        // first period.
        assertEquals(Timecode(T0, player.currentTimeline.getUidOfPeriod(0)), timecodes.first())
        player.release()
    }

    @Test
    fun theBitrateCapLeavesOutHigherQualitiesButKeepsTheLowest() {
        // The manifest is read straight from the stub's data file with an empty base Uri. The
        // period is then built by hand, without the source.
        val presentation = File(StubServer.DATA, "hesp/presentation.json").inputStream().use { HespPresentation.parse(Uri.EMPTY, it) }
        val clock = HespClock()
        val period = HespMediaPeriod(
            presentation, TypedSource("${server.url()}/hesp/presentation.json", HespConfiguration(mapOf("maxBitrate" to 50_000.0))),
            Loader("test"), DefaultAllocator(true, 65_536), DefaultHttpDataSource.Factory(), DrmSessionManager.DRM_UNSUPPORTED,
            DrmSessionEventListener.EventDispatcher(), DefaultLoadErrorHandlingPolicy(), MediaSourceEventListener.EventDispatcher(),
            clock, LatencyCalculator(clock), DefaultBandwidthMeter.Builder(RuntimeEnvironment.getApplication()).build(),
        )
        val capped = period.trackGroups[0]
        // With the 50 000 cap only the 160-wide quality remains in the video group.
        assertEquals(listOf(160), List(capped.length) { capped.getFormat(it).width })
    }

    @Test
    fun aMissingManifestSurfacesAsTheSourcesError() {
        val source = HespMediaSource(TypedSource("${server.url()}/hesp/missing.json"), DefaultHttpDataSource.Factory())
        val caller = MediaSource.MediaSourceCaller { _, _ -> }
        source.prepareSource(caller, null, PlayerId.UNSET)
        var error: Throwable? = null
        // The condition holds once maybeThrowSourceInfoRefreshError throws, and the thrown error
        // is kept. The 500 ms steps move looper time faster, as the error may only surface after
        // further load attempts.
        waitFor(stepMs = 500) { runCatching { source.maybeThrowSourceInfoRefreshError() }.onFailure { error = it }.isFailure }
        assertEquals(404, (error as HttpDataSource.InvalidResponseCodeException).responseCode)
        source.releaseSource(caller)
    }
}

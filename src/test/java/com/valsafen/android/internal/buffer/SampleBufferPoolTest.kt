/*
 * Robolectric tests of SampleBufferPool's buffering rules. They cover the allowed time window, the
 * byte limit and pushSample's return codes, and how the pool recovers when its buffer rejects a
 * sample. They also cover seeking to sync samples and removing time ranges. Pools are anonymous
 * subclasses whose notifyChanged does nothing. The pools share one AVSynchronizer whose
 * videoFigures the tests read. The figures asserted here match first time, end time and their
 * difference, or -1, -1, 0 when empty.
 */
package com.valsafen.android.internal.buffer

import androidx.media3.common.Format
import com.valsafen.android.internal.codec.CodecFormat
import com.valsafen.mediacodec.metrics.HespMetricsCollector
import com.valsafen.mediacodec.playerext.AVSynchronizer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SampleBufferPoolTest {
    /**
     * JUnit creates a new instance per test, so each test gets a new synchronizer that all of its
     * pools share.
     */
    private val synchronizer = AVSynchronizer()

    private fun pool(mimeType: String = "video/avc") = object : SampleBufferPool(mimeType, synchronizer) {
        override fun notifyChanged() {}
    }

    /**
     * timeUs is passed as both times. Defaults are a 100 ms duration and 10 bytes of data.
     */
    private fun sample(timeUs: Long, sync: Boolean = false, durationUs: Long = 100_000, data: ByteArray = ByteArray(10)) =
        MediaSample(timeUs, timeUs, durationUs, sync, data)

    /** Ten samples of 100 ms from 0, sync every 500 ms. */
    private fun filled() = pool().apply { for (i in 0 until 10) pushSample(sample(i * 100_000L, i % 5 == 0)) }

    private fun times(pool: SampleBufferPool) = pool.sampleBuffer.samples.map { it.time }

    @Test
    fun allowedWindowKeepsASampleStraddlingTheLowerBoundAndDropsWhatLiesOutside() {
        val pool = pool()
        // Bounds are in microseconds: 10 s to 20 s.
        pool.setAllowedRange(10_000_000, 20_000_000)
        // This sample ends at 9.999 s, before the lower bound, so it is dropped.
        pool.pushSample(sample(9_980_000, durationUs = 19_000))
        // This sample ends at 10.01 s, straddling the lower bound, so it is kept.
        pool.pushSample(sample(9_990_000, durationUs = 20_000))
        // Starting 1 ms past the upper bound, this sample is dropped.
        pool.pushSample(sample(20_001_000))
        // Starting 999 µs past the upper bound, this sample is still kept.
        pool.pushSample(sample(20_000_999))
        assertEquals(listOf(9_990_000L, 20_000_999L), times(pool))
    }

    @Test
    fun overTheByteLimitAPushIsRefusedUntilAPlayedGroupCanBeFreed() {
        val pool = pool("audio/mp4a-latm")
        // Each array is just over half the limit, so two of them exceed it.
        val half = ByteArray((pool.maxBufferedSize / 2 + 1).toInt())
        assertEquals(0, pool.pushSample(sample(0, true, data = half)))
        // The push that crosses the limit is still accepted; only pushes after that are refused.
        assertEquals(0, pool.pushSample(sample(100_000, true, data = half)))
        assertEquals(1, pool.pushSample(sample(200_000, true)))
        assertEquals(listOf(0L, 100_000L), times(pool))

        // Playing the sample at 0 makes its one-sample group freeable.
        pool.pollNextSample()
        // The played group is freed to make room, so the push is accepted.
        assertEquals(0, pool.pushSample(sample(200_000, true)))
        assertEquals(listOf(100_000L, 200_000L), times(pool))
        // Freeing the group did not move the read position.
        assertEquals(100_000L, pool.pollNextSample().time)
    }

    @Test
    fun aSampleThatCannotBePlacedClearsTheBufferAndStartsANewOne() {
        val pool = pool()
        // This buffer answers 2 to every sample once it holds one.
        pool.sampleBuffer = object : SampleBuffer(TrackType.VIDEO) {
            override fun addSample(sample: MediaSample) = if (samples.isEmpty()) super.addSample(sample) else 2
        }.apply { addSample(sample(0, true)) }
        // The pool handles the 2 by replacing the buffer with one holding only the new sample, and
        // still reports 0.
        assertEquals(0, pool.pushSample(sample(5_000_000, true)))
        assertEquals(listOf(5_000_000L), times(pool))
        assertArrayEquals(longArrayOf(5_000_000, 5_100_000, 100_000), synchronizer.videoFigures)
    }

    @Test
    fun seekLandsOnTheSyncSampleOfTheTargetsGroupOrFails() {
        val pool = pool()
        // Sync samples sit at indices 0 and 3, which are times 0 and 100_000.
        for ((i, time) in listOf(0L, 33_000L, 66_000L, 100_000L, 133_000L).withIndex()) pool.pushSample(sample(time, i % 3 == 0, 33_333))
        // The time 133_000 lies in the group that starts at the sync sample 100_000.
        assertEquals(100_000L, pool.seek(133_000))
        assertEquals(100_000L, pool.pollNextSample().time)
        // Half a second before the first sample still lands on it, but 0.8 s before fails.
        assertEquals(0L, pool.seek(-500_000))
        assertEquals(-1L, pool.seek(-800_000))
        assertEquals(-1L, pool.seek(5_000_000))
        // A target in a hole between buffered islands is not in the buffer.
        val holed = pool()
        // Two islands, each starting with a sync sample at 0 and at 1_000_000, leave a gap from
        // 200_000.
        for (time in listOf(0L, 100_000L, 1_000_000L, 1_100_000L)) holed.pushSample(sample(time, time % 1_000_000 == 0L))
        assertEquals(-1L, holed.seek(600_000))

        // A format change after the last sync sample leaves nothing to start decoding from.
        val switched = pool()
        switched.setFormat(CodecFormat(Format.Builder().build()))
        switched.pushSample(sample(0, true))
        switched.setFormat(CodecFormat(Format.Builder().build()))
        switched.pushSample(sample(100_000))
        switched.pushSample(sample(200_000))
        assertEquals(-1L, switched.seek(200_000))
    }

    @Test
    fun removeRangeClearsACoveredBufferIgnoresAnOutsideRangeAndTrimsAPartialOne() {
        // Sync samples are at 0 and 500_000.
        val pool = filled()
        pool.removeRange(2_000_000, 3_000_000)
        assertEquals(10, pool.sampleBuffer.sampleCount)
        // An empty range and a reversed range are both ignored.
        pool.removeRange(300_000, 300_000)
        pool.removeRange(600_000, 300_000)
        assertEquals(10, pool.sampleBuffer.sampleCount)

        // The cut widens back to the group's sync sample at 500_000, leaving 0 to 400_000.
        pool.removeRange(550_000, 2_000_000)
        assertEquals(List(5) { it * 100_000L }, times(pool))
        assertArrayEquals(longArrayOf(0, 500_000, 500_000), synchronizer.videoFigures)

        repeat(3) { pool.pollNextSample() }
        // After three polls, removing up to 250_000 leaves 300_000 onward, and reading resumes
        // there.
        pool.removeRange(0, 250_000)
        assertEquals(listOf(300_000L, 400_000L), times(pool))
        assertEquals(300_000L, pool.pollNextSample().time)

        pool.removeRange(0, 10_000_000)
        assertEquals(0, pool.sampleBuffer.sampleCount)
        assertArrayEquals(longArrayOf(-1, -1, 0), synchronizer.videoFigures)
    }

    @Test
    fun setFormatCountsAQualityChangeOnlyForAnotherFormat() {
        // The collector is shared, so the test compares against the count taken before it.
        val metrics = HespMetricsCollector.getCollector()
        val pool = pool()
        val format = CodecFormat(Format.Builder().setWidth(320).build())
        val before = metrics.qualityChangesVideo
        pool.setFormat(format)
        // Setting the same format again adds nothing; only the different width counts, giving +2.
        pool.setFormat(format)
        pool.setFormat(CodecFormat(Format.Builder().setWidth(160).build()))
        assertEquals(before + 2, metrics.qualityChangesVideo)
    }
}

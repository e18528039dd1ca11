/*
 * Tests ThumbnailMetadataRenderer with a 20 s lookahead. It checks which formats count as a
 * thumbnail track: a label of exactly "thumbnails" plus a WebVTT codec. It also checks that other
 * tracks are output only up to 20 s past the position, while a thumbnail track is output in full.
 * renderAt5s feeds both cases the same three samples from a fake stream and renders at 5 s.
 */
package com.valsafen.android.internal.metadata

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Clock
import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.FormatHolder
import androidx.media3.exoplayer.RendererConfiguration
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream
import androidx.media3.extractor.text.CueEncoder
import com.valsafen.android.internal.thumbnail.decoder.ThumbnailDecoderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import kotlin.time.Duration.Companion.seconds

@RunWith(RobolectricTestRunner::class)
class ThumbnailMetadataRendererTest {

    /**
     * Collects every Metadata the renderer outputs.
     */
    private val output = mutableListOf<Metadata>()

    /**
     * Gives the renderer the output collector, the decoder factory and a 20 s lookahead.
     */
    private fun renderer(factory: MetadataDecoderFactory) = ThumbnailMetadataRenderer(output::add, null, factory, 20.seconds)

    private fun format(label: String?, codecs: String?) = Format.Builder()
        .setLabel(label).setCodecs(codecs).setSampleMimeType(MimeTypes.APPLICATION_MEDIA3_CUES).build()

    @Test
    fun aThumbnailFormatIsLabelledThumbnailsAndNamesWebVttAmongItsCodecs() {
        val renderer = renderer(ThumbnailDecoderFactory)
        // The label must be exactly "thumbnails", case included. The codecs must name text/vtt or
        // application/mp4vtt, alone or among other codecs. The wvtt codec name, no label and no
        // codecs are all refused.
        assertTrue(renderer.isThumbnailFormat(format("thumbnails", MimeTypes.TEXT_VTT)))
        assertTrue(renderer.isThumbnailFormat(format("thumbnails", "text/vtt avc1")))
        assertTrue(renderer.isThumbnailFormat(format("thumbnails", MimeTypes.APPLICATION_MP4VTT)))
        assertFalse(renderer.isThumbnailFormat(format("Thumbnails", MimeTypes.TEXT_VTT)))
        assertFalse(renderer.isThumbnailFormat(format(null, MimeTypes.TEXT_VTT)))
        assertFalse(renderer.isThumbnailFormat(format("thumbnails", null)))
        assertFalse(renderer.isThumbnailFormat(format("thumbnails", "wvtt")))
    }

    @Test
    fun otherTracksAreRenderedTwentySecondsAheadOfThePosition() {
        val timecode = Format.Builder().setSampleMimeType("application/timecode").build()
        val payload = { ms: Long -> ByteBuffer.allocate(8).putLong(ms).array() }
        renderAt5s(renderer(TimecodeDecoderFactory()), timecode, payload)
        // At 5 s the window ends at 25 s, so the samples at 0 and 10 s are output and the one at
        // 30 s is held back.
        assertEquals(listOf(0L, 10_000_000L), output.map { it.presentationTimeUs })
    }

    @Test
    fun aWebVttThumbnailsTrackIsRenderedAllAtOnce() {
        val payload = { ms: Long -> CueEncoder().encode(listOf(Cue.Builder().setText("t$ms.png").build()), 1_000_000) }
        renderAt5s(renderer(ThumbnailDecoderFactory), format("thumbnails", MimeTypes.TEXT_VTT), payload)
        // The thumbnails track is output whole, 30 s sample included, even though it lies past the
        // 25 s window.
        assertEquals(listOf(0L, 10_000_000L, 30_000_000L), output.map { it.presentationTimeUs })
    }

    // Enables the renderer on samples at 0, 10 s and 30 s and renders at 5 s (the first call reads the format).
    private fun renderAt5s(renderer: ThumbnailMetadataRenderer, format: Format, payload: (Long) -> ByteArray) {
        // Sample times in ms; readData turns them into µs.
        val samples = ArrayDeque(listOf(0L, 10_000L, 30_000L))
        val stream = object : SampleStream {
            // The first read returns the format, and every read after it returns a sample.
            var formatRead = false
            override fun isReady() = true
            override fun maybeThrowError() {}
            override fun skipData(positionUs: Long) = 0
            override fun readData(formatHolder: FormatHolder, buffer: DecoderInputBuffer, readFlags: Int): Int {
                if (!formatRead) {
                    formatRead = true
                    formatHolder.format = format
                    return C.RESULT_FORMAT_READ
                }
                // Once the samples run out the stream gives nothing read, not end of stream, so
                // the renderer keeps waiting for more.
                val ms = samples.removeFirstOrNull() ?: return C.RESULT_NOTHING_READ
                val data = payload(ms)
                buffer.ensureSpaceForWrite(data.size)
                buffer.data!!.put(data)
                buffer.timeUs = ms * 1000
                buffer.setFlags(C.BUFFER_FLAG_KEY_FRAME)
                return C.RESULT_BUFFER_READ
            }
        }
        renderer.init(0, PlayerId.UNSET, Clock.DEFAULT)
        // Enables at position 0 with the start of the stream allowed to render, no offset, and an
        // arbitrary period id.
        renderer.enable(RendererConfiguration.DEFAULT, arrayOf(format), stream, 0, false, true, 0, 0, MediaSource.MediaPeriodId(Any()))
        // The first call reads the format, and the later calls give the renderer passes to read
        // and output the samples.
        repeat(3) { renderer.render(5_000_000, 0) }
    }
}

/*
 * Checks that each metadata decoder factory reports support for exactly the formats it can create
 * decoders for. It also checks that a timecode decoder carries the period id set on
 * MediaPeriodDecoderFactory before the decoder was created, reads the first 8 bytes as a
 * big-endian value, and gives null for a shorter sample.
 */
package com.valsafen.android.internal.metadata

import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.extractor.metadata.MetadataInputBuffer
import com.valsafen.android.internal.media.decoder.MediaPeriodDecoderFactory
import com.valsafen.android.internal.thumbnail.decoder.ThumbnailDecoderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecoderFactoriesTest {

    /**
     * Builds a format with the given label and codecs, whose sample MIME type is the Media3 cues
     * type unless one is given.
     */
    private fun cues(label: String, codecs: String?, mimeType: String = MimeTypes.APPLICATION_MEDIA3_CUES) =
        Format.Builder().setLabel(label).setCodecs(codecs).setSampleMimeType(mimeType).build()

    /**
     * In order: thumbnails whose codecs name WebVTT, thumbnails with WebVTT as the sample type and
     * no codecs, captions, timecode, ID3, and an unknown type.
     */
    private val formats = listOf(
        cues("thumbnails", MimeTypes.TEXT_VTT),
        cues("thumbnails", null, MimeTypes.TEXT_VTT),
        cues("captions", MimeTypes.TEXT_VTT),
        Format.Builder().setSampleMimeType("application/timecode").build(),
        Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_ID3).build(),
        Format.Builder().setSampleMimeType("application/x-unknown").build(),
    )

    @Test
    fun eachFactorySupportsExactlyTheFormatsItCreatesDecodersFor() {
        // The thumbnail factory takes only the first format, and the timecode factory takes the
        // timecode and ID3 formats.
        val supported = mapOf(
            ThumbnailDecoderFactory to listOf(true, false, false, false, false, false),
            TimecodeDecoderFactory() to listOf(false, false, false, true, true, false),
        )
        supported.forEach { (factory: MetadataDecoderFactory, expected) ->
            assertEquals(expected, formats.map(factory::supportsFormat))
            // createDecoder has to succeed exactly where supportsFormat is true and throw
            // everywhere else.
            assertEquals(expected, formats.map { runCatching { factory.createDecoder(it) }.isSuccess })
        }
    }

    @Test
    fun aTimecodeDecoderCreatedAfterThePeriodIdKnowsThatPeriodAndSkipsShortSamples() {
        val factory = MediaPeriodDecoderFactory(TimecodeDecoderFactory())
        val format = formats[3]
        val first = factory.createDecoder(format)
        // The id is taken when a decoder is created, so first keeps a null period and second gets
        // "next".
        factory.setMediaPeriodId(MediaSource.MediaPeriodId("next"))
        val second = factory.createDecoder(format)
        // The first 8 bytes read big-endian as 0x0000018000000007, and the trailing 99 is ignored.
        val sample = byteArrayOf(0, 0, 1, 0x80.toByte(), 0, 0, 0, 7, 99)
        assertEquals(Metadata(Timecode(0x0000_0180_0000_0007L, null)), first.decode(input(sample)))
        assertEquals(Metadata(Timecode(0x0000_0180_0000_0007L, "next")), second.decode(input(sample)))
        // Seven bytes are too short for a timecode, and the decoder returns null.
        assertNull(second.decode(input(sample.copyOf(7))))
    }

    /**
     * Writes the bytes and flips the buffer so the decoder reads them from the start.
     */
    private fun input(bytes: ByteArray) = MetadataInputBuffer().apply {
        ensureSpaceForWrite(bytes.size)
        data!!.put(bytes)
        flip()
    }
}

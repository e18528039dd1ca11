/*
 * Decoder factory for WebVTT thumbnails tracks: a track labelled "thumbnails" whose codecs name
 * WebVTT, its cues parsed during extraction (sample MIME type application/x-media3-cues). Each
 * cue's text is an image address, optionally with "#xywh=x,y,width,height"; each sample becomes
 * one Thumbnail entry per cue, for the sample's time range.
 */
package com.valsafen.android.internal.thumbnail.decoder

import android.graphics.Rect
import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.extractor.metadata.MetadataDecoder
import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.metadata.SimpleMetadataDecoder
import androidx.media3.extractor.text.CueDecoder
import com.valsafen.android.internal.media.decoder.MediaPeriodDecoder
import com.valsafen.android.internal.thumbnail.Thumbnail
import java.nio.ByteBuffer

object ThumbnailDecoderFactory : MetadataDecoderFactory {

    override fun supportsFormat(format: Format): Boolean =
        format.label == "thumbnails" &&
            format.sampleMimeType == MimeTypes.APPLICATION_MEDIA3_CUES &&
            format.codecs?.split(' ')?.any { it == MimeTypes.TEXT_VTT || it == MimeTypes.APPLICATION_MP4VTT } == true

    override fun createDecoder(format: Format): MetadataDecoder {
        require(supportsFormat(format)) { "Not a WebVTT thumbnails track: $format" }
        return ThumbnailDecoder()
    }

    private class ThumbnailDecoder : SimpleMetadataDecoder(), MediaPeriodDecoder {

        private val cueDecoder = CueDecoder()
        private var periodUid: Any? = null

        override fun setMediaPeriodId(mediaPeriodId: MediaSource.MediaPeriodId) {
            periodUid = mediaPeriodId.periodUid
        }

        override fun decode(inputBuffer: MetadataInputBuffer, buffer: ByteBuffer): Metadata {
            val cues = cueDecoder.decode(inputBuffer.timeUs, buffer.array(), 0, buffer.limit())
            return Metadata(cues.cues.mapNotNull { cue ->
                cue.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { text ->
                    Thumbnail(cues.durationUs, text.substringBefore("#xywh="), region(text), periodUid)
                }
            })
        }

        // "#xywh=pixel:0,90,160,90" or "#xywh=0,90,160,90" gives Rect(0, 90, 160, 180).
        private fun region(text: String): Rect? =
            text.substringAfter("#xywh=", "").removePrefix("pixel:").split(',')
                .mapNotNull { it.trim().toIntOrNull() }
                .takeIf { it.size == 4 }
                ?.let { (x, y, width, height) -> Rect(x, y, x + width, y + height) }
    }
}

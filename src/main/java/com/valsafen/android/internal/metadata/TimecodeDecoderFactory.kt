/*
 * Chooses a metadata decoder for each track format. Samples typed "application/timecode" go to
 * TimecodeDecoder, and every other format falls through to the Media3 default factory.
 */
package com.valsafen.android.internal.metadata

import androidx.media3.common.Format
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.extractor.metadata.MetadataDecoder

class TimecodeDecoderFactory: MetadataDecoderFactory {

    private val defaultFactory: MetadataDecoderFactory = MetadataDecoderFactory.DEFAULT

    override fun createDecoder(format: Format): MetadataDecoder = when {
        format.sampleMimeType == "application/timecode" -> TimecodeDecoder()
        else -> defaultFactory.createDecoder(format)
    }

    /**
     * Must agree with createDecoder, because the renderer only asks for a decoder for formats this
     * reports as supported.
     */
    override fun supportsFormat(format: Format): Boolean = when {
        format.sampleMimeType == "application/timecode" -> true
        else -> defaultFactory.supportsFormat(format)
    }
}

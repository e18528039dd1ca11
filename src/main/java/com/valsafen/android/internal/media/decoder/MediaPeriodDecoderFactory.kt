/*
 * Wraps a MetadataDecoderFactory and tells the decoders it creates which media period they read.
 * The renderer sets the period id before each stream's decoder is created, so a decoder that is
 * a MediaPeriodDecoder gets the period of its stream; other decoders are handed on unchanged.
 */
package com.valsafen.android.internal.media.decoder

import androidx.media3.common.Format
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.extractor.metadata.MetadataDecoder

/** A metadata decoder that is told the media period whose samples it decodes. */
interface MediaPeriodDecoder : MetadataDecoder {
    fun setMediaPeriodId(mediaPeriodId: MediaSource.MediaPeriodId)
}

class MediaPeriodDecoderFactory(private val factory: MetadataDecoderFactory) : MetadataDecoderFactory {

    private var mediaPeriodId: MediaSource.MediaPeriodId? = null

    fun setMediaPeriodId(mediaPeriodId: MediaSource.MediaPeriodId) {
        this.mediaPeriodId = mediaPeriodId
    }

    override fun supportsFormat(format: Format): Boolean = factory.supportsFormat(format)

    override fun createDecoder(format: Format): MetadataDecoder = factory.createDecoder(format).also { decoder ->
        val periodId = mediaPeriodId
        if (decoder is MediaPeriodDecoder && periodId != null) decoder.setMediaPeriodId(periodId)
    }
}

/*
 * Wraps a Media3 MetadataRenderer and keeps its decoder factory told which media period is being
 * read. The same factory instance is handed to the inner renderer and also kept here, so a period
 * id set here is seen when the inner renderer builds a decoder. Both enable and replaceStream
 * store the id first and only then delegate.
 */
package com.valsafen.android.internal.metadata

import android.os.Looper
import androidx.media3.common.Format
import androidx.media3.exoplayer.RendererConfiguration
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.exoplayer.metadata.MetadataRenderer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream
import com.valsafen.android.internal.media.decoder.MediaPeriodDecoderFactory

/**
 * Metadata renderer which passes the media period of the current stream to its decoder factory.
 */
open class PeriodAwareMetadataRenderer(
    output: MetadataOutput,
    outputLooper: Looper?,
    private val decoderFactory: MediaPeriodDecoderFactory,
    outputMetadataEarly: Boolean
) : DelegatingRenderer(MetadataRenderer(output, outputLooper, decoderFactory, outputMetadataEarly)) {

    // Wraps a plain MetadataDecoderFactory so that it can be told the media period id.
    constructor(
        output: MetadataOutput,
        outputLooper: Looper?,
        decoderFactory: MetadataDecoderFactory,
        outputMetadataEarly: Boolean = false
    ) : this(output, outputLooper, MediaPeriodDecoderFactory(decoderFactory), outputMetadataEarly)

    override fun enable(
        configuration: RendererConfiguration,
        formats: Array<out Format>,
        stream: SampleStream,
        positionUs: Long,
        joining: Boolean,
        mayRenderStartOfStream: Boolean,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId
    ) {
        // This comes before delegating because the inner metadata renderer creates its decoder
        // when a stream is set, so the factory must already hold this period's id.
        decoderFactory.setMediaPeriodId(mediaPeriodId)
        super.enable(configuration, formats, stream, positionUs, joining, mayRenderStartOfStream, startPositionUs, offsetUs, mediaPeriodId)
    }

    override fun replaceStream(
        formats: Array<out Format>,
        stream: SampleStream,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId
    ) {
        // Uses the same order as enable: a replaced stream may belong to the next period, and its
        // decoder must see that period's id.
        decoderFactory.setMediaPeriodId(mediaPeriodId)
        super.replaceStream(formats, stream, startPositionUs, offsetUs, mediaPeriodId)
    }
}

/*
 * Feeds thumbnail metadata to the output ahead of playback. On each enable or replaceStream it
 * checks whether the new stream's first format is a WebVTT thumbnails track and stores the answer.
 * render then asks the inner renderer either for everything at once or for a fixed window ahead of
 * the position.
 */
package com.valsafen.android.internal.metadata

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.RendererConfiguration
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream
import kotlin.time.Duration

/**
 * Subclass of PeriodAwareMetadataRenderer which forwards thumbnail metadata to the output prior
 * to being active.
 */
class ThumbnailMetadataRenderer(
    output: MetadataOutput,
    outputLooper: Looper?,
    decoderFactory: MetadataDecoderFactory,
    targetBuffer: Duration
) : PeriodAwareMetadataRenderer(output, outputLooper, decoderFactory, false) {

    /**
     * The 20 seconds passed from CustomRenderersFactory becomes 20,000,000 µs.
     */
    private val targetBufferUs: Long = targetBuffer.inWholeMicroseconds

    private var outputEagerly: Boolean = false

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
        // Only the first format decides the mode for the whole stream.
        this.outputEagerly = isThumbnailFormat(formats[0])
        super.enable(configuration, formats, stream, positionUs, joining, mayRenderStartOfStream, startPositionUs, offsetUs, mediaPeriodId)
    }

    override fun replaceStream(
        formats: Array<out Format>,
        stream: SampleStream,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId
    ) {
        this.outputEagerly = isThumbnailFormat(formats[0])
        super.replaceStream(formats, stream, startPositionUs, offsetUs, mediaPeriodId)
    }

    // A thumbnails track whose codecs list WebVTT.
    fun isThumbnailFormat(format: Format): Boolean = when {
        // The label must match exactly, so "Thumbnails" or a null label gives false.
        format.label != "thumbnails" -> false
        else -> format.codecs?.split(' ')?.let {
            // Codecs are split on single spaces, so "text/vtt avc1" passes, while a null codecs
            // string yields false.
            it.contains(MimeTypes.TEXT_VTT) || it.contains(MimeTypes.APPLICATION_MP4VTT)
        } ?: false
    }

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        // With targetBufferUs at 20,000,000 and positionUs at 5,000,000, the inner renderer is
        // asked for metadata up to 25,000,000 µs.
        super.render(when (outputEagerly) {
            // send the highest value possible to make it render the metadata the first chance it gets
            true -> Long.MAX_VALUE
            // otherwise render ahead of the position by the target buffer
            false -> positionUs + targetBufferUs
        }, elapsedRealtimeUs)
    }

    /**
     * Reported as text, and because getCapabilities returns this wrapper, track selection sees it
     * too. That lets this renderer be given a text-typed WebVTT thumbnail track.
     */
    override fun getTrackType(): Int {
        return C.TRACK_TYPE_TEXT
    }
}

/*
 * Builds the player's renderer list with custom metadata and text renderers in place of the
 * defaults. Metadata gets two renderers, thumbnails first and timecode second, and text gets a
 * single TextRenderer.
 */
package com.valsafen.android.internal.metadata

import android.content.Context
import android.os.Looper
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.exoplayer.text.TextOutput
import com.valsafen.android.internal.thumbnail.decoder.ThumbnailDecoderFactory
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class CustomRenderersFactory(
    context: Context,
    private val outputMetadataEarly: Boolean = false,
) : DefaultRenderersFactory(context) {

    override fun buildMetadataRenderers(
        context: Context,
        output: MetadataOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>
    ) {
        // Reads thumbnail metadata 20 seconds ahead of playback. Early output is fixed off for
        // this renderer, so outputMetadataEarly only reaches the timecode renderer.
        out.add(ThumbnailMetadataRenderer(
            output,
            outputLooper,
            ThumbnailDecoderFactory,
            20.toDuration(DurationUnit.SECONDS))
        )

        out.add(PeriodAwareMetadataRenderer(
            output,
            outputLooper,
            TimecodeDecoderFactory(),
            outputMetadataEarly))
    }

    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>
    ) {
        // Nothing else is added, so this is the only text renderer.
        out.add(TextRenderer(output, outputLooper))
    }
}

/*
 * The player's text renderer: Media3's TextRenderer, except that it turns down WebVTT thumbnails
 * tracks. Both renderers report the text type and would handle such a track equally; track
 * mapping gives a tie to the earlier renderer, the text one, which would show the thumbnails'
 * image addresses as cues. Declining them leaves them to ThumbnailMetadataRenderer.
 */
package com.valsafen.android.internal.metadata

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.text.TextOutput
import com.valsafen.android.internal.thumbnail.decoder.ThumbnailDecoderFactory

class TextRenderer(output: TextOutput, outputLooper: Looper) :
    DelegatingRenderer(androidx.media3.exoplayer.text.TextRenderer(output, outputLooper)) {

    override fun supportsFormat(format: Format): Int = when {
        ThumbnailDecoderFactory.supportsFormat(format) -> RendererCapabilities.create(C.FORMAT_UNSUPPORTED_SUBTYPE)
        else -> super.supportsFormat(format)
    }
}

/*
 * Checks that the decoder created for a VTT-coded cue format labelled thumbnails turns encoded
 * cues into thumbnails. The cue texts are encoded with CueEncoder and written into a metadata
 * input buffer. That buffer is decoded, and the decoded entries are compared in order with the
 * expected list.
 */
package com.valsafen.android.internal.thumbnail.decoder

import android.graphics.Rect
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.text.Cue
import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.text.CueEncoder
import com.valsafen.android.internal.thumbnail.Thumbnail
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThumbnailDecoderFactoryTest {

    @Test
    fun eachCueBecomesAThumbnailWithItsRegionWhenTheAddressNamesOne() {
        val format = Format.Builder().setLabel("thumbnails").setCodecs(MimeTypes.TEXT_VTT)
            .setSampleMimeType(MimeTypes.APPLICATION_MEDIA3_CUES).build()
        val texts = listOf("a.png#xywh=10,20,160,90", "b.png#xywh=pixel:0,90,160,90", " c.png ", "d.png#xywh=1,2,3", "")
        // The region for an xywh address is x, y, x plus width, y plus height, so 10,20,160,90
        // gives Rect(10, 20, 170, 110). The three-number address and the padded name give no
        // region, and the empty text gives no entry, which leaves four thumbnails.
        val bytes = CueEncoder().encode(texts.map { Cue.Builder().setText(it).build() }, 2_000_000)
        val input = MetadataInputBuffer().apply {
            ensureSpaceForWrite(bytes.size)
            data!!.put(bytes)
            flip()
            // Each expected thumbnail carries 2_000_000, the duration given to encode, not this
            // 4_000_000 buffer time.
            timeUs = 4_000_000
        }
        val metadata = ThumbnailDecoderFactory.createDecoder(format).decode(input)!!
        assertEquals(
            listOf(
                Thumbnail(2_000_000, "a.png", Rect(10, 20, 170, 110), null),
                Thumbnail(2_000_000, "b.png", Rect(0, 90, 160, 180), null),
                Thumbnail(2_000_000, "c.png", null, null),
                Thumbnail(2_000_000, "d.png", null, null),
            ),
            (0 until metadata.length()).map(metadata::get),
        )
    }
}

/*
 * Stand-in for the device's decoders: Robolectric has no codecs, so a player here selects no video
 * track, and with it none of the tracks embedded in it (the HESP timecode track). This registers a
 * pass-through H.264 decoder for the stub media (avc1.42C00C: Baseline profile, level 1.2, both
 * qualities up to 320x180); audio stays unselected, which the selection allows.
 */
package com.valsafen.android.internal.hesp

import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

object DeviceDecoders {
    /**
     * Registers the decoders for this test (Robolectric resets them after each) and drops Media3's cached list.
     * The reset first drops a codec list that a player left from an earlier test may have read since, without these.
     */
    fun install() {
        ShadowMediaCodecList.reset()
        val baseline = CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel12 }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stub.avc").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat(MimeTypes.VIDEO_H264, 320, 180))
                .setProfileLevels(arrayOf(baseline)).setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        ShadowMediaCodec.addDecoder("stub.avc", ShadowMediaCodec.CodecConfig(65_536, 65_536) { input, output -> output.put(input) })
        MediaCodecUtil.clearDecoderInfoCache()
    }
}

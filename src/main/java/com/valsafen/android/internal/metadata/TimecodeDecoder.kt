/*
 * Decodes the samples of a timecode track (sample MIME type "application/timecode", such as the
 * timecode track embedded in a HESP stream) into Timecode entries.
 *
 * Sample payload, the plainest form a source has to write: 8 bytes, a big-endian signed count of
 * milliseconds since the Unix epoch (UTC), the wall-clock time of the sample's media time. Bytes
 * after the first 8 are ignored; a shorter sample decodes to nothing.
 */
package com.valsafen.android.internal.metadata

import android.os.Parcel
import androidx.media3.common.Metadata
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.metadata.SimpleMetadataDecoder
import com.valsafen.android.internal.media.decoder.MediaPeriodDecoder
import java.nio.ByteBuffer

class TimecodeDecoder : SimpleMetadataDecoder(), MediaPeriodDecoder {

    private var periodUid: Any? = null

    override fun setMediaPeriodId(mediaPeriodId: MediaSource.MediaPeriodId) {
        periodUid = mediaPeriodId.periodUid
    }

    override fun decode(inputBuffer: MetadataInputBuffer, buffer: ByteBuffer): Metadata? =
        if (buffer.remaining() < Long.SIZE_BYTES) null else Metadata(Timecode(buffer.getLong(), periodUid))
}

/**
 * One timecode: the wall-clock time, in ms since the Unix epoch, at the presentation time of the
 * Metadata that holds it, and the uid of the period it was read from.
 */
data class Timecode(val epochTimeMs: Long, val periodUid: Any?) : Metadata.Entry {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(epochTimeMs)
    }
}

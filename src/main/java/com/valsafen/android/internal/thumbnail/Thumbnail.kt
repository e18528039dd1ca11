/*
 * A thumbnail decoded from a WebVTT thumbnails track: the image address as the cue gives it and,
 * when the address ends in a media fragment "#xywh=x,y,width,height", the region of that image
 * (a sprite sheet) that shows this thumbnail.
 */
package com.valsafen.android.internal.thumbnail

import android.graphics.Rect
import android.os.Parcel
import androidx.media3.common.Metadata

/**
 * Stands for the range that starts at the presentation time of the Metadata that holds it and
 * lasts durationUs; periodUid names the period it was read from, as thumbnails come ahead of
 * playback and may belong to the next period.
 */
data class Thumbnail(
    val durationUs: Long,
    val imageUri: String,
    val region: Rect?,
    val periodUid: Any?,
) : Metadata.Entry {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(durationUs)
        dest.writeString(imageUri)
        dest.writeParcelable(region, flags)
    }
}

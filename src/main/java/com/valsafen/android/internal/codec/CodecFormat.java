/*
 * The decoder format that a track's samples were extracted with. Buffers compare it by reference,
 * so one quality keeps one instance.
 */
package com.valsafen.android.internal.codec;

import androidx.media3.common.Format;

public final class CodecFormat {
   public final Format format;

   public CodecFormat(Format format) {
      this.format = format;
   }
}

/*
 * Track kinds by MIME type and the byte limits of the per-track sample buffers.
 */
package com.valsafen.android.internal.media;

import androidx.media3.common.MimeTypes;

public final class MediaUtil {
   private static final long MAX_VIDEO_BUFFER_SIZE = 32L * 1024 * 1024;
   private static final long MAX_AUDIO_BUFFER_SIZE = 4L * 1024 * 1024;

   private MediaUtil() {
   }

   public static boolean isVideo(String mimeType) {
      return MimeTypes.isVideo(mimeType);
   }

   public static boolean isAudio(String mimeType) {
      return MimeTypes.isAudio(mimeType);
   }

   public static long getMaxVideoBufferSize() {
      return MAX_VIDEO_BUFFER_SIZE;
   }

   public static long getMaxAudioBufferSize() {
      return MAX_AUDIO_BUFFER_SIZE;
   }
}

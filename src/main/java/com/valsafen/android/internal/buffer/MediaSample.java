/*
 * One coded sample of a track: its data, its stream time and presentation time, its duration
 * (all in microseconds), whether it is a sync sample, and the format it was extracted with.
 */
package com.valsafen.android.internal.buffer;

import com.valsafen.android.internal.codec.CodecFormat;

public class MediaSample {
   private final long time;
   private final long pts;
   private final long duration;
   private final boolean syncSample;
   private final byte[] data;
   private CodecFormat format;

   public MediaSample(long time, long pts, long duration, boolean syncSample, byte[] data) {
      this.time = time;
      this.pts = pts;
      this.duration = duration;
      this.syncSample = syncSample;
      this.data = data;
   }

   public long getTime() {
      return time;
   }

   public long getPts() {
      return pts;
   }

   public long getDuration() {
      return duration;
   }

   public boolean isSyncSample() {
      return syncSample;
   }

   public byte[] getData() {
      return data;
   }

   public long getLength() {
      return data.length;
   }

   public CodecFormat getFormat() {
      return format;
   }

   public void setFormat(CodecFormat format) {
      this.format = format;
   }
}

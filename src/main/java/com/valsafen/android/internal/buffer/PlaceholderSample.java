/*
 * An empty sample that marks a time in a buffer without carrying data.
 */
package com.valsafen.android.internal.buffer;

public class PlaceholderSample extends MediaSample {
   public PlaceholderSample(long time) {
      super(time, time, 0L, false, new byte[0]);
   }
}

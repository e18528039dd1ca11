/*
 * Time comparisons with a tolerance, in microseconds.
 */
package com.valsafen.android.internal.media;

public final class TimeRange {
   private TimeRange() {
   }

   /**
    * True when the time lies between start and end, each widened by the tolerance.
    */
   public static boolean isInRange(long time, long start, long end, long tolerance) {
      return time >= start - tolerance && time <= end + tolerance;
   }

   /**
    * True when the two times are at most the tolerance apart.
    */
   public static boolean isNear(long time, long other, long tolerance) {
      return Math.abs(time - other) <= tolerance;
   }
}

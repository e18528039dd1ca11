/*
 * Holds the samples of a non-video track that were handed on for output, in order, until the
 * synchronizer's current time has passed their end.
 */
package com.valsafen.android.internal.buffer;

import com.valsafen.mediacodec.playerext.AVSynchronizer;

import java.util.ArrayDeque;

public class SampleCache {
   private final AVSynchronizer synchronizer;
   private final ArrayDeque<MediaSample> samples = new ArrayDeque<>();

   public SampleCache(AVSynchronizer synchronizer) {
      this.synchronizer = synchronizer;
   }

   public synchronized int add(MediaSample sample) {
      samples.add(sample);
      return 0;
   }

   public synchronized MediaSample peek() {
      return samples.peekFirst();
   }

   public synchronized void clear() {
      samples.clear();
   }

   /**
    * Drops the samples that end at or before the current time.
    */
   public synchronized void flush() {
      long now = synchronizer.getCurrentTime();
      while (!samples.isEmpty() && samples.peekFirst().getTime() + samples.peekFirst().getDuration() <= now) {
         samples.removeFirst();
      }
   }
}

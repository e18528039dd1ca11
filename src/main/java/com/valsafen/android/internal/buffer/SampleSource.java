/*
 * The cache side of a track buffer: samples handed on for output wait here until played.
 */
package com.valsafen.android.internal.buffer;

public interface SampleSource {
   int addSample(MediaSample sample);

   MediaSample peekSample();

   void clear();

   void flush();

   SyncTarget asSyncTarget();
}

/*
 * Counts, per playback process, the quality changes and remove calls of the audio and video
 * buffers, and keeps their latest buffered durations (microseconds).
 */
package com.valsafen.mediacodec.metrics;

public final class HespMetricsCollector {
   private static final HespMetricsCollector COLLECTOR = new HespMetricsCollector();

   public int qualityChangesAudio;
   public int qualityChangesVideo;
   public int removeDataAudioCalls;
   public int removeDataVideoCalls;
   public long audioLatency;
   public long videoLatency;

   public static HespMetricsCollector getCollector() {
      return COLLECTOR;
   }

   public synchronized void increaseQualityChangeAudio() {
      qualityChangesAudio++;
   }

   public synchronized void increaseQualityChangeVideo() {
      qualityChangesVideo++;
   }

   public synchronized void increaseRemoveDataAudioCalls() {
      removeDataAudioCalls++;
   }

   public synchronized void increaseRemoveDataVideoCalls() {
      removeDataVideoCalls++;
   }

   public synchronized void updateAudioLatency(long latency) {
      audioLatency = latency;
   }

   public synchronized void updateVideoLatency(long latency) {
      videoLatency = latency;
   }
}

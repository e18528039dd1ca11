/*
 * Collects the audio and video buffer figures of one playback (buffered range and remaining
 * duration of each, in microseconds) and the current playback time that the buffers measure
 * against. A removed track reads as an empty range (-1, -1) with no remaining duration.
 */
package com.valsafen.mediacodec.playerext;

public class AVSynchronizer {
   private long currentTime;
   private long videoStart = -1L;
   private long videoEnd = -1L;
   private long videoLatency;
   private long audioStart = -1L;
   private long audioEnd = -1L;
   private long audioLatency;

   public synchronized long getCurrentTime() {
      return currentTime;
   }

   public synchronized void setCurrentTime(long time) {
      currentTime = time;
   }

   public synchronized void setVideoSourceRange(long start, long end) {
      videoStart = start;
      videoEnd = end;
   }

   public synchronized void setVideoLatency(long latency) {
      videoLatency = latency;
   }

   public synchronized void setAudioSourceRange(long start, long end) {
      audioStart = start;
      audioEnd = end;
   }

   public synchronized void setAudioSourceLatency(long latency) {
      audioLatency = latency;
   }

   public synchronized void removeVideo() {
      setVideoSourceRange(-1L, -1L);
      videoLatency = 0L;
   }

   public synchronized void removeAudio() {
      setAudioSourceRange(-1L, -1L);
      audioLatency = 0L;
   }

   public synchronized long[] getVideoFigures() {
      return new long[] {videoStart, videoEnd, videoLatency};
   }
}

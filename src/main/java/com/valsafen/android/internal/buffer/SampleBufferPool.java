/*
 * Runs the buffering of one track for playback: samples enter through pushSample into a
 * SampleBuffer, and the consumer reads them with pollNextSample and repositions with seek. Every
 * change to the buffered range is followed by notifySource, which reports start, end and remaining
 * duration to the AVSynchronizer and then calls the subclass hook notifyChanged. Non-video tracks
 * also own a SampleCache, reached through addSample, peekSample, clear and flush, which is emptied
 * when a seek succeeds or the main buffer runs empty. An allowed time window filters incoming
 * samples, and the main buffer is bounded by a byte limit and by a span limit behind the playback
 * position.
 */
package com.valsafen.android.internal.buffer;

import com.valsafen.android.internal.json.Logger;
import com.valsafen.android.internal.media.MediaUtil;
import com.valsafen.android.internal.codec.CodecFormat;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.playerext.AVSynchronizer;

import java.util.List;

public abstract class SampleBufferPool implements SyncTarget, SampleProvider, SampleSource {
   public static final long LATENCY_MARGIN_US = 1000L;
   public static final long SEEK_MARGIN_US = 1000L;
   public static final long GAP_TOLERANCE_US = 100000L;
   public String tag = "SampleBufferPool";
   public final AVSynchronizer synchronizer;
   public final String mimeType;
   public final boolean video;
   public final boolean audio;
   /**
    * Byte limit above which pushSample must free space before storing.
    */
   public final long maxBufferedSize;
   /**
    * 30_000_000 is a 30 s span kept before already-played groups are discarded.
    */
   public final long removeThreshold;
   public SampleBuffer sampleBuffer;
   /**
    * Created only for non-video tracks; null for video.
    */
   public SampleCache secondaryBuffer;
   public CodecFormat currentFormat;
   /**
    * Set by setAllowedRange, already widened by SEEK_MARGIN_US.
    */
   public long minAllowedTime = 0;
   public long maxAllowedTime = Long.MAX_VALUE;

   public SampleBufferPool(String mimeType, AVSynchronizer synchronizer) {
      this.mimeType = mimeType;
      this.synchronizer = synchronizer;
      this.video = MediaUtil.isVideo(mimeType);
      this.audio = MediaUtil.isAudio(mimeType);

      // Any track that is not video takes the audio path, with its own SampleCache and the audio
      // size limit.
      if (video) {
         this.maxBufferedSize = MediaUtil.getMaxVideoBufferSize();
         this.removeThreshold = 30000000L;
      } else {
         this.secondaryBuffer = new SampleCache(synchronizer);
         this.maxBufferedSize = MediaUtil.getMaxAudioBufferSize();
         this.removeThreshold = 30000000L;
      }

      currentFormat = null;
      this.resetBuffer();
      this.tag = this.tag + (audio ? "_A" : "_V");
   }

   public final void resetBuffer() {
      this.sampleBuffer = new SampleBuffer(
          this.audio ? SampleBuffer.TrackType.AUDIO : SampleBuffer.TrackType.VIDEO);
   }

   public boolean isAudio() {
      return audio;
   }

   @Override
   public synchronized void clean() {
      this.clearAll();
   }

   /**
    * Replaces the main buffer with a fresh one, removes the track from the synchronizer and, for
    * non-video, empties the cache; it then reports the empty range.
    */
   public final void clearAll() {
      this.resetBuffer();

      if (this.video) {
         this.synchronizer.removeVideo();
      } else {
         this.secondaryBuffer.clear();
         this.synchronizer.removeAudio();
      }

      this.notifySource();
   }

   /**
    * Returns 0 when the sample was stored or filtered out, 1 when the buffer is over its byte
    * limit and no already-played group could be freed, and otherwise the result of
    * SampleBuffer.addSample.
    */
   public synchronized int pushSample(MediaSample sample) {
      if (isOutsideAllowedRange(sample)) {
         return 0;
      }

      // The format is stamped on each sample so seekTo can tell when a format change makes an
      // earlier sync sample unusable.
      sample.setFormat(currentFormat);

      long sampleSize = sample.getLength();
      if ((sampleBuffer.getBufferedSize() > maxBufferedSize)  &&
          !sampleBuffer.freeSpace(sampleSize)) {   // buffer is full, cannot expand
         notifySource();
         return 1;
      }

      // Groups starting at or after the playback position minus GAP_TOLERANCE_US are kept, even
      // when the span exceeds removeThreshold.
      if (removeThreshold > 0) {
         sampleBuffer.discardBefore(
                 removeThreshold,
                 synchronizer.getCurrentTime() - GAP_TOLERANCE_US);
      }

      int result = sampleBuffer.addSample(sample);

      switch (result) {
         case 0:
            break;
         // A discontinuous sample no longer fits the buffered data, so everything is cleared and
         // the sample starts a new buffer.
         case 2:
            clearAll();
            result = sampleBuffer.addSample(sample);
            break;
         // 3 is reported to the caller as success.
         case 3:
            result = 0;
            break;
         default:
            break;
      }

      notifySource();
      return result;
   }

   public synchronized void appendPlaceholder() {
      sampleBuffer.addPlaceholderSampleInternal();
   }

   @Override
   public synchronized MediaSample pollNextSample() {
      MediaSample sample = sampleBuffer.readNextSample();

      // Metrics get zero latency when nothing was available; the synchronizer's video latency is
      // refreshed only when a video sample was handed out.
      updateLatency(sample == null);

      if (video && sample != null) {
         synchronizer.setVideoLatency(sampleBuffer.getBufferedDuration());
      }

      return sample;
   }

   @Override
   public synchronized List<Long> getBoundaries() {
      return sampleBuffer.getBufferBoundaries();
   }

   public final long getBufferedSize() {
      return sampleBuffer.getBufferedSize();
   }

   @Override
   public MediaSample peekSample() {
      return secondaryBuffer != null ? secondaryBuffer.peek() : null;
   }

   @Override
   public void clear() {
      if (this.secondaryBuffer != null) {
         this.secondaryBuffer.clear();
      }
   }

   public final void recordQualityChange() {
      if (audio) {
         HespMetricsCollector.getCollector().increaseQualityChangeAudio();
      } else {
         HespMetricsCollector.getCollector().increaseQualityChangeVideo();
      }
   }

   public final void recordRemoveCall() {
      if (audio) {
         HespMetricsCollector.getCollector().increaseRemoveDataAudioCalls();
      } else {
         HespMetricsCollector.getCollector().increaseRemoveDataVideoCalls();
      }
   }

   /**
    * Audio and video report their range and remaining duration through different synchronizer
    * setters.
    */
   public final void notifySource() {
      if (audio) {
         this.synchronizer.setAudioSourceRange(sampleBuffer.getStartTime(), sampleBuffer.getEndTime());
         this.synchronizer.setAudioSourceLatency(sampleBuffer.getBufferedDuration());
      } else {
         this.synchronizer.setVideoSourceRange(sampleBuffer.getStartTime(), sampleBuffer.getEndTime());
         this.synchronizer.setVideoLatency(sampleBuffer.getBufferedDuration());
      }

      this.notifyChanged();
   }

   public abstract void notifyChanged();

   @Override
   public void destroy() {
      this.clean();
   }

   /**
    * True when the sample should be dropped. The lower bound uses pts and the upper bound uses
    * getTime: drop if the sample starts at or after maxAllowedTime, or starts before
    * minAllowedTime and also ends by then. Example after setAllowedRange(10_000_000, 20_000_000):
    * a sample at pts 9_990_000 lasting 20_000 ends at 10_010_000, past 9_999_000, so it is kept.
    */
   public final boolean isOutsideAllowedRange(MediaSample sample) {
      if (sample.getPts() >= minAllowedTime) {
         return sample.getTime() >= maxAllowedTime;
      }
      else {
         return (sample.getPts() + sample.getDuration() <= minAllowedTime);
      }
   }

   @Override
   public void flush() {
      if (this.secondaryBuffer != null) {
         this.secondaryBuffer.flush();
      }
   }

   /**
    * True when the range covers the whole buffer, with GAP_TOLERANCE_US slack at both ends.
    */
   public final boolean coversBuffer(long rangeStart, long rangeEnd, SampleBuffer buffer) {
      return buffer.hasSamples() &&
              rangeStart < buffer.getStartTime() + SampleBufferPool.GAP_TOLERANCE_US &&
              rangeEnd > buffer.getEndTime() - SampleBufferPool.GAP_TOLERANCE_US;
   }

   /**
    * True when the range starts within the last GAP_TOLERANCE_US of the buffer or later, or ends
    * before the first GAP_TOLERANCE_US of it.
    */
   public final boolean isOutsideBuffer(long rangeStart, long rangeEnd, SampleBuffer buffer) {
      return !buffer.hasSamples() ||
              rangeStart > buffer.getEndTime() - SampleBufferPool.GAP_TOLERANCE_US ||
              rangeEnd < buffer.getStartTime() + SampleBufferPool.GAP_TOLERANCE_US;
   }

   @Override
   public synchronized void removeRange(long rangeStart, long rangeEnd) {
      Logger.logInfo(tag, "Calling remove: " + rangeStart / 1000 + "  " + rangeEnd / 1000);
      this.recordRemoveCall();

      if (sampleBuffer.hasSamples() && (rangeEnd <= rangeStart || !this.coversBuffer(rangeStart, rangeEnd, this.sampleBuffer))) {
         if (this.isOutsideBuffer(rangeStart, rangeEnd, sampleBuffer)) {
            notifySource();
            return;
         }

         if (sampleBuffer.hasSamples()) {
            sampleBuffer.remove(rangeStart, rangeEnd);
         }

         if (secondaryBuffer != null) {
            if (!sampleBuffer.hasSamples()) {
               secondaryBuffer.clear();
            }
         }
         notifySource();
      } else {
         clearAll();
      }
   }

   /**
    * Widens the window by SEEK_MARGIN_US on both sides; the upper bound saturates at
    * Long.MAX_VALUE so an open-ended window cannot overflow.
    */
   public synchronized void setAllowedRange(long minTime, long maxTime) {
      minAllowedTime = minTime - SEEK_MARGIN_US;

      maxAllowedTime = maxTime;
      if (maxAllowedTime < Long.MAX_VALUE - SEEK_MARGIN_US) {
         maxAllowedTime += SEEK_MARGIN_US;
      } else {
         maxAllowedTime = Long.MAX_VALUE;
      }
   }

   @Override
   public synchronized long seek(long time) {
      Logger.logInfo(tag, "Start seeking to: " + time);
      long seekTime = sampleBuffer.seekTo(time);
      if (seekTime != -1L && this.secondaryBuffer != null) {
         this.secondaryBuffer.clear();
      }

      notifySource();
      return seekTime;
   }

   @Override
   public int addSample(MediaSample sample) {
      return this.secondaryBuffer != null ?
          this.secondaryBuffer.add(sample) :
          5;
   }

   /**
    * Compared by reference; a change is counted as a quality change and applies to samples pushed
    * afterwards.
    */
   public synchronized void setFormat(CodecFormat format) {
      if (this.currentFormat != format) {
         this.recordQualityChange();
         this.currentFormat = format;
      }
   }

   /**
    * Accepts times from SEEK_MARGIN_US before the start up to SEEK_MARGIN_US before the end.
    */
   public final boolean isTimeNearBuffer(long time, SampleBuffer buffer) {
      if (buffer.hasSamples()) {
         long start = buffer.getStartTime();
         long end = buffer.getEndTime();
         return (time >= start - SampleBufferPool.SEEK_MARGIN_US
                 && time <= end - SampleBufferPool.SEEK_MARGIN_US);
      }
      return false;
   }

   public final boolean isSampleNearBuffer(MediaSample sample, SampleBuffer buffer) {
      return this.isTimeNearBuffer(sample.getTime(), buffer);
   }

   public final void updateLatency(boolean noData) {
      long bufferedTime = noData ? 0 : sampleBuffer.getBufferedDuration();
      if (audio) {
         HespMetricsCollector.getCollector().updateAudioLatency(bufferedTime);
      } else {
         HespMetricsCollector.getCollector().updateVideoLatency(bufferedTime);
      }
   }

   @Override
   public SampleBufferPool asSyncTarget() {
      return this;
   }

   @Override
   public SampleSource asSampleSource() {
      return this;
   }
}

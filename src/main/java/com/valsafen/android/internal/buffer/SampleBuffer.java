/*
 * Holds the media samples of one track in time order, along with a read cursor and a list of gaps
 * where the received data is not contiguous. Producers call enqueue or addSample, which append a
 * sample, prepend it or slot it into a gap, depending on its timestamp. A consumer drains samples
 * through pollNextSample or readNextSample and repositions with seek. startTime, endTime,
 * bufferedSize, currentIndex and currentTime are kept in step by every add and remove, and the
 * group trimming in freeSpace and discardBefore only drops samples the cursor has
 * already passed. Only the overridden entry points are synchronized; the other public methods
 * expect the caller to hold the lock.
 */
package com.valsafen.android.internal.buffer;

import com.valsafen.android.internal.json.Logger;
import com.valsafen.android.internal.media.TimeRange;
import com.valsafen.android.internal.codec.CodecFormat;

import java.util.ArrayList;
import java.util.List;

public class SampleBuffer implements SampleProvider {
   public static final boolean ENABLE_DEBUG = false;
   public static final boolean ENABLE_TRACE = true;
   public static final String TAG = "SampleBuffer";
   /**
    * Slack for matching a time to the buffer range or to a gap, and for deciding that a gap has
    * closed.
    */
   public static final long SYNC_TOLERANCE_US = 5000L;
   /**
    * Largest distance from the current end at which a new sample still counts as continuous
    * instead of opening a gap; also decides whether a sample continues the data before a gap.
    */
   public static final long GAP_TOLERANCE_US = 100000L;
   /**
    * Seeks up to this far before the first sample snap to that sample instead of failing.
    */
   public static final long MAX_SEEK_BACK_US = 700000L;
   /**
    * Kept in ascending time order; every insertion path places samples so that this order holds.
    */
   public ArrayList<MediaSample> samples;
   /**
    * startTime is the first sample's time and endTime is the last sample's time plus duration;
    * both are -1 when the buffer is empty.
    */
   public long startTime;
   public long endTime;
   /**
    * Index of the next sample readNextSample returns, equal to the size once everything has been
    * read; insertions and removals ahead of it shift it so it stays on the same sample.
    */
   public int currentIndex;
   /**
    * Each gap stores the sample just before a hole (startTime and duration) and the time of the
    * first sample after it (endTime), so the hole itself spans startTime + duration to endTime.
    */
   public ArrayList<Gap> gaps;
   /**
    * Sum of getLength() over all held samples, updated on every add and remove.
    */
   public long bufferedSize;
   public final TrackType type;
   /**
    * End of the last sample handed out by readNextSample, or the first sample's time before any
    * read; -1 when empty.
    */
   public long currentTime;

   public final void logWithState(String prefix, MediaSample sample) {
      StringBuilder msg = new StringBuilder(prefix + "State: " + this.describeState());
      msg.append(" | ");
      msg.append("Sample: ").append(this.sampleInfo(sample));
      Logger.logInfo("SampleBuffer", msg.toString());
   }

   public SampleBuffer(TrackType type) {
      this.type = type;
      this.reset();
   }

   /**
    * Also called whenever a removal empties the list, so stale times never outlive the samples.
    */
   private void reset() {
      this.currentIndex = 0;
      this.endTime = -1L;
      this.startTime = -1L;
      this.currentTime = -1L;
      this.samples = new ArrayList<>();
      this.gaps = new ArrayList<>();
      this.bufferedSize = 0L;
   }

   @Override
   public synchronized void clean() {
      this.clear();
   }

   public int getCurrentIndex() {
      return currentIndex;
   }

   public int getSampleCount() {
      return this.samples.size();
   }

   public final boolean hasMoreSamples() {
      return this.currentIndex < this.samples.size();
   }

   public long getBufferedSize() {
      return this.bufferedSize;
   }

   public long getBufferedDuration() {
      if (!this.samples.isEmpty()) {
         // Remaining playable time is the buffer end minus the end of the last read sample; for
         // example, end 10_000_000 and currentTime 8_000_000 give 2_000_000. With currentTime
         // still -1, the absolute endTime is returned.
         return this.currentTime == -1L ? this.endTime : this.endTime - this.currentTime;
      } else {
         return 0L;
      }
   }

   public long getStartTime() {
      return this.startTime;
   }

   public long getEndTime() {
      return this.endTime;
   }

   public boolean hasSamples() {
      return !this.samples.isEmpty();
   }

   public final boolean isEmpty() {
      return this.samples.isEmpty();
   }

   /**
    * Does not move currentIndex, so callers removing from the front adjust the cursor themselves.
    */
   public final void removeFirstSample() {
      if (!this.samples.isEmpty()) {
         if (!this.gaps.isEmpty()) {
            // A gap starting at the buffer start belongs to the sample being removed, which was
            // the last one before the hole, so the gap goes with it.
            if (this.gaps.get(0).startTime == this.startTime) {
               this.gaps.remove(0);
            }
         }

         MediaSample removedSample = this.samples.remove(0);
         this.bufferedSize -= removedSample.getLength();
         if (this.samples.isEmpty()) {
            this.reset();
         } else {
            this.startTime = this.samples.get(0).getTime();
         }
      }
   }

   public final void removeLastSample() {
      if (!this.samples.isEmpty()) {
         MediaSample removedSample = this.samples.remove(this.samples.size() - 1);
         this.bufferedSize -= removedSample.getLength();
         if (this.samples.isEmpty()) {
            this.reset();
         } else {
            MediaSample currentSample = this.samples.get(this.samples.size() - 1);
            // If the new last sample was the one before a hole, nothing follows that hole any more
            // and its gap is dropped.
            if (!this.gaps.isEmpty() && this.gaps.get(this.gaps.size() - 1).startTime == currentSample.getTime()) {
               this.gaps.remove(this.gaps.size() - 1);
            }

            this.endTime = currentSample.getTime() + currentSample.getDuration();
         }
      }
   }

   /**
    * Starts at index 1 so the first sample is never returned; removing the returned count from the
    * front then leaves the buffer starting on a sync sample. Returns -1 when no later sync sample
    * exists.
    */
   public final int findNextSyncIndex() {
      for (int i = 1; i < this.samples.size(); ++i) {
         MediaSample current = this.samples.get(i);
         if (current.isSyncSample()) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Frees at least the given amount, compared against bufferedSize in bytes, by dropping whole
    * leading groups that each end just before the next sync sample. It stops when no further sync
    * sample exists or when the cursor has not reached it yet, so unread samples are never dropped;
    * the result tells whether enough was freed.
    */
   public boolean freeSpace(long bytesToFree) {
      long startSize = this.bufferedSize;
      while (startSize - bufferedSize < bytesToFree) {
         int nextSyncIndex = findNextSyncIndex();
         if (nextSyncIndex == -1) {
            break;
         }

         if (currentIndex < nextSyncIndex) {
            break;
         }

         removeSamples(nextSyncIndex);
         // All removed samples were behind the cursor, so it moves back by the same count and
         // stays on the same sample.
         currentIndex -= nextSyncIndex;
      }

      return startSize - bufferedSize >= bytesToFree;
   }

   public void skipSample() {
      this.removeFirstSample();
      // The cursor follows the removed sample back but never drops below zero.
      if (this.currentIndex > 0) {
         --this.currentIndex;
      }
   }

   public final boolean isTimeInBuffer(long time) {
      return this.hasSamples()
              && TimeRange.isInRange(time, this.startTime, this.endTime, SYNC_TOLERANCE_US);
   }

   /**
    * Returns 0 when the sample was stored or deliberately dropped, and 2 when it could not be
    * placed. Cases are checked in order: an empty buffer or a time near endTime appends, a time
    * before startTime prepends with a gap, a time after endTime appends with a gap, a time inside
    * a known gap is slotted in, and a time inside the buffered range is dropped. For example, with
    * endTime 5_000_000 a sample at 5_050_000 appends contiguously, while one at 5_300_000 opens a
    * gap.
    */
   public int addSample(MediaSample sample) {
      // Check for edge cases
      if (this.samples.isEmpty()) {
         this.logWithState("Adding sample to the empty buffer: ", sample);
         this.appendSample(sample);
         return 0;
      }

      // Sample continues at the end of the buffer
      if (this.isContinuous(sample)) {
         this.appendSample(sample);
         return 0;
      }

      if (sample.getTime() < this.startTime) {
         this.createGapBeforeStart(sample);
         return 0;
      } else if (this.getEndTime() < sample.getTime()) {
         this.createGapAfterEnd(sample);
         return 0;
      } else if (this.insertIntoGap(sample)) {
         return 0;
      } else if (this.isTimeInBuffer(sample.getTime())) {
         return 0;
      } else {
         this.logWithState("Adding discontinues sample: ", sample);
         return 2;
      }
   }

   public MediaSample readNextSample() {
      if (hasMoreSamples()) {
         MediaSample sample = this.samples.get(currentIndex);
         // A sample that opens a gap is handed out like any other; the hole after it is only
         // logged, so the consumer sees a jump in time.
         if (isGapStart(sample)) {
            logWithState("Jumping gap: ", sample);
         }
         // getBufferedDuration measures the remaining time from this value.
         currentTime = sample.getTime() + sample.getDuration();
         ++currentIndex;
         return sample;
      } else {
         return null;
      }
   }


   public void clear() {
      Logger.logInfo(TAG, "Cleaning current buffer");
      this.reset();
   }

   public synchronized void addPlaceholderSample() {
      this.addPlaceholderSampleInternal();
   }

   /**
    * The placeholder is stamped with the current endTime; endTime and bufferedSize stay unchanged.
    */
   public void addPlaceholderSampleInternal() {
      this.samples.add(new PlaceholderSample(this.endTime));
   }

   /**
    * Replaces the sample nearest to the given time instead of shifting the list, and needs a
    * non-empty buffer because findInsertIndex reads index 0.
    */
   public final int insertSample(MediaSample sample) {
      int insertIndex = this.findInsertIndex(sample.getTime());
      this.logWithState("Inserting sample time: " + sample.getTime(), this.samples.get(insertIndex));
      MediaSample replaced = this.samples.remove(insertIndex);
      this.samples.add(insertIndex, sample);
      this.bufferedSize += sample.getLength() - replaced.getLength();
      if (insertIndex == this.samples.size() - 1) {
         this.endTime = sample.getTime() + sample.getDuration();
      }
      return 0;
   }

   @Override
   public synchronized List<Long> getBoundaries() {
      return this.getBufferBoundaries();
   }

   public final void appendSample(MediaSample sample) {
      this.bufferedSize += sample.getLength();
      this.endTime = sample.getTime() + sample.getDuration();
      // The first sample of an empty buffer also sets startTime and currentTime, so reading begins
      // from it.
      if (this.samples.isEmpty()) {
         this.startTime = sample.getTime();
         this.currentTime = sample.getTime();
      }

      this.samples.add(sample);
   }

   /**
    * Moves the cursor to the sync sample that starts the group containing the target and returns
    * that sample's time, or returns -1 when the target lies outside the buffer.
    */
   public long seekTo(long seekTime) {
      Logger.logInfo(TAG, "Start seeking to: " + seekTime);
      long clampedSeekTime = this.clampSeekTime(seekTime);
      if (!this.isTimeInBuffer(clampedSeekTime)) {
         Logger.logInfo(TAG, "Time: " + clampedSeekTime + "Is out of buffer");
         return -1L;
      } else {
         int nearestSyncIndex = -1;
         CodecFormat syncFormat = null;
         long nearestSyncTime = -1L;
         int currentSampleIndex = -1;
         boolean matched = false;

         // Remembers the latest sync sample and its format; a non-sync sample whose format object
         // differs makes that sync unusable. The scan stops at the first sample within half its
         // duration of the target. Example: samples at 0 (sync), 33_000, 66_000, 100_000 (sync)
         // and 133_000, each lasting 33_333; seeking to 133_000 stops at index 4 and puts the
         // cursor on index 3 with currentTime 100_000.
         for (MediaSample sample : this.samples) {
            ++currentSampleIndex;
            long sampleTime = sample.getTime();
            if (sample.isSyncSample()) {
               syncFormat = sample.getFormat();
               nearestSyncIndex = currentSampleIndex;
               nearestSyncTime = sampleTime;
            } else if (sample.getFormat() != syncFormat) {
               nearestSyncIndex = -1;
            }

            if (TimeRange.isNear(sampleTime, clampedSeekTime, sample.getDuration() / 2L)) {
               matched = true;
               break;
            }
         }

         // Fails when no sample lies near the target (it falls in a hole between islands or past
         // the last sample's middle), or when no usable sync was found and the match is the last
         // sample; otherwise, if no sync is usable, the cursor lands on the matched sample itself.
         if (!matched || nearestSyncIndex == -1 && currentSampleIndex >= this.samples.size() - 1) {
            Logger.logInfo(TAG, "No seeking time in buffer");
            return -1L;
         } else {
            this.currentIndex = nearestSyncIndex == -1 ? currentSampleIndex : nearestSyncIndex;
            this.currentTime = nearestSyncIndex == -1 ? this.samples.get(currentSampleIndex).getTime() : nearestSyncTime;
            Logger.logInfo(TAG, "Found seeking times");
            return this.currentTime;
         }
      }
   }

   public synchronized int enqueue(MediaSample sample) {
      return this.addSample(sample);
   }

   /**
    * Example with the first sample at 10_000_000: a seek to 9_500_000 returns 10_000_000, while
    * 9_000_000 is returned unchanged and then fails as out of buffer.
    */
   public final long clampSeekTime(long seekTime) {
      if (this.hasSamples()) {
         long startTime = this.samples.get(0).getTime();
         long diff = seekTime - startTime;
         if (diff < 0L && -diff <= MAX_SEEK_BACK_US) {
            return startTime;
         }
      }

      return seekTime;
   }

   /**
    * The gap runs from the new sample to the old first sample.
    */
   public final void createGapBeforeStart(MediaSample sample) {
      this.logWithState("Starting create gap before start: ", sample);

      Gap gap = new Gap();
      gap.startTime = sample.getTime();
      gap.duration = sample.getDuration();
      gap.endTime = this.samples.get(0).getTime();

      this.samples.add(0, sample);
      this.startTime = sample.getTime();
      // With nothing read yet, reading restarts from the new first sample; otherwise the cursor
      // moves up so it keeps pointing at the same sample.
      if (this.currentIndex <= 0) {
         this.currentTime = this.startTime;
      } else {
         ++this.currentIndex;
      }

      this.bufferedSize += sample.getLength();
      this.gaps.add(0, gap);

      this.logWithState("Created gap before start: ", sample);
   }

   /**
    * While the buffered span exceeds durationThreshold, drops the leading group up to the next
    * sync sample, but only if the cursor has already passed that sync sample and it starts before
    * timeLimit. Example: with threshold 30_000_000, 35 s buffered and a sync sample every 2 s,
    * groups are removed until the span is at most 30 s or a stop condition holds.
    */
   public void discardBefore(long durationThreshold, long timeLimit) {
      while (durationThreshold < this.endTime - this.startTime) {
         int nextSyncIndex = findNextSyncIndex();
         if (nextSyncIndex == -1) {
            break;
         }

         if (this.currentIndex < nextSyncIndex) {
            break;
         }

         if (this.samples.get(nextSyncIndex).getTime() >= timeLimit) {
            break;
         }

         removeSamples(nextSyncIndex);
         this.currentIndex -= nextSyncIndex;
      }
   }

   /**
    * Returns the first gap whose span, from its preceding sample's start to its end, contains the
    * time within SYNC_TOLERANCE_US; returns null if none does.
    */
   public final Gap findGapFor(MediaSample sample) {
      for (Gap gap : this.gaps) {
         if (TimeRange.isInRange(sample.getTime(), gap.startTime, gap.endTime, SYNC_TOLERANCE_US)) {
            return gap;
         }
      }
      return null;
   }

   /**
    * Lists the contiguous ranges as flat start/end pairs; for example, data covering 0 to
    * 2_000_000 and 5_000_000 to 6_000_000 gives [0, 2_000_000, 5_000_000, 6_000_000].
    */
   public List<Long> getBufferBoundaries() {
      ArrayList<Long> boundaries = new ArrayList<>();
      if (!this.hasSamples()) {
         return boundaries;
      }

      boundaries.add(startTime);
      for (Gap gap : gaps) {
         boundaries.add(gap.startTime + gap.duration);
         boundaries.add(gap.endTime);
      }
      boundaries.add(endTime);
      return boundaries;
   }

   @Override
   public void destroy() {
      this.clean();
   }

   public enum TrackType {
      AUDIO,
      VIDEO,
      AUDIO_RENDER;
   }

   public static class Gap {
      public long startTime;
      public long duration;
      public long endTime;

      public Gap() {
      }
   }

   /**
    * The current sample time prints as UNDEF when the cursor is past the last sample.
    */
   public final String describeState() {
      String state = "";
      if (this.type == TrackType.VIDEO) {
         state += "VIDEO ";
      } else if (this.type == TrackType.AUDIO) {
         state += "AUDIO ";
      } else {
         state += "RENDERER ";
      }

      state += "[Start: " + this.startTime + "] ";
      state += "[End: " + this.endTime + "] ";
      state += "[Size: " + this.samples.size() + "] ";
      state += "[CurrentPosition: " + this.currentIndex + "] ";
      state += "[CurrentTime: " + this.currentTime;
      state +=
              " = " +
                      ((this.currentIndex != -1 && this.currentIndex < this.samples.size())
                              ? this.samples.get(this.currentIndex).getTime()
                              : "UNDEF") +
                      "] ";

      state += "[Gaps size: " + this.gaps.size() + "] ";
      state += ": [";
      for (Gap gap : this.gaps) {
         state += "(start: " + gap.startTime;
         state += " -> ";
         state += "end: " + gap.endTime + ")";
      }
      state += "]";

      return state;
   }

   /**
    * Always true for an empty buffer.
    */
   public final boolean isContinuous(MediaSample sample) {
      if (this.hasSamples()) {
         return TimeRange.isNear(
                 sample.getTime(), this.endTime, GAP_TOLERANCE_US);
      } else {
         return true;
      }
   }

   /**
    * Removes one sample at a time so gaps and times are updated for each; currentIndex is left
    * untouched.
    */
   public final void removeSamples(int nSamples) {
      for (int i = 0; i < nSamples; i++) {
         removeFirstSample();
      }
   }

   /**
    * An exact time match with a gap start marks the last sample before a hole.
    */
   public final boolean isGapStart(MediaSample s) {
      for (Gap gap : gaps) {
         if (s.getTime() == gap.startTime) {
            return true;
         }
      }
      return false;
   }

   /**
    * Locates the sample before the gap's hole, then either extends that data when the new sample
    * follows it within GAP_TOLERANCE_US or starts a new island inside the hole. Returns false when
    * no gap matches or its preceding sample is not found exactly, so addSample falls through to
    * its later checks.
    */
   public final boolean insertIntoGap(MediaSample sample) {
      Gap gap = findGapFor(sample);
      if (gap != null) {
         int sampleIndex = findSampleIndexForGap(gap);
         if (sampleIndex != -1) {
            if (isNearGapEnd(sample, gap)) {
               return addToGap(sample, gap, sampleIndex);
            } else {
               return splitGap(sample, gap, sampleIndex);
            }
         }
      }

      return false;
   }

   public final String sampleInfo(MediaSample sample) {
      String info = "";
      if (sample == null) {
         return info;
      }

      info += "[Time: " + sample.getTime() + "] ";
      info += "[Pts: " + sample.getPts() + "] ";
      info += "[Duration: " + sample.getDuration() + "] ";
      info += "[Synchro: " + sample.isSyncSample() + "] ";
      info += "[Length: " + sample.getLength() + "] ";

      return info;
   }

   /**
    * The gap starts at the former last sample; the cursor needs no change because the new sample
    * lies after it.
    */
   public final void createGapAfterEnd(MediaSample sample) {
      logWithState("Starting create gap after end: ", sample);

      Gap gap = new Gap();
      gap.startTime = samples.get(samples.size() - 1).getTime();
      gap.duration = samples.get(samples.size() - 1).getDuration();
      gap.endTime = sample.getTime();

      samples.add(sample);
      this.endTime = sample.getTime() + sample.getDuration();

      bufferedSize += sample.getLength();
      gaps.add(gap);

      logWithState("Created gap after end: ", sample);
   }


   /**
    * Binary search for the sample closest to sampleTime. It narrows using sample midpoints, then
    * picks between the two remaining neighbours by start-time distance, with ties going left.
    * Example: samples at 0, 10, 20 and 30, each lasting 10, with target 24: mid 1 (midpoint 15)
    * moves left to 1, mid 2 (midpoint 25) pulls right to 2, and distances 14 and -4 pick index 2.
    * Requires at least one sample.
    */
   public final int findInsertIndex(long sampleTime) {
      int left = 0;
      int right = samples.size() - 1;

      while (right - left >= 2) {
         int mid = left + (right - left) / 2;
         MediaSample midS = samples.get(mid);
         final long midTime = midS.getTime() + midS.getDuration() / 2;
         if (midTime <= sampleTime) {
            left = mid;
         } else {
            right -= (right - left) / 2;
         }
      }

      if (left == right) {
         return left;
      }

      // else: choose between left and right based on which one is closer to the target time
      final long leftDistance = sampleTime - samples.get(left).getTime();
      // A negative distance means the target lies past right's start, which makes right win.
      final long rightDistance = samples.get(right).getTime() - sampleTime;

      if (leftDistance <= rightDistance) {
         return left;
      } else {
         return right;
      }
   }


   /**
    * The new sample goes right after the sample before the hole. The old gap now ends at the new
    * sample, and a new gap runs from it to the old end, so one hole becomes two.
    */
   public final boolean splitGap(MediaSample sample, Gap gap, int index) {
      logWithState("Starting created gap inside gap: ", sample);

      int gapIndex = gaps.indexOf(gap);
      Gap newGap = new Gap();
      newGap.startTime = sample.getTime();
      newGap.duration = sample.getDuration();
      newGap.endTime = gap.endTime;

      gap.endTime = newGap.startTime;
      samples.add(index + 1, sample);

      // An insertion at or behind the cursor pushes it forward, so a sample slotted in behind the
      // read position is never returned; one slotted in ahead is read in order.
      if (currentIndex > index) {
         currentIndex++;
      }

      bufferedSize += sample.getLength();
      gaps.add(gapIndex + 1, newGap);
      logWithState("Created gap inside gap: ", sample);

      // index + 2 is the sample after the hole; if the new sample already reaches it, the new gap
      // is dropped.
      removeGapIfResolved(newGap, index + 2);
      return true;
   }

   @Override
   public synchronized MediaSample pollNextSample() {
      return this.readNextSample();
   }

   /**
    * The sample continues the data before the hole, so the gap's start moves onto it and the hole
    * shrinks from the front.
    */
   public final boolean addToGap(MediaSample sample, Gap gap, int index) {
      gap.startTime = sample.getTime();
      gap.duration = sample.getDuration();

      if (currentIndex > index) {
         currentIndex++;
      }

      samples.add(index + 1, sample);
      bufferedSize += sample.getLength();

      logWithState("Added to gap: ", sample);

      removeGapIfResolved(gap, index + 2);
      return true;
   }


   /**
    * Ranges that are reversed or miss the buffer are ignored, and a range covering the whole
    * buffer empties it.
    */
   public void remove(long rangeStart, long rangeEnd) {
      Logger.logInfo(TAG, "Removing from: " + rangeStart + " to end: " + rangeEnd);
      if (!samples.isEmpty()) {
         if (rangeStart > rangeEnd || rangeStart > endTime || rangeEnd < startTime) {
            return;
         }

         if (rangeStart <= startTime && rangeEnd >= endTime) {
            reset();
         } else {
            // A range starting at or before the buffer start and ending no later than currentTime
            // covers already-played data. It is trimmed from the front while samples start before
            // rangeEnd and not after currentTime.
            if (rangeStart <= startTime && rangeEnd <= currentTime) {
               while (hasSamples() && currentIndex >= 0 && startTime < rangeEnd &&
                       startTime <= currentTime) {
                  removeFirstSample();
                  // Keep the read position on the same sample after removing from the front
                  if (currentIndex > 0) {
                     --currentIndex;
                  }
               }
            } else {
               // Otherwise the tail is trimmed, only while the range reaches past the buffer end,
               // the end stays at or after rangeStart, and unread samples remain ahead of the
               // cursor.
               while (hasSamples() && endTime < rangeEnd && currentIndex < getSampleCount() &&
                       rangeStart <= endTime) {
                  removeLastSample();
               }
            }

            if (samples.isEmpty()) {
               reset();
            }
            Logger.logInfo(TAG, "End removing from: " + rangeStart + " to end: " + rangeEnd);
         }
      }
   }

   /**
    * The hole is closed when the end of the preceding sample reaches or passes the gap end, or
    * lands within SYNC_TOLERANCE_US of it; nextIndex only feeds the log line.
    */
   public final void removeGapIfResolved(Gap gap, int nextIndex) {
      long holeStart = gap.startTime + gap.duration;
      if (holeStart > gap.endTime || TimeRange.isNear(holeStart, gap.endTime, SYNC_TOLERANCE_US)) {
         logWithState("Gap disappeared: ", samples.get(nextIndex));
         gaps.remove(gap);
      }
   }

   /**
    * Returns -1 unless the nearest sample starts exactly at gap.startTime.
    */
   public final int findSampleIndexForGap(Gap gap) {
      int index = findInsertIndex(gap.startTime);
      if (samples.get(index).getTime() == gap.startTime) {
         return index;
      } else {
         return -1;
      }
   }

   /**
    * Compares against the end of the sample before the hole, not against gap.endTime.
    */
   public final boolean isNearGapEnd(MediaSample sample, Gap gap) {
      return TimeRange.isNear(sample.getTime(), gap.startTime + gap.duration,
              GAP_TOLERANCE_US);
   }

   @Override
   public synchronized long seek(long time) {
      return this.seekTo(time);
   }
}

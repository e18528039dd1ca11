/*
 * A track buffer as the synchronization side sees it: ranges can be taken out of it.
 */
package com.valsafen.android.internal.buffer;

public interface SyncTarget {
   void removeRange(long start, long end);

   SampleSource asSampleSource();
}

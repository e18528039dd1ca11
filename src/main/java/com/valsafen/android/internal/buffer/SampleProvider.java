/*
 * What a consumer reads a track's samples through.
 */
package com.valsafen.android.internal.buffer;

import java.util.List;

public interface SampleProvider {
   MediaSample pollNextSample();

   long seek(long time);

   /** The buffered ranges as flat start/end pairs. */
   List<Long> getBoundaries();

   void clean();

   void destroy();
}

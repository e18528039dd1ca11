/*
 * Log lines of the player internals, written to the Android log at info level.
 */
package com.valsafen.android.internal.json;

import android.util.Log;

public final class Logger {
   private Logger() {
   }

   public static void logInfo(String tag, String message) {
      Log.i(tag, message);
   }
}

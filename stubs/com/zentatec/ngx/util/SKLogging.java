/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the
 * library's log, written to Android's log.
 */
package com.zentatec.ngx.util;

import android.util.Log;

public class SKLogging {

    /**
     * @param level 0 debug, anything else an error
     */
    public static void writeLog(String tag, String message, byte level) {
        if (level == 0) {
            Log.d(tag, message);
        } else {
            Log.e(tag, message);
        }
    }
}

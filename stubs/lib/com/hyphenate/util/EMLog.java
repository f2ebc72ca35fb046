/* Stand-in for the chat SDK (a cloud chat service, not to be had here): its log, to the system log. */
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

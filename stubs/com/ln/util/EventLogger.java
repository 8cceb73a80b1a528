/*
 * Stand-in for the analytics service, which is not rebuilt here: each event's name goes to the
 * log instead.
 */
package com.ln.util;

import android.content.Context;
import android.util.Log;

public class EventLogger {
    public static void logEvent(Context context, String name) {
        Log.i("EventLogger", name);
    }
}

/*
 * Stand-in for the Crashlytics crash-report client (not served here): writes the log lines and
 * exceptions it is given to logcat under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        // Always info level here; Crashlytics logs at the given priority.
        Log.i("Crashlytics", tag + ": " + msg);
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }
}

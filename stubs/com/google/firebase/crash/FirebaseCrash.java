package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for the crash reporting service: reports go to the log.
 */
public class FirebaseCrash {

    /**
     * Only logs at error level; the real call also sends the report to Firebase.
     */
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}

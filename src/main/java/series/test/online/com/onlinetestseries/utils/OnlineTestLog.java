/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package series.test.online.com.onlinetestseries.utils;

import android.util.Log;

public class OnlineTestLog {

    private static final String TAG = "OnlineTest";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}

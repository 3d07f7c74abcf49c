// Stand-in for the outside SDK's internal Log, written from the app's calls: writes to Android's log.
package com.ikarussecurity.android.internal.utils;

public final class Log {
    private static final String TAG = "SecuritySdk";

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
    }
}

package com.evraro;

import android.util.Log;

/** The app's log: each line goes to Android's log under its tag. */
public final class LogBuffer {
    private LogBuffer() { }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}

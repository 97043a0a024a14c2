// Stand-in for Twitter Kit's DefaultLogger: logs to logcat from a minimum level on, because no version of Twitter Kit is served.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {

    private final int mLogLevel;

    public DefaultLogger(int logLevel) {
        mLogLevel = logLevel;
    }

    public void e(String tag, String text, Throwable throwable) {
        if (mLogLevel <= Log.ERROR) {
            Log.e(tag, text, throwable);
        }
    }
}

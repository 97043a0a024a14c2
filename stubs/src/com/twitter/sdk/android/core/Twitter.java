// Stand-in for Twitter Kit's Twitter: keeps the configuration, because no version of Twitter Kit is served.
package com.twitter.sdk.android.core;

public class Twitter {

    private static TwitterConfig sConfig;

    public static synchronized void initialize(TwitterConfig config) {
        sConfig = config;
    }

    public static synchronized DefaultLogger getLogger() {
        if (sConfig == null) {
            throw new IllegalStateException("Must initialize Twitter before using getLogger()");
        }
        return sConfig.logger;
    }
}

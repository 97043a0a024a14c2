// Stand-in for Twitter Kit's TwitterConfig, because no version of Twitter Kit is served.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

public class TwitterConfig {

    final DefaultLogger logger;

    private TwitterConfig(DefaultLogger logger) {
        this.logger = logger;
    }

    public static class Builder {
        private DefaultLogger mLogger = new DefaultLogger(Log.DEBUG);

        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) {
            mLogger = logger;
            return this;
        }

        /** The tweets come from the app's server without sign-in, so the keys go unused. */
        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(mLogger);
        }
    }
}

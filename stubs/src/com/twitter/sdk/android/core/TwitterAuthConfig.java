// Stand-in for Twitter Kit's TwitterAuthConfig: the app's consumer key pair, because no version of Twitter Kit is served.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}

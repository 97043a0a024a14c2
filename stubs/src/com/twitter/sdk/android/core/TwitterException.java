// Stand-in for Twitter Kit's TwitterException, because no version of Twitter Kit is served.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

// Stand-in for Twitter Kit's TwitterApiException: an error reply of the API, because no version of Twitter Kit is served.
package com.twitter.sdk.android.core;

public class TwitterApiException extends TwitterException {

    private final int mErrorCode;

    /** The error code is the API's own, from the reply body, or 0 when the body has none. */
    public TwitterApiException(int errorCode, String message) {
        super(message, null);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

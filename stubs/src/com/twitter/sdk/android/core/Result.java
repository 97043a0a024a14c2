// Stand-in for Twitter Kit's Result, because no version of Twitter Kit is served.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}

// Stand-in for Twitter Kit's Tweet model: the fields the app reads, because no version of Twitter Kit is served.
package com.twitter.sdk.android.core.models;

public class Tweet {

    public long id;
    public String text;
    public User user;
}

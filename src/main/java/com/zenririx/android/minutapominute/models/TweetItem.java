/*
 * Pairs a Twitter SDK tweet with a timestamp, both stored as passed in.
 */
package com.zenririx.android.minutapominute.models;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetItem  {
    public Tweet tweet;
    public Long timestamp;
    public TweetItem(Tweet tweet, Long timestamp){
        this.tweet = tweet;
        this.timestamp = timestamp;
    }
}

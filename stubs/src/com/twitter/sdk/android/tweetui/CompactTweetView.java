// Stand-in for Twitter Kit's CompactTweetView: a plain view with the tweet's author and text, because no version of Twitter Kit is served.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends LinearLayout {

    /** The style is the app's tweet theme, applied to the texts' appearance. */
    public CompactTweetView(Context context, Tweet tweet, int styleResId) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView author = new TextView(context);
        TextView text = new TextView(context);
        author.setTextAppearance(context, styleResId);
        text.setTextAppearance(context, styleResId);
        author.setTypeface(author.getTypeface(), Typeface.BOLD);
        if (tweet.user != null) {
            author.setText(tweet.user.name + " @" + tweet.user.screenName);
        }
        text.setText(tweet.text);
        addView(author);
        addView(text);
    }
}

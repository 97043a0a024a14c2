/*
 * Binds a post's embedded tweet into a list row. It first shows a tinted progress view, then
 * renders a CompactTweetView from one of two sources: a tweet already stored in shared
 * preferences, or a tweet that TweetUtils.loadTweet fetches when none is stored. A fetched tweet
 * is saved as a TweetItem, so later binds of the same post take the stored path. In both paths the
 * tweet view does not consume touches, and twitterHolder's click listener calls openTweetDetail,
 * which opens the tweet's web page with an ACTION_VIEW intent. Two specific API error codes make
 * the hosting BaseActivity sign in again as a guest.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.TweetItem;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.tweetui.CompactTweetView;
import com.twitter.sdk.android.tweetui.TweetUtils;

import java.util.Locale;

public class TwitterItem {
    public static void showTwitter(final MpmItemViewHolder viewHolder, final Context context, final Post item) {
        // Every bind starts in the loading state. The stored branch switches it back at once; the
        // fetch branch waits until the tweet arrives.
        viewHolder.tweetProgress.setVisibility(View.VISIBLE);
        viewHolder.twitterHolder.setVisibility(View.GONE);
        // Both borders resolve to the dark selector in dark mode and the light one otherwise, even
        // though the next line writes its condition inverted.
        viewHolder.twitterHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.tweet_border_dark_selector: R.drawable.tweet_border_selector);
        viewHolder.tweetProgress.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ? R.drawable.tweet_border_selector: R.drawable.tweet_border_dark_selector);
        BaseApplication.getInstance().getColoringUtils().tintProgressView(viewHolder.tweetProgressBar);

        // Looks up the stored tweet by the post's tweet id. Null means this tweet has never been
        // fetched and saved.
        final Tweet tweet = BaseApplication.getInstance().getSharedPrefsData().getTweet(item.getTwitterId());

        if (tweet != null) {
            viewHolder.tweetProgress.setVisibility(View.GONE);
            viewHolder.twitterHolder.setVisibility(View.VISIBLE);

            // Copied into finals so the click listener below can capture them.
            final long tweetId = tweet.id;
            final User tweetUser = tweet.user;

            final CompactTweetView twitterView = new CompactTweetView(context, tweet,
                    BaseApplication.getInstance().isDarkModeActive() ? R.style.DarkTweetStyle : R.style.LightTweetStyle) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    // The tweet view still handles the touch itself but reports it as unconsumed.
                    // The gesture then falls through to twitterHolder, where the click listener
                    // set below fires.
                    super.dispatchTouchEvent(event);

                    return false;
                }
            };
            viewHolder.twitterHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTweetDetail(tweetId, tweetUser, context);
                }
            });
            viewHolder.twitterHolder.addView(twitterView);
        } else {
            // The fetch is asynchronous, so the row stays in its loading state until one of the
            // callbacks runs.
            TweetUtils.loadTweet(item.getTwitterId(), new Callback<Tweet>() {
                @Override
                public void success(Result<Tweet> result) {
                    final Tweet tweet = result.data;

                    // use the post's time only while its realm is still usable
                    boolean realmValid = false;
                    // Any exception while checking the realm counts as not usable, and the tweet
                    // is then stamped with the current time.
                    try {
                        realmValid = item.getRealm() != null && !item.getRealm().isClosed();
                    } catch (Exception e) {
                    }
                    final TweetItem tweetItem = new TweetItem(tweet, realmValid ? item.getTimeInMilis() : System.currentTimeMillis());
                    // Saving the tweet here lets the next bind of this post skip the network.
                    BaseApplication.getInstance().getSharedPrefsData().addTweet(tweetItem);

                    viewHolder.tweetProgress.setVisibility(View.GONE);
                    viewHolder.twitterHolder.setVisibility(View.VISIBLE);
                    // Building the view is queued on the holder's message queue, so it runs on the
                    // UI thread after the visibility change.
                    viewHolder.twitterHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            final CompactTweetView twitterView = new CompactTweetView(context, tweet,
                                    BaseApplication.getInstance().isDarkModeActive() ? R.style.DarkTweetStyle : R.style.LightTweetStyle) {
                                @Override
                                public boolean dispatchTouchEvent(MotionEvent event) {
                                    super.dispatchTouchEvent(event);

                                    return false;
                                }
                            };
                            viewHolder.twitterHolder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openTweetDetail(tweet.id, tweet.user, context);
                                }
                            });
                            viewHolder.twitterHolder.addView(twitterView);
                        }
                    });
                }

                @Override
                public void failure(TwitterException e) {
                    // Only an API error carrying one of the two listed codes triggers anything.
                    // Every other failure leaves the progress view showing.
                    if (e instanceof TwitterApiException) {
                        // The cast below requires context to be a BaseActivity; any other Context
                        // throws ClassCastException for these codes.
                        switch (((TwitterApiException) e).getErrorCode()) {
                            // these API errors trigger a new guest login
                            case 89:
                            case 239:
                                ((BaseActivity) context).loginTwitterGuest();

                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns without doing anything when the id is not positive. The status URL uses the author's
     * screen name, or the placeholder twitter_unknown when the user or screen name is null or
     * empty. For example, id 42 with screen name abc gives the path abc/status/42. If the viewing
     * activity cannot start, the exception is logged to Crashlytics instead of being thrown.
     */
    static void openTweetDetail(long tweetId, User tweetUser, Context context) {
        if (tweetId <= 0) {
            return;
        }
        String sn = "twitter_unknown";
        // Built with the placeholder first so url always has a value. It is rebuilt below only
        // when a real screen name exists.
        String url = String.format(Locale.US, "https://twitter.com/%s/status/%d", sn, tweetId);

        if (tweetUser != null && !TextUtils.isEmpty(tweetUser.screenName)) {
            sn = tweetUser.screenName;
            url = String.format(Locale.US, "https://twitter.com/%s/status/%d", sn, tweetId);
        }

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }
}

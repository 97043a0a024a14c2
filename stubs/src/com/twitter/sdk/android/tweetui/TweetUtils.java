// Stand-in for Twitter Kit's TweetUtils: loads a tweet from the app's server (NetworkingUtils.toServerUrl), because no version of Twitter Kit is served.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class TweetUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private TweetUtils() {
    }

    /** Fetches on OkHttp's worker thread and answers on the main thread. */
    public static void loadTweet(long tweetId, final Callback<Tweet> cb) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder()
                .url(NetworkingUtils.toServerUrl("https://api.twitter.com/1.1/statuses/show.json?id=" + tweetId))
                .build();
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(mainHandler, cb, new TwitterException("Request failed", e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    fail(mainHandler, cb, new TwitterApiException(errorCode(body), "HTTP " + response.code()));
                    return;
                }
                final Tweet tweet;
                try {
                    tweet = new Gson().fromJson(body, Tweet.class);
                } catch (RuntimeException e) {
                    fail(mainHandler, cb, new TwitterException("Unreadable tweet", e));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.success(new Result<>(tweet));
                    }
                });
            }
        });
    }

    private static void fail(Handler mainHandler, final Callback<Tweet> cb, final TwitterException e) {
        Twitter.getLogger().e("TweetUtils", "Could not load tweet", e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.failure(e);
            }
        });
    }

    /** The code of the first entry of the API's {"errors":[{"code":..}]} body, or 0. */
    private static int errorCode(String body) {
        try {
            JsonArray errors = new Gson().fromJson(body, JsonObject.class).getAsJsonArray("errors");
            JsonElement code = errors.get(0).getAsJsonObject().get("code");
            return code.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

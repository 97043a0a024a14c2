/*
 * Turns a tapped push notification into a screen. It reads the payload's type, id and url and
 * builds the matching intent for a post, live or topic. It then logs the deep link with the
 * analytics tracker and starts the screen in a new task. A url is opened by HtmlActivity itself,
 * and any other type is dropped without logging.
 */
package com.zenririx.android.minutapominute.onesignal;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.data.FirebaseTracker;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Opens the screen that a tapped notification names. Set on OneSignal while the application is
 * created, before BaseApplication.getInstance() is set, so the constructor only keeps the context.
 */
public class OneSignalNotificationOpener implements OneSignal.OSNotificationOpenedHandler {

    // Payload (additionalData): "type" = post|live|topic|url, "id" = post, live or topic id, "url" = page for type url.
    private static final String DATA_TYPE = "type";
    private static final String DATA_ID = "id";
    private static final String DATA_URL = "url";

    private static final String TYPE_POST = "post";
    private static final String TYPE_LIVE = "live";
    private static final String TYPE_TOPIC = "topic";
    private static final String TYPE_URL = "url";

    /**
     * Kept for building intents and starting activities; it need not be an Activity.
     */
    private final Context mContext;

    public OneSignalNotificationOpener(Context context) {
        mContext = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData();
        // A notification without additional data opens nothing.
        if (data == null) {
            return;
        }
        // optString gives an empty string, not null, for a missing key. A missing type therefore
        // falls through to the final branch, and a missing id is passed on as "".
        String type = data.optString(DATA_TYPE);
        String id = data.optString(DATA_ID);
        String url = data.optString(DATA_URL);

        Intent intent;
        if (TYPE_POST.equals(type)) {
            intent = NewMpmDetailActivity.getIntentForNotification(mContext, id);
            BaseApplication.getInstance().getAnalyticsTrackers().logDeepling(FirebaseTracker.ITEM_NAME_OPEN_MPM, id);
        } else if (TYPE_LIVE.equals(type)) {
            intent = LiveActivity.getIntentToLoadLive(mContext, id, true);
            // The live case logs its type string as the item name, unlike the other cases, which
            // use FirebaseTracker names.
            BaseApplication.getInstance().getAnalyticsTrackers().logDeepling(TYPE_LIVE, id);
        } else if (TYPE_TOPIC.equals(type)) {
            intent = MainActivity.getIntentForTopic(mContext, id, null, null, true);
            BaseApplication.getInstance().getAnalyticsTrackers().logDeepling(FirebaseTracker.ITEM_NAME_OPEN_TOPIC, id);
        } else if (TYPE_URL.equals(type)) {
            // Opens as a new task by itself.
            HtmlActivity.startActivityFromNotif(mContext, url);
            BaseApplication.getInstance().getAnalyticsTrackers().logDeepling(FirebaseTracker.ITEM_NAME_OPEN_WWW, url);
            return;
        } else {
            return;
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}

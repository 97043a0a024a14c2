/*
 * Checks following topics for notifications, with Host.PushApi shadowing the push library. When
 * logged in, a choice saved in a topic's notification dialog goes to the test server's follow API,
 * and the test reads the result back over HTTP. When logged out, the choice is stored as a push
 * tag instead. The remaining tests cover syncing follows from the server at start, where a topic
 * the server doesn't know is dropped, and a refused follow that ends the login. topicScreen and
 * topicsScreen build the two screens, pick saves a dialog option, and follows and serverFollow
 * call the server directly.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.NotificationTopicsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
@Config(shadows = Host.PushApi.class)
public class FollowTest {

    /**
     * Bearer token the helpers send to the server. The assertions expect the follows made by the
     * account logged in through Host.logIn to show up under it.
     */
    private static final String PETER = "tok-peter-2";

    @Test
    public void loggedInFollowAndUnfollowGoToTheServer() throws IOException {
        Host.logIn("peter@mpm.example", "heslo-peter");
        MainActivity topic = topicScreen("202", "Počasie");
        assertTrue(topic.findViewById(R.id.stickyNotifications).isShown());
        topic.findViewById(R.id.stickyNotificationsPaddingHolder).performClick();
        pick(topic, R.id.dialogNotifValueAll);
        // The body is passed as the assertion message so a failure prints it. "All" is stored as
        // level 30.
        assertTrue(follows(), follows().contains("\"topic\":\"tag.202\",\"level\":\"30\""));
        // Once the topic is followed, the sticky prompt is no longer shown.
        assertFalse(topic.findViewById(R.id.stickyNotifications).isShown());

        NotificationTopicsActivity topics = topicsScreen();
        // The second text of a row is its current notification level.
        assertEquals("Všetky", Host.texts(row(topics, "202")).get(1));
        row(topics, "202").findViewById(R.id.topicClickHolder).performClick();
        pick(topics, R.id.dialogNotifValueDelete);
        assertFalse(follows(), follows().contains("tag.202"));
        assertEquals("Sledovať", Host.texts(row(topics, "202")).get(1));
    }

    @Test
    public void loggedOutFollowAndUnfollowSetPushTags() {
        MainActivity topic = topicScreen("202", "Počasie");
        topic.findViewById(R.id.stickyNotificationsPaddingHolder).performClick();
        pick(topic, R.id.dialogNotifValueOnlyImportant);
        // A logged-out follow is stored as a push tag keyed with a colon, while the server uses a
        // dot. "Only important" is level 20.
        assertEquals("20", Host.pushTags().get("tag:202"));

        NotificationTopicsActivity topics = topicsScreen();
        row(topics, "202").findViewById(R.id.topicClickHolder).performClick();
        pick(topics, R.id.dialogNotifValueNoNotif);
        // Turning notifications off removes the tag entirely rather than storing a level. The row
        // then shows the off label.
        assertNull(Host.pushTags().get("tag:202"));
        assertEquals("Vypnuté", Host.texts(row(topics, "202")).get(1));
    }

    /** The server's follows come to the app; one whose tag the content server does not know is unfollowed. */
    @Test
    public void followsSyncDropsTopicsTheServerDoesNotKnow() throws IOException {
        // Follows are made on the server before login: topic 205 at level 0, and 999, which the
        // app's sync is expected to drop.
        serverFollow("tag.205", "0");
        serverFollow("tag.999", "30");
        Host.logIn("peter@mpm.example", "heslo-peter");
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();

        assertTrue(follows(), follows().contains("\"topic\":\"tag.205\""));
        assertFalse(follows(), follows().contains("tag.999"));
        assertNull(Host.pushTags().get("tag:999"));
        // The level 0 follow comes through and is shown in the list as off.
        assertEquals("Vypnuté", Host.texts(row(topicsScreen(), "205")).get(1));
    }

    /** A follow the server refuses (the session ended on the web) changes nothing and logs the user out. */
    @Test
    public void refusedFollowChangesNothingAndLogsOut() throws IOException {
        Host.logIn("peter@mpm.example", "heslo-peter");
        MainActivity topic = topicScreen("204", "Energie");
        // Ending the session for the current user's token makes the server refuse the next follow.
        AppTestRunner.SERVER.endSession(BaseApplication.getInstance().getLoggedUser().token);
        topic.findViewById(R.id.stickyNotificationsPaddingHolder).performClick();
        pick(topic, R.id.dialogNotifValueAll);
        // Settling for 500 ms gives the refused request and the logout time to finish.
        Host.settleFor(500);

        assertFalse(follows(), follows().contains("tag.204"));
        // Local state must not change: the topic is not enabled and the title still offers to turn
        // notifications on.
        assertFalse(BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled("204"));
        assertEquals("Zapnúť notifikácie k téme", ((TextView) topic.findViewById(R.id.notificationsTitle)).getText().toString());
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
    }

    private static MainActivity topicScreen(String id, String name) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getIntentForTopic(RuntimeEnvironment.getApplication(), id, null, name, false)).setup().get();
        // A fixed 500 ms settle gives the topic screen time to load before use.
        Host.settleFor(500);
        return activity;
    }

    /** The followed and recommended topics, once the push library has answered with the device's tags. */
    private static NotificationTopicsActivity topicsScreen() {
        // The return value is discarded; the call is made only for its effect before the screen is
        // built.
        Host.pushTags();
        NotificationTopicsActivity activity = Robolectric.buildActivity(NotificationTopicsActivity.class).setup().get();
        // Waits until the list holder is shown rather than for a fixed time.
        Host.settleUntil(() -> activity.findViewById(R.id.topicsHolder).isShown());
        return activity;
    }

    private static View row(NotificationTopicsActivity activity, String topicId) {
        // Rows are found by their tag, which is the topic id.
        return activity.findViewById(R.id.topicsHolder).findViewWithTag(topicId);
    }

    /** Picks an option in the screen's notification type dialog and saves it. */
    private static void pick(Activity activity, int option) {
        // The dialog is a view inside the activity's layout, so it is found by id, and its save
        // button is clicked after the option.
        View dialog = activity.findViewById(R.id.notification_types_dialog);
        dialog.findViewById(option).performClick();
        dialog.findViewById(R.id.dialogNotifSave).performClick();
        Host.settle();
    }

    private static String follows() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTestRunner.SERVER.url() + "/api/v2/follow/list?source=mpmapp").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + PETER);
        // The whole body is read as UTF-8. For an error status, getInputStream throws an
        // IOException, which fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A follow made elsewhere (on the web, another device). */
    private static void serverFollow(String topic, String level) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTestRunner.SERVER.url() + "/api/v2/follow/subscribe").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + PETER);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            // A form-encoded body marked as coming from the web. The values are not URL-encoded,
            // which these plain values do not need.
            out.write(("level=" + level + "&topic=" + topic + "&source=web").getBytes(StandardCharsets.UTF_8));
        }
        // Requiring HTTP 200 stops the test right away if this setup step fails.
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
    }
}

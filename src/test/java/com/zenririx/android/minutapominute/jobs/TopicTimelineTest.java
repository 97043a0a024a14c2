/*
 * Follows a topic from the timeline's chip to its own timeline. The chip starts MainActivity again
 * with a topic intent, and that screen lists only the topic's posts, filters them to the important
 * ones, and offers a sticky bar that turns on notifications for the topic. The steps run in order
 * on one topic screen. They use the Timeline helpers to read rows and tap texts, and pass to let
 * the screen's delays run.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * A fixed screen, so the header is child 0 once the list is at its top.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TopicTimelineTest {

    @Test
    public void topicOpensFromChipSwitchesToImportantAndTurnsOnNotifications() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // Scrolls to the top so that child 0 is the header holding the chips.
        Timeline.header(main);
        Timeline.tap(Timeline.list(main).getChildAt(0), "Voľby");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The topic screen is a MainActivity too, built from the intent the chip started.
        MainActivity topic = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.settle();

        // The topic's timeline holds only its three posts, in this order.
        assertEquals(Arrays.asList("3014", "3008", "3003"), Timeline.ids(topic));
        assertTrue(Timeline.header(topic).containsAll(Arrays.asList("Voľby", "Všetky", "Dôležité")));
        // The sticky bar is read after 500 ms of screen time has been let run.
        Timeline.pass(500);
        View bar = topic.findViewById(R.id.stickyNotifications);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(Collections.singletonList("Zapnúť notifikácie k téme"), Host.texts(bar));

        // The Dôležité switch leaves only 3014 of the three posts.
        Timeline.tap(Timeline.list(topic).getChildAt(0), "Dôležité");
        assertEquals(Collections.singletonList("3014"), Timeline.ids(topic));

        // Tapping the bar's holder opens the notification types dialog.
        topic.findViewById(R.id.stickyNotificationsPaddingHolder).performClick();
        Timeline.pass(500);
        View dialog = topic.findViewById(R.id.notification_types_dialog);
        Timeline.find(dialog, "Všetky správy").performClick();
        Timeline.find(dialog, "Uložiť").performClick();
        Timeline.pass(500);
        // Choosing Všetky správy and saving turns on notifications for topic 201.
        assertTrue(BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled("201"));
        assertEquals(View.VISIBLE, topic.findViewById(R.id.toast_holder).getVisibility());
        assertTrue(Host.texts(topic.findViewById(R.id.toast_holder)).contains("Notifikácie sú zapnuté"));
        // With notifications on, a toast confirms it and the bar is hidden as INVISIBLE.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}

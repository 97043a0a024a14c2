/*
 * Robolectric tests of the main timeline. Each test opens a Timeline.OwnServer in
 * try-with-resources, builds MainActivity, waits with Host.settle and then reads rows by post id,
 * the header texts and the error views. Mid-test, posts are published or the server is stopped,
 * and the activity is cycled through pause and resume so the screen loads again. The first test
 * sets Remote Config defaults for ads and a table path before the activity exists, and resets them
 * to ads off in its finally block.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The qualifiers fix a 411 by 891 dp xxhdpi screen, so how many rows fit, and with it the scroll
 * and paging checks, stays the same between runs.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MainTimelineTest {

    @Test
    public void postsLoadPageRefreshAndCountUnread() throws Exception {
        // Defaults go in before the activity is built, so they are in place for its first load.
        // Ads on is what later puts "Reklama" on the tenth row.
        remoteConfigDefaults(true, "/mpm/timeline-1");
        // The server lives only for the try block, and try-with-resources closes it even when an
        // assertion fails.
        try (Timeline.OwnServer own = new Timeline.OwnServer()) {
            // setup() runs create, start, postCreate, resume and visible in turn, so the first
            // timeline load starts here.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // Lets the asynchronous load and its main-thread callbacks finish before any view is
            // read.
            Host.settle();

            // The first page holds ten posts, newest id first: 3014 down to 3005.
            assertEquals(Arrays.asList("3014", "3013", "3012", "3011", "3010", "3009", "3008", "3007", "3006", "3005"), Timeline.ids(activity));
            List<String> header = Timeline.header(activity);
            assertTrue(header.toString(), header.containsAll(Arrays.asList("Dnes: parlament určil termín volieb, hokejisti hrajú o zlato.",
                    "Voľby", "Hokej", "Vesmír", "Viac", "Voľby naživo", "Hokej: finále")));
            // The imageHolder's tag carries the image URL, so only its path suffix is checked and
            // not the server's host.
            View imageRow = Timeline.row(activity, "3014");
            assertTrue(String.valueOf(imageRow.findViewById(R.id.imageHolder).getTag()).endsWith("/media/red-circle.png"));
            assertTrue(Host.texts(imageRow).containsAll(Arrays.asList("Rokovacia sála parlamentu (ilustrácia)", "Voľby")));
            assertTrue(Host.texts(Timeline.row(activity, "3013")).contains("Zostrih: Slovensko – Česko 3:2 po predĺžení"));
            assertTrue(Host.texts(Timeline.row(activity, "3012")).toString().contains("Sonda dnes ráno úspešne pristála na Mesiaci."));
            assertTrue(Host.texts(Timeline.row(activity, "3011")).containsAll(Arrays.asList("Čítať celý článok", "Energie")));

            // A post published while the reader is scrolled down comes in on return to the screen, as unread.
            own.server.publish(Timeline.post("3015", "2026-12-17T11:00:00+01:00"));
            // Pause, stop, restart and resume model leaving the screen and coming back; the load
            // on return must bring 3015 to the top.
            controller.pause().stop().restart().resume();
            Host.settle();
            assertEquals("3015", Timeline.ids(activity).get(0));
            View badge = activity.findViewById(R.id.unread_holder);
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals("1 nová správa", ((TextView) activity.findViewById(R.id.unread_label)).getText().toString());
            // A tap on the badge clears it and heads for the top (Robolectric's list may stop short of it).
            badge.performClick();
            // Gives the scroll toward the top a second of time to run.
            Timeline.pass(1000);
            assertTrue(Timeline.list(activity).getFirstVisiblePosition() <= 4);
            assertEquals(View.GONE, badge.getVisibility());

            own.server.publish(Timeline.post("3016", "2026-12-17T11:10:00+01:00"));
            // Timeline.pull is a swipe refresh. Afterwards the spinner must be off and 3016 must
            // sit above 3015 and 3014, so the refresh adds to the top instead of replacing the
            // list.
            Timeline.pull(activity);
            assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing());
            assertEquals(Arrays.asList("3016", "3015", "3014"), Timeline.ids(activity).subList(0, 3));

            // The tenth row carries the first ad placement; reaching the end loads the next pages.
            assertTrue(Host.texts(Timeline.row(activity, Timeline.ids(activity).get(9))).contains("Reklama"));
            // Fetching the last row scrolls the list to its end; the returned view itself is not
            // needed.
            Timeline.row(activity, Timeline.ids(activity).get(Timeline.ids(activity).size() - 1));
            // After paging there are 16 ids, and the last one is 3001.
            assertEquals(16, Timeline.ids(activity).size());
            assertEquals("3001", Timeline.ids(activity).get(15));
        } finally {
            // Puts the defaults back so the ads flag and table path don't carry over into later
            // tests in the same process.
            remoteConfigDefaults(false, "");
        }
    }

    /** A fresh install whose first page names none of the sticky topics: rows and chips at once. */
    @Test
    public void freshStartWithoutStickyTopicsOnFirstPage() throws Exception {
        try (Timeline.OwnServer own = new Timeline.OwnServer()) {
            // Ten posts from 3101 to 3110. Each id minus 3090 gives its minute, so 3101 is at
            // 12:11 and 3110 at 12:20; a higher id is newer and should sort first.
            for (int id = 3101; id <= 3110; id++) {
                own.server.publish(Timeline.post(String.valueOf(id), "2026-12-17T12:" + (id - 3090) + ":00+01:00"));
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.settle();

            assertEquals(Arrays.asList("3110", "3109", "3108", "3107", "3106", "3105", "3104", "3103", "3102", "3101"), Timeline.ids(activity));
            // The sticky-topic chips appear even though none of these ten posts names them.
            assertTrue(Timeline.header(activity).containsAll(Arrays.asList("Voľby", "Hokej", "Vesmír", "Viac")));
        }
    }

    /** A server's error and an unreachable server: the full-screen error without rows, the bar over rows. */
    @Test
    public void timelineErrorsShowTheErrorViews() throws Exception {
        try (Timeline.OwnServer own = new Timeline.OwnServer()) {
            // A topic intent for id 999 gets an error from the server. With no rows to fall back
            // on, the full-screen holder shows the title and then the server's message.
            MainActivity unknownTopic = Robolectric.buildActivity(MainActivity.class,
                    MainActivity.getIntentForTopic(RuntimeEnvironment.getApplication(), "999", null, "Neznáma", false)).setup().get();
            Host.settle();
            assertEquals(Arrays.asList("Nastala chyba", "Nepodarilo sa načítať údaje.\n\nNo tag 999"),
                    Host.texts(unknownTopic.findViewById(R.id.no_connection_holder)).subList(0, 2));

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            Host.settle();
            // Stopping the server before pause and resume makes the next load fail while ten rows
            // are already on screen.
            own.server.stop();
            controller.pause().resume();
            Host.settle();
            Timeline.pass(500);
            assertEquals(10, Timeline.ids(main).size());
            // Because rows are kept, the full-screen holder stays hidden and the bottom bar
            // carries the stale-data message instead.
            assertEquals(View.GONE, main.findViewById(R.id.no_connection_holder).getVisibility());
            assertEquals(Arrays.asList("Nedá sa aktualizovať", "Zobrazujeme naposledy načítané správy."),
                    Host.texts(main.findViewById(R.id.no_connection_bottom_holder)));

            // The important-news screen is opened while the server is down and has no rows loaded
            // here, so it shows the offline form of the full-screen error.
            MainActivity important = Robolectric.buildActivity(MainActivity.class, MainActivity.getIntentForImportant(main)).setup().get();
            Host.settle();
            assertEquals(Arrays.asList("Ste offline", "Skontrolujte pripojenie na internet."),
                    Host.texts(important.findViewById(R.id.no_connection_holder)).subList(0, 2));
        }
    }

    /**
     * Sets Remote Config defaults and waits for the task by polling every 10 ms, so the values are
     * set before the caller goes on. The wait has no time limit.
     */
    private static void remoteConfigDefaults(boolean adsEnabled, String table1) {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("AdsEnabled", adsEnabled);
        defaults.put("Table1", table1);
        Task<Void> task = FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        while (!task.isComplete()) {
            Host.sleep(10);
        }
    }
}

/*
 * Robolectric tests check that pageview events reach the stub server's tracker, whose received
 * events `AppTestRunner.SERVER.trackedEvents()` lists in arrival order. They also check that
 * screen names show up in the Firebase Analytics log. Each check opens a topic screen through
 * `topic`, then calls `Host.settle()` before reading results, so work started by the activity has
 * a chance to finish. The pageview test counts events relative to a baseline taken after a plain
 * start, so events sent at startup don't shift its indexes.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(AppTestRunner.class)
public class TrackingTest {

    /** A topic listing's pageviews go to the tracker; made offline, they wait for the next sync. */
    @Test
    public void listingPageviewsAreQueuedAndSentToTheTracker() {
        // The plain start comes first so that startup events are already counted in `sent`; every
        // later index is `sent` plus an offset.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        int sent = AppTestRunner.SERVER.trackedEvents().size();
        // Opening topic 201 is expected to add exactly two events, a "load" and then a
        // "timespent", both for the volby topic path.
        ActivityController<MainActivity> elections = topic("201", "Voľby");
        List<String> events = AppTestRunner.SERVER.trackedEvents();
        assertEquals(sent + 2, events.size());
        assertTrue(events.get(sent), events.get(sent).matches("/track/pageview \\{\"action\":\"load\".*minuta/tema/volby.*"));
        assertTrue(events.get(sent + 1), events.get(sent + 1).matches("/track/pageview \\{\"action\":\"timespent\".*minuta/tema/volby.*"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Makes the shadowed ConnectivityManager report no active network. The original
        // NetworkInfo was saved just above so it can be put back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Pausing the volby screen while offline must not raise the count above `sent + 2`, so the
        // closing event is held back.
        elections.pause();
        Host.settle();
        assertEquals(sent + 2, AppTestRunner.SERVER.trackedEvents().size());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, opening another topic lets the held volby "timespent" event with
        // "unload":true arrive first, at `sent + 2`. The hokej "load" follows at `sent + 3`, so
        // the order of these two events is part of the check.
        topic("203", "Hokej");
        events = AppTestRunner.SERVER.trackedEvents();
        assertTrue(events.get(sent + 2), events.get(sent + 2).matches(".*\"action\":\"timespent\".*minuta/tema/volby.*\"unload\":true.*"));
        assertTrue(events.get(sent + 3), events.get(sent + 3).matches(".*\"action\":\"load\".*minuta/tema/hokej.*"));
    }

    /** Screens report their names to Firebase Analytics (seen in its log: the host lets it send nothing). */
    @Test
    public void screenViewsGoToFirebaseAnalytics() {
        // Makes `Log.isLoggable` report verbose for the "FA" tag, so Analytics messages that check
        // it before logging are kept in ShadowLog.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        topic("201", "Voľby");
        Host.settleUntil(() -> ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.startsWith("Logging screen view with name, class: Tema,")));
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.startsWith("Logging screen view with name, class: Tema,")));
    }

    /**
     * Builds MainActivity from the intent `getIntentForTopic` makes for the id and name, brings it
     * to the resumed state with `setup()`, and settles. The controller is returned so a caller can
     * later pause the screen.
     */
    private static ActivityController<MainActivity> topic(String id, String name) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getIntentForTopic(RuntimeEnvironment.getApplication(), id, null, name, false)).setup();
        Host.settle();
        return controller;
    }
}

/*
 * Drives the main screen through losing and regaining the network under Robolectric. Each change
 * swaps the active NetworkInfo on the shadow ConnectivityManager and then hands the application's
 * network receiver a connectivity broadcast by hand. With nothing loaded yet, going offline shows
 * a full-screen offline view that a retry click does not clear, and going online hides it and
 * fills the timeline with ten rows. With posts already shown, a later loss shows a bottom bar and
 * keeps the rows. A post published to the local server meanwhile is then placed first once the
 * network is back.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ConnectionTest {

    @Test
    public void offlineViewsThenReloadWhenTheNetworkIsBack() {
        // The network info present at start is kept so it can be put back later. The offline one
        // is a disconnected Wi-Fi network built through the shadow factory.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);

        // The server is closed by try-with-resources when the test ends. Its server field is used
        // further down to publish a post while the app is offline.
        try (Timeline.OwnServer own = new Timeline.OwnServer()) {
            // The network has to be offline before setup, so that the screen's first load already
            // sees no connection.
            shadowOf(connectivity).setActiveNetworkInfo(offline);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            // As Android does on registration, the screen's receiver is told the network state.
            networkChanged(main);
            View fullScreen = main.findViewById(R.id.no_connection_holder);
            assertEquals(View.VISIBLE, fullScreen.getVisibility());
            assertEquals(Arrays.asList("Ste offline", "Skontrolujte pripojenie na internet."), Host.texts(fullScreen).subList(0, 2));
            // A retry while still offline must leave the full-screen view shown and the timeline
            // empty.
            main.findViewById(R.id.no_connection_retry).performClick();
            Host.settle();
            assertEquals(View.VISIBLE, fullScreen.getVisibility());
            assertEquals(0, Timeline.ids(main).size());

            // Swapping the shadow's network alone sends no broadcast, so each swap is followed by
            // networkChanged.
            shadowOf(connectivity).setActiveNetworkInfo(online);
            networkChanged(main);
            assertEquals(View.GONE, fullScreen.getVisibility());
            assertEquals(10, Timeline.ids(main).size());

            // Offline again with posts shown: back on the screen, they stay under the bottom bar.
            shadowOf(connectivity).setActiveNetworkInfo(offline);
            networkChanged(main);
            // Pausing and resuming puts the activity back on screen. The bar and the ten rows are
            // then checked after 500 ms of timeline time have passed.
            controller.pause().resume();
            Host.settle();
            Timeline.pass(500);
            View bar = main.findViewById(R.id.no_connection_bottom_holder);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(Arrays.asList("Nedá sa aktualizovať", "Zobrazujeme naposledy načítané správy."), Host.texts(bar));
            assertEquals(10, Timeline.ids(main).size());

            // The post with id 3015 must end up as the first row after reconnecting and 3000 ms
            // passing, which shows the reconnect reloads the timeline.
            own.server.publish(Timeline.post("3015", "2026-12-17T11:00:00+01:00"));
            shadowOf(connectivity).setActiveNetworkInfo(online);
            networkChanged(main);
            Timeline.pass(3000);
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals("3015", Timeline.ids(main).get(0));
        }
    }

    /**
     * The connectivity broadcast, delivered as Android delivers it to a receiver that an activity
     * registered: with the activity as the context (Robolectric would hand it its ContextImpl).
     */
    private static void networkChanged(MainActivity main) {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is read from a field on BaseApplication. The assert below checks it is
        // really registered for CONNECTIVITY_ACTION, so the test fails if registration is removed
        // instead of calling a receiver the system would never reach.
        BroadcastReceiver receiver = ((BaseApplication) main.getApplication()).mNetworkChangeReceiver;
        assertTrue(shadowOf(main.getApplication()).getReceiversForIntent(change).contains(receiver));
        receiver.onReceive(main, change);
        // Settling lets the work the receiver posted finish before the caller checks views.
        Host.settle();
    }
}

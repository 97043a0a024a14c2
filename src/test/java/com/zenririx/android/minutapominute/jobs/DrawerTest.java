/*
 * Exercises the navigation drawer on a fixed-size screen. The first test reads the item labels,
 * then taps items that filter the timeline in place. It also taps one that starts a new
 * MainActivity for a topic, which is built from the captured intent and checked on its own, and
 * one that starts HtmlActivity. The second test turns on the sport and time zone switches and the
 * external links switch. It then checks the intents for mail, sharing, rating, the site and the
 * other app, plus the About screen. The default time zone is set to UTC there and restored in
 * finally, because it is JVM-wide state.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.AboutActivity;
import com.zenririx.android.minutapominute.ui.HtmlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.TimeZone;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DrawerTest {

    @Test
    public void menuFromSetupOpensTheTimelines() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        View menu = main.findViewById(R.id.menu_items_holder);
        assertEquals(Arrays.asList("Minúta po minúte", "Najdôležitejšie", "Slovensko", "Svet", "Ekonomika", "Šport", "Voľby", "Dnes v minúte"),
                Host.texts(menu));

        // Timeline.tap finds the drawer item by its label. Each tap below changes the same
        // screen's timeline and title.
        Timeline.tap(menu, "Najdôležitejšie");
        assertEquals(Arrays.asList("3014", "3010", "3007"), Timeline.ids(main));
        assertEquals("Najdôležitejšie", main.getSupportActionBar().getTitle());
        Timeline.tap(menu, "Svet");
        assertEquals(Arrays.asList("3012", "3009", "3005", "3001"), Timeline.ids(main));
        Timeline.tap(menu, "Minúta po minúte");
        assertEquals(10, Timeline.ids(main).size());

        // This item does not filter in place; it starts a new MainActivity, which is built from
        // the captured intent.
        Timeline.tap(menu, "Voľby");
        MainActivity topic = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.settle();
        assertEquals(Arrays.asList("3014", "3008", "3003"), Timeline.ids(topic));
        // The tap still goes to the first screen's menu, so the started page is read from that
        // screen's shadow.
        Timeline.tap(menu, "Dnes v minúte");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("PARAMETER_URL").endsWith("/feature"));
    }

    @Test
    public void switchesAndLinksOutOfTheApp() {
        TimeZone zone = TimeZone.getDefault();
        // UTC makes post 3014 print as 09:45. After the time zone switch is clicked, the same post
        // shows one hour later.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.settle();
            main.findViewById(R.id.menu_switchSport).performClick();
            Host.settle();
            // After the sport switch, exactly these ten ids remain, in this order.
            assertEquals(Arrays.asList("3014", "3012", "3011", "3010", "3009", "3008", "3006", "3005", "3004", "3003"), Timeline.ids(main));
            assertEquals("09:45", ((TextView) Timeline.row(main, "3014").findViewById(R.id.mpm_time)).getText().toString());
            main.findViewById(R.id.menu_timeZoneSwitch).performClick();
            Host.settle();
            assertEquals("10:45", ((TextView) Timeline.row(main, "3014").findViewById(R.id.mpm_time)).getText().toString());
            // The audio scroll switch sits in the audio section, which the drawer keeps hidden.
            assertEquals(View.GONE, main.findViewById(R.id.navigation_audio_part_holder).getVisibility());

            // With links opened externally, the same drawer item that started HtmlActivity in the
            // first test now gives an ACTION_VIEW intent carrying the URL as data.
            main.findViewById(R.id.menu_switchLinksExternally).performClick();
            Timeline.tap(main.findViewById(R.id.menu_items_holder), "Dnes v minúte");
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString().endsWith("/feature"));

            assertEquals("feedback@dailynews.example", next(main, R.id.menu_tips).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            Intent share = next(main, R.id.menu_shareApp).getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=sk.zenririx.cz.android.minutapominute"));
            assertEquals("market://details?id=sk.zenririx.cz.android.minutapominute", next(main, R.id.menu_rateOnPlay).getDataString());
            assertEquals("http://www.dailynews.example/?ref=ampm", next(main, R.id.menu_dennik).getDataString());
            assertEquals("market://details?id=cz.npress.zenririx.zenririx", next(main, R.id.menu_dennikApp).getDataString());
            // The About intent is run as a real activity so that its name and version label can be
            // read from the window.
            Activity about = Robolectric.buildActivity(AboutActivity.class, next(main, R.id.menu_aboutApp)).setup().get();
            assertTrue(Host.texts(about.getWindow().getDecorView()).containsAll(Arrays.asList("Minúta po minúte", "2.2.5 (2250)")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Clicks the item, settles, and returns the next started intent. Each call takes one intent
     * off the shadow's queue, so every click needs its own call.
     */
    private static Intent next(MainActivity main, int item) {
        main.findViewById(item).performClick();
        Host.settle();
        return shadowOf(main).getNextStartedActivity();
    }
}

/*
 * A Robolectric test follows the path from the "Viac" chip on the timeline to the trending-topics
 * list, and from a tapped row to that topic's screen. Because Robolectric only records started
 * intents, each next activity is built by hand from `getNextStartedActivity()`.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.TrendingTopicsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Job: trending topics (TrendingTopicsActivity) from the timeline's "more" chip. */
@RunWith(AppTestRunner.class)
public class TrendingTopicsTest {

    @Test
    public void trendingTopicsListTheSetupsTopicsWithTheirCategoryAndOpenOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        ((View) Host.withText(main.getWindow().getDecorView(), "Viac").getParent()).performClick();
        // The click on the chip's parent only records an intent, and the test builds
        // TrendingTopicsActivity from it.
        TrendingTopicsActivity trending = Robolectric.buildActivity(TrendingTopicsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.settle();

        View list = trending.findViewById(R.id.recyclerView);
        // `Host.texts` lists every text in the list in view order. The expectation starts with the
        // heading, then the topic names together with the category names between them.
        assertEquals(Arrays.asList("Najčítanejšie témy", "Voľby", "Slovensko", "Hokej", "Šport", "Vesmír", "Svet"), Host.texts(list));

        View row = Host.withText(list, "Hokej");
        // `withText` returns the text view itself. The loop climbs to the enclosing view whose id
        // is `holder`, and that view is the one that gets clicked.
        while (row.getId() != R.id.holder) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity topic = Robolectric.buildActivity(MainActivity.class, shadowOf(trending).getNextStartedActivity()).setup().get();
        Host.settle();
        // A post that starts with the hockey score shows that the tapped Hokej row opened its
        // topic.
        assertTrue(Host.texts(topic.getWindow().getDecorView()).stream().anyMatch(text -> text.startsWith("Slovensko zdolalo Česko 3:2")));
    }
}

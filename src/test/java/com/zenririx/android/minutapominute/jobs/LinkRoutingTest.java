/*
 * Feeds one URL of each kind to DennikArticleOpenner.openSupportedScreenOrWeb from a set-up main
 * screen. For each, it checks which screen the started intent names and its key extra. The route
 * helper uses the screen kept in mMain, takes the next started intent and compares its class name;
 * the name is null when the intent has no component and is left for the system to resolve. For
 * topic and category links, the expected intent comes from MainActivity's own factories and is
 * compared by marshalled extras. The external links switch is turned on last because it changes
 * how later links are routed.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.CompoundButton;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.InternalWebViewActivity;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.PhotoActivity;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job: link routing (DennikArticleOpenner, UrlIdResolver), one link of each kind. */
@RunWith(AppTestRunner.class)
public class LinkRoutingTest {

    /**
     * Set at the start of the test and used by route, so route must not be called before it is
     * set.
     */
    private MainActivity mMain;

    @Test
    public void eachKindOfLinkOpensItsScreen() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // Base URL read from the mpm.server system property; the photo and feature links are built
        // on it.
        String server = System.getProperty("mpm.server");

        Intent photo = route(server + "/media/red-circle.png", false, PhotoActivity.class.getName());
        assertEquals(server + "/media/red-circle.png", photo.getStringExtra("PARAM_MAIN_URL"));
        // A link the app has no screen for comes back with no component, with the same URL as its
        // data.
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE",
                route("https://www.youtube.com/watch?v=M7lc1UVf-VE", false, null).getDataString());
        assertSameExtras(MainActivity.getIntentForTopic(mMain, "201", null, "Voľby", false),
                route("https://paper.example/minuta/tema/volby", false, MainActivity.class.getName()));
        assertSameExtras(MainActivity.getIntentForCategory(mMain, 104, "Šport", null),
                route("https://paper.example/minuta/rubrika/104", false, MainActivity.class.getName()));
        assertEquals("301", route("https://paper.example/minuta/live/301", false, LiveActivity.class.getName()).getStringExtra("PARAM_LIVE_ID"));
        assertEquals("3014", route("https://paper.example/minuta/3014", false, NewMpmDetailActivity.class.getName()).getStringExtra("PARAMETER_MPM_ID"));

        // Web pages: an own link marked #web in the in-app browser (no Custom Tabs browser here),
        // one from an in-app page in the internal web view, and any link outside once the user asks.
        assertEquals("https://paper.example/minuta/3014#rtm_source=mpmapp",
                route("https://paper.example/minuta/3014#web", false, HtmlActivity.class.getName()).getStringExtra("PARAMETER_URL"));
        // Passing true for in-app sends a page to InternalWebViewActivity, which takes the URL as
        // PARAM_URL.
        assertEquals(server + "/feature", route(server + "/feature", true, InternalWebViewActivity.class.getName()).getStringExtra("PARAM_URL"));
        ((CompoundButton) mMain.findViewById(R.id.menu_switchLinksExternally)).setChecked(true);
        Intent outside = route("https://www.example.org/clanok", false, null);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/clanok", outside.getDataString());
    }

    private Intent route(String url, boolean inAppIfPossible, String screen) {
        DennikArticleOpenner.openSupportedScreenOrWeb(mMain, url, null, null, inAppIfPossible);
        Intent started = shadowOf(mMain).getNextStartedActivity();
        // The URL is the assertion message so a failure names the link. A missing component is
        // compared as null.
        assertEquals(url, screen, started.getComponent() == null ? null : started.getComponent().getClassName());
        return started;
    }

    private static void assertSameExtras(Intent expected, Intent actual) {
        // Intent and Bundle don't compare extras by value, so the extras are compared in their
        // written form, key for key.
        assertArrayEquals(marshall(expected), marshall(actual));
    }

    private static byte[] marshall(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Only the extras are written, so action and component are not part of the comparison.
        parcel.writeBundle(intent.getExtras());
        byte[] bytes = parcel.marshall();
        // The bytes are already out of the parcel, so it can be recycled before returning.
        parcel.recycle();
        return bytes;
    }
}

/*
 * Checks the live coverage screen, with the PagesWebView shadow recording the page the WebView
 * loads. The first test finds the timeline's live entry by its text and climbs to the view that
 * takes the click. It opens LiveActivity from the captured intent and then drives the
 * WebViewClient callbacks by hand: the page finishing, a failed sub-resource, the share menu, and
 * a link to a post. The second test opens lives by id: one that is not on the timeline, which
 * loads its page, and an unknown one, whose server error text shows in the offline view.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.ShareView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** Job: live coverage (LiveActivity), from the timeline's lives strip or by id. */
@RunWith(AppTestRunner.class)
@Config(shadows = PagesWebView.class)
public class LiveTest {

    @Test
    public void liveFromTheTimelineShowsItsPageSharesItAndOpensItsLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // The label must sit inside a view with the id holder. The loop climbs parents until it
        // reaches it, because that view takes the click.
        View item = Host.withText(main.getWindow().getDecorView(), "Voľby naživo");
        while (item.getId() != R.id.holder) {
            item = (View) item.getParent();
        }
        item.performClick();
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.settle();

        WebView web = live.findViewById(R.id.webview);
        assertEquals(System.getProperty("mpm.server") + "/live/301", PagesWebView.page(web));
        // Page completion is signalled by hand with the recorded URL. One second of idling on the
        // main looper then lets the delayed showing of the page run.
        shadowOf(web).getWebViewClient().onPageFinished(web, PagesWebView.page(web));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.timelineLoadingHolder).getVisibility());
        // a part of the page that fails, such as an image, leaves the page shown
        shadowOf(web).getWebViewClient().onReceivedError(web, image(), null);
        assertEquals(System.getProperty("mpm.server") + "/live/301", PagesWebView.page(web));
        assertEquals(View.GONE, live.findViewById(R.id.no_connection_holder).getVisibility());

        // Share is triggered through the toolbar's menu item and must open the share view with the
        // live's public link.
        live.onOptionsItemSelected(((Toolbar) live.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share));
        ShareView share = live.findViewById(R.id.share_view);
        assertTrue(share.isOpened());
        assertEquals("https://paper.example/minuta/live/301", ((TextView) share.findViewById(R.id.share_view_text)).getText().toString());

        // A post linked from the page opens in the app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://paper.example/minuta/3014"));
        Intent post = shadowOf(live).getNextStartedActivity();
        assertEquals(NewMpmDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("3014", post.getStringExtra("PARAMETER_MPM_ID"));
    }

    @Test
    public void liveUnknownToTheAppIsLoadedByIdAndAnUnknownLiveShowsTheServerError() {
        // Live 302 is not on the timeline, yet opening it by id still loads its page.
        LiveActivity live = open("302");
        assertEquals(System.getProperty("mpm.server") + "/live/302", PagesWebView.page(live.findViewById(R.id.webview)));

        LiveActivity missing = open("999");
        // For id 999 the offline view is shown, and its message ends with the server's error text.
        assertEquals(View.VISIBLE, missing.findViewById(R.id.no_connection_holder).getVisibility());
        assertTrue(((TextView) missing.findViewById(R.id.no_connection_message)).getText().toString().endsWith("Priamy prenos sa nenašiel."));
    }

    /**
     * A minimal sub-resource request: not the main frame, not a redirect, no gesture, a GET with
     * no headers.
     */
    private static WebResourceRequest image() {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(System.getProperty("mpm.server") + "/media/missing.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Builds the screen from the app's own intent factory, with the flag as false, and settles
     * before returning it.
     */
    private static LiveActivity open(String id) {
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class,
                LiveActivity.getIntentToLoadLive(RuntimeEnvironment.getApplication(), id, false)).setup().get();
        Host.settle();
        return live;
    }
}

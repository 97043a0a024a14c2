/*
 * PagesWebView, set as a shadow through @Config, keeps each WebView's page and loads for the tests
 * to read, and page events are fired by hand through the shadow's WebViewClient. Each screen the
 * app opens is built by the test from the intent the previous screen recorded. The first test
 * follows a link from the feature page to the internal web view and on to HtmlActivity. The second
 * checks the connect-error retry, mail and app-link hand-offs, and the switch to an installed
 * Custom Tabs browser.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsService;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.FeatureWebUtils;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.InternalWebViewActivity;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** Job: the feature page above the timeline, the internal web view and the in-app browser (HtmlActivity). */
@RunWith(AppTestRunner.class)
@Config(shadows = PagesWebView.class)
public class BrowserTest {

    /**
     * AppTestRunner sets this property in its static block to the server's address, so every
     * expected address below is built on it.
     */
    private final String mServer = System.getProperty("mpm.server");

    @Test
    public void featurePageOpensItsLinksInTheInternalWebViewWhoseLinksOpenInTheBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settles so the timeline finishes loading the feature page into its web view.
        Host.settle();
        // The feature web view is taken as the holder's first child; any other child there fails
        // the cast.
        WebView feature = (WebView) ((ViewGroup) main.findViewById(R.id.featureWebViewHolder)).getChildAt(0);
        assertEquals(mServer + "/feature", PagesWebView.page(feature));
        // No page really loads, so the commit and finish events are fired by hand, in that order.
        shadowOf(feature).getWebViewClient().onPageCommitVisible(feature, mServer + "/feature");
        shadowOf(feature).getWebViewClient().onPageFinished(feature, mServer + "/feature");
        // The recorded loads are expected to include the script call that sets the homepage_promo
        // context.
        assertTrue(String.join("\n", PagesWebView.loads(feature)).contains("setContext(\"homepage_promo\""));
        assertEquals(View.VISIBLE, feature.getVisibility());

        // A web link in the feature page opens inside the app, in the internal web view.
        assertTrue(shadowOf(feature).getWebViewClient().shouldOverrideUrlLoading(feature, mServer + "/live/301"));
        // shouldOverrideUrlLoading returning true means the app took the link itself; the internal
        // screen is then built from the intent that MainActivity recorded.
        InternalWebViewActivity internal = Robolectric.buildActivity(InternalWebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.settle();
        WebView page = internal.findViewById(R.id.webview);
        assertEquals(mServer + "/live/301", PagesWebView.page(page));
        shadowOf(page).getWebViewClient().onPageCommitVisible(page, mServer + "/live/301");
        // Here the injected context is native_webview, not the feature page's.
        assertTrue(String.join("\n", PagesWebView.loads(page)).contains("setContext(\"native_webview\""));
        ((FeatureWebUtils.JsFeatureHandler) shadowOf(page).getJavascriptInterface("AndroidFunction")).onDOMContentLoaded();
        Host.settle();
        // The page is checked only after the DOM-loaded call and a settle.
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(page.isEnabled());

        // Its links leave for the in-app browser, which loads the page and shares its address.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, mServer + "/feature?clanok=1"));
        // HtmlActivity is built from the intent the internal screen recorded for the second link.
        HtmlActivity browser = Robolectric.buildActivity(HtmlActivity.class, shadowOf(internal).getNextStartedActivity()).setup().get();
        // Lets 250 ms pass on the main looper so the browser's delayed posts run before its web
        // view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        WebView web = browser.findViewById(R.id.webview);
        assertEquals(mServer + "/feature?clanok=1", PagesWebView.page(web));
        // Sharing is expected to open the share view with the loaded page's address as its text.
        browser.findViewById(R.id.web_share).performClick();
        ShareView share = browser.findViewById(R.id.share_view);
        assertTrue(share.isOpened());
        assertEquals(mServer + "/feature?clanok=1", ((TextView) share.findViewById(R.id.share_view_text)).getText().toString());
    }

    @Test
    public void browserPrefersCustomTabsHandsOffAppLinksAndTheWebViewRetriesAfterAConnectError() {
        // The internal screen is opened directly, and no page event has fired yet.
        InternalWebViewActivity internal = Robolectric.buildActivity(InternalWebViewActivity.class,
                InternalWebViewActivity.getIntent(RuntimeEnvironment.getApplication(), mServer + "/feature")).setup().get();
        WebView page = internal.findViewById(R.id.webview);
        // The connect error is reported by hand, as the web view would report it.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", mServer + "/feature");
        assertEquals(View.VISIBLE, internal.findViewById(R.id.no_connection_holder).getVisibility());
        // the failed page still finishes; the error stays in front of it
        shadowOf(page).getWebViewClient().onPageFinished(page, mServer + "/feature");
        // A full second of looper time passes, so any delayed hiding would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, internal.findViewById(R.id.no_connection_holder).getVisibility());
        internal.findViewById(R.id.no_connection_retry).performClick();
        // One load comes from opening the screen and one from the retry: 1 + 1 = 2 loads of the
        // same address.
        assertEquals(2, PagesWebView.loads(page).stream().filter((mServer + "/feature")::equals).count());

        // In the in-app browser, mail and app links go to the apps that take them.
        DennikArticleOpenner.openSupportedScreenOrWeb(internal, mServer + "/feature?clanok=1", null);
        // No Custom Tabs browser is installed yet, so the link is expected to open in
        // HtmlActivity.
        HtmlActivity browser = Robolectric.buildActivity(HtmlActivity.class, shadowOf(internal).getNextStartedActivity()).setup().get();
        WebView web = browser.findViewById(R.id.webview);
        // Subject and cc come from the mailto query and are expected to land in the mail intent's
        // extras.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:redakcia@paper.example?subject=Chyba&cc=spravy@paper.example"));
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Chyba", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"spravy@paper.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        // A non-web scheme is expected to be handed on unchanged as the started intent's data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "twitter://status?id=1"));
        assertEquals("twitter://status?id=1", shadowOf(browser).getNextStartedActivity().getDataString());
        // After these hand-offs the in-app browser is expected to be finishing.
        assertTrue(browser.isFinishing());

        // With a browser that offers Custom Tabs, links open there.
        installCustomTabsBrowser();
        // The same call as before, now with a Custom Tabs browser installed.
        DennikArticleOpenner.openSupportedScreenOrWeb(internal, mServer + "/feature?clanok=2", null);
        Intent tab = shadowOf(internal).getNextStartedActivity();
        // The intent is bound to the installed browser's package, so the tab opens there and not
        // in HtmlActivity.
        assertEquals("org.example.browser", tab.getPackage());
        assertEquals(mServer + "/feature?clanok=2", tab.getDataString());
    }

    /**
     * Registers one package twice: as an activity that takes browsable http links, and as a
     * service that answers the Custom Tabs connection action. The app is expected to find the
     * browser both ways.
     */
    private static void installCustomTabsBrowser() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        // Each component is added before the intent filter that is attached to it.
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, web);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
    }
}

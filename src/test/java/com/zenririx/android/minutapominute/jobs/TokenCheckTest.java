/*
 * Checks that a web n_token cookie, set before the main screen starts, logs the matching user in,
 * and that a later resume loads that user's subscriptions into the navigation.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Token check: the app logs in with the n_token cookie that the web set, and loads the user's
 * subscriptions on the next resume.
 */
@RunWith(AppTestRunner.class)
public class TokenCheckTest {

    @Test
    public void webCookieTokenLogsInAndSubscriptionsLoad() {
        // The cookie is set before the screen is built, so the very first start already finds it.
        CookieManager.getInstance().setCookie(".dailynews.example", "n_token=tok-jana-1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();

        MainActivity main = controller.get();
        // The e-mail comes from the server for the cookie's token, and the token is kept exactly
        // as the cookie held it.
        assertEquals("jana@mpm.example", BaseApplication.getInstance().getLoggedUser().email);
        assertEquals("tok-jana-1", BaseApplication.getInstance().getLoggedUser().token);
        // The navigation header shows the e-mail as the user's name.
        assertEquals("jana@mpm.example", ((TextView) main.findViewById(R.id.navigation_user_name)).getText().toString());

        // The subscriptions are expected only after a resume, so the screen is paused and resumed.
        controller.pause().resume();
        Host.settle();
        // The test server's data yields one valid subscription, and its text in the navigation
        // holds 2030.
        assertEquals(1, BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size());
        assertTrue(((TextView) main.findViewById(R.id.navigation_user_subscription)).getText().toString().contains("2030"));
    }
}

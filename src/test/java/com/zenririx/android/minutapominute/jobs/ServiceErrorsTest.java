/*
 * Checks that the bottom error bar shows both kinds of service error the screens tell apart. A
 * magic link whose token the test server rejects makes MagicLinkActivity show the server's own
 * message under the generic title. A bookmarks list pointed at a port nothing listens on shows the
 * actualization title and message. assertErrorBar checks that the bar is visible and holds both
 * texts.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.auth.MagicLinkActivity;
import com.zenririx.android.minutapominute.ui.auth.MagicLinkLoginActivity;
import com.zenririx.android.minutapominute.ui.bookmarks.list.BookmarksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

/** The errors the screens branch on: a server's error message, and a server that can't be reached. */
@RunWith(AppTestRunner.class)
public class ServiceErrorsTest {

    @Test
    public void serverMessageAndUnreachableServerShowTheErrorBar() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.mainsite.example/magic-link?token=used-token&email=jana@mpm.example"));
        // Only create is run for the link's entry screen; it starts MagicLinkActivity, whose
        // intent is picked up on the next line.
        MagicLinkLoginActivity entry = Robolectric.buildActivity(MagicLinkLoginActivity.class, link).create().get();
        MagicLinkActivity magic = Robolectric.buildActivity(MagicLinkActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        Host.settleFor(500);
        // The rejected link leaves the user logged out.
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
        // The message is the server's own text, shown as it came.
        assertErrorBar(magic, magic.getString(R.string.no_connection_error_title), "The link is invalid or was used");

        // The bookmarks list is opened as a logged-in user.
        Host.logIn("jana@mpm.example", "heslo-jana");
        int closedPort;
        // Binding port 0 picks a free port. Closing the socket at the end of the try leaves
        // nothing listening there, so connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The screen built next is pointed at the closed port through mpm.server. The finally
        // restores the test server's URL even if building the screen throws, so later code is not
        // left pointing at the closed port.
        System.setProperty("mpm.server", "http://127.0.0.1:" + closedPort);
        BookmarksActivity list;
        try {
            list = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
            Host.settleFor(500);
        } finally {
            System.setProperty("mpm.server", AppTestRunner.SERVER.url());
        }
        assertErrorBar(list, list.getString(R.string.no_connection_actualization_title), list.getString(R.string.no_connection_actualization_message));
    }

    private static void assertErrorBar(BaseActivity screen, String title, String message) {
        View bar = screen.findViewById(R.id.no_connection_bottom_holder);
        assertEquals(View.VISIBLE, bar.getVisibility());
        String texts = String.join(" ", Host.texts(bar));
        assertTrue(texts, texts.contains(title) && texts.contains(message));
    }
}

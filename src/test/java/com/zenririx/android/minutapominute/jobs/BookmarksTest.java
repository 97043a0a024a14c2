/*
 * Everything goes through the server that AppTestRunner starts. The test logs in through the app's
 * own screen, then seeds a bookmark over raw HTTP with web(), the way the web client would. It
 * then drives the detail, list and old-bookmarks screens, checking both what each screen shows
 * and, through another web() call, what the server stores. The second test runs with no login and
 * only checks that both list screens finish themselves.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.bookmarks.list.BookmarksActivity;
import com.zenririx.android.minutapominute.ui.bookmarks.list.OldBookmarksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Bookmarks: the list syncs with the server (with the bookmarked posts), a post is added from its
 * detail and archived from the list, and a bookmark of another site shows under old bookmarks
 * (on a screen tall enough to show the list whole).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class BookmarksTest {

    /**
     * Rows are matched with contains() on their joined texts, so this only needs to be part of
     * what the row shows.
     */
    private static final String ADDED = "Poslanci schválili, že voľby budú 27. marca.";
    private static final String SYNCED = "Parlament dnes rozhodne o termíne volieb";
    /**
     * The same string is the address sent in the seeded bookmark and the text searched for in the
     * old list, so that row is expected to show the address itself.
     */
    private static final String OTHER_SITE = "https://othernews.example/clanok/77";

    @Test
    public void bookmarksSyncAddArchiveAndOld() throws Exception {
        Host.logIn("jana@mpm.example", "heslo-jana");
        // This is seeded on the server before any bookmark screen opens, so the app can learn of
        // it only by syncing.
        web("POST", "/api/v2/bookmarks/?source=web", "{\"status\":\"new\",\"client\":\"web\",\"url\":\"" + OTHER_SITE + "\"}");
        NewMpmDetailActivity detail = Robolectric.buildActivity(NewMpmDetailActivity.class,
                NewMpmDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "3014", false)).setup().get();
        // Settles so the work the detail screen started is done before its bookmark button is
        // tapped.
        Host.settle();
        detail.findViewById(R.id.mpmBottomBarBookmark).performClick();
        Host.settle();

        BookmarksActivity list = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        // Lets 500 ms pass on the main looper, runs the started services, then lets 500 ms pass
        // again, so the sync and its list update both land.
        Host.settleFor(500);
        String texts = String.join("\n", Host.texts(list.getWindow().getDecorView()));
        // The full screen text is the failure message, so a failing run shows what the list did
        // show.
        assertTrue(texts, texts.contains(SYNCED) && texts.contains(ADDED));

        row(list.findViewById(android.R.id.list), ADDED).findViewById(R.id.menuIcon).performClick();
        Host.settleFor(500);
        assertFalse(String.join("\n", Host.texts(list.getWindow().getDecorView())).contains(ADDED));
        // (?s) lets . cross line breaks, and [^}]* keeps the match inside one JSON object, so
        // "archived" and the post's address must belong to the same bookmark, with the status
        // before the address.
        assertTrue(web("GET", "/api/v2/bookmarks/", null).matches("(?s).*\"status\":\"archived\"[^}]*minuta/3014.*"));

        list.findViewById(R.id.action_old_bookmarks).performClick();
        // The action only records an intent here; the old list is built from that intent.
        Intent old = shadowOf(list).getNextStartedActivity();
        OldBookmarksActivity oldList = Robolectric.buildActivity(OldBookmarksActivity.class, old).setup().get();
        Host.settleFor(500);
        row(oldList.findViewById(android.R.id.list), OTHER_SITE).findViewById(R.id.delete).performClick();
        Host.settleFor(500);
        assertTrue(web("GET", "/api/v2/bookmarks/", null).matches("(?s).*\"status\":\"archived\"[^}]*othernews.*"));
    }

    @Test
    public void loggedOutBookmarkScreensCloseThemselves() {
        BookmarksActivity list = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        OldBookmarksActivity oldList = Robolectric.buildActivity(OldBookmarksActivity.class).setup().get();
        Host.settleFor(500);
        assertTrue(list.isFinishing());
        assertTrue(oldList.isFinishing());
    }

    /** The list row that shows the text. */
    private static View row(View list, String text) {
        // Rows are taken from the list's first child, not from the list, so this relies on that
        // layout; a child that is not a ViewGroup ends in a ClassCastException.
        ViewGroup rows = (ViewGroup) ((ViewGroup) list).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The first row whose visible texts contain the text wins.
            if (String.join("\n", Host.texts(rows.getChildAt(i))).contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError("No row shows " + text);
    }

    /** A call of the web client with Jana's token, as her browser would make it. */
    private static String web(String method, String path, String body) throws Exception {
        // The request goes straight to the server and bypasses the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTestRunner.SERVER.url() + path).openConnection();
        connection.setRequestMethod(method);
        // The token is sent bare, with no scheme before it.
        connection.setRequestProperty("Authorization", "tok-jana-1");
        if (body != null) {
            // Output is turned on only when there is a body; with output on, HttpURLConnection
            // would send a GET as a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a failed call fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

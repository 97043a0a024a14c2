/*
 * Robolectric tests of NewMpmDetailActivity. One opens post 3009 after MainActivity has loaded the
 * setup, then works through the bottom bar's copy, share, report, image and bookmark actions. The
 * other opens posts with no setup: it checks the missing-setup dialog, a later successful load,
 * and the not-found error. The open helper builds a detail, settles, and reports page-finished to
 * the WebView client when a page was loaded; tap clicks and settles; assertAsset compares a linked
 * asset in app storage with the server's copy byte for byte.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.MpmPhotoActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job: a post's detail (NewMpmDetailActivity), its actions and its load path. */
@RunWith(AppTestRunner.class)
public class PostDetailTest {

    /**
     * The application context, used for file paths, strings, system services and the content
     * resolver.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void detailShowsThePostWithTheSetupAssetsAndItsActionsWork() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        NewMpmDetailActivity detail = open("3009");

        // The page is built locally and links the CSS and JS that the setup downloaded.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        // The base URL is the app's files directory, so relative asset links in the page resolve
        // to the files stored there.
        assertEquals("file://" + mApp.getFilesDir().getAbsolutePath() + "/", page.baseUrl);
        assertTrue(page.data.contains("Najjasnejšia kométa desaťročia"));
        // The group captures an unquoted value up to whitespace or '>'; for example, "href=x.css>"
        // yields "x.css", which is then read from the files directory.
        assertAsset(page.data, "<link rel=stylesheet href=([^\\s>]+)>", "minute.css");
        assertAsset(page.data, "<script src=([^\\s>]+)></script>", "minute.js");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mpmBottomBarHolder).getVisibility());

        tap(detail, R.id.mpmBottomBarCopy);
        // The copied text is the post's web address with a ref query added.
        String link = "https://paper.example/minuta/3009/?ref=ampm";
        assertEquals(link, mApp.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        tap(detail, R.id.mpmBottomBarShare);
        assertTrue(((ShareView) detail.findViewById(R.id.share_view)).isOpened());
        // Back is pressed to leave the open share view before the next bar action.
        detail.onBackPressed();

        tap(detail, R.id.mpmBottomBarDots);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the report item, the same call a tap on
        // that item makes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_error));
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail subject ends with the post's address without the ref query.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("https://paper.example/minuta/3009"));

        // The story image is shared as a file of the app's provider, the one the server gave.
        tap(detail, R.id.mpmBottomBarImage);
        Activity photo = Robolectric.buildActivity(MpmPhotoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // MpmPhotoActivity starts the chooser only after its image is ready, so the test waits for
        // that start.
        Host.settleUntil(() -> shadowOf(photo).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(photo).getNextStartedActivity();
        // The chooser wraps the share intent, and the file URI sits in that inner intent's stream
        // extra.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(mApp.getPackageName() + ".provider", image.getAuthority());
        // Querying the provider for SIZE checks that the shared file has the same byte count as
        // the server's story.png.
        try (Cursor file = mApp.getContentResolver().query(image, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(Files.size(Paths.get("stubs/server/data/media/story.png")), file.getLong(0));
        }

        // Bookmarking asks for a login first; after it the tap is replayed and the server keeps it.
        tap(detail, R.id.mpmBottomBarBookmark);
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(RegisterLauncherActivity.class.getName(), login.getComponent().getClassName());
        Host.logIn("jana@mpm.example", "heslo-jana");
        // The login result is handed back as if RegisterLauncherActivity had returned, after
        // Host.logIn has already logged the user in.
        shadowOf(detail).receiveResult(login, RegisterLauncherActivity.RESULT_LOGGED_IN, null);
        Host.settle();
        // The confirmation appears in the detail's own toast view, not as a system toast.
        assertEquals(mApp.getString(R.string.toast_bookmark_saved), ((TextView) detail.findViewById(R.id.toast_label)).getText().toString());
    }

    @Test
    public void uncachedPostIsFetchedMissingAssetsForceTheSetupAndAnUnknownPostShowsTheServerError() {
        // Opened from a link before any setup: the post is fetched, the page waits for the assets.
        NewMpmDetailActivity first = open("3002");
        // No setup has been loaded in this test, so opening the post raises the missing-setup
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.setup_missing_error), ((MaterialDialog) dialog).getTitleView().getText().toString());
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog finishes this detail. The next open of 3002 shows the post's text,
        // so the assets are there by then.
        assertTrue(first.isFinishing());

        NewMpmDetailActivity again = open("3002");
        assertTrue(shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Semifinále sa hrá v stredu"));

        // For an id the server doesn't know, the full-screen error ends with the server's
        // not-found message.
        NewMpmDetailActivity unknown = open("999999");
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.no_connection_holder).getVisibility());
        assertTrue(((TextView) unknown.findViewById(R.id.no_connection_message)).getText().toString().endsWith("Príspevok sa nenašiel."));
    }

    /**
     * Builds the detail for an id and settles. When a page was loaded, it tells the WebView client
     * the page finished, because Robolectric's WebView does not report that; when nothing was
     * loaded, as with a missing setup, it skips that call.
     */
    private NewMpmDetailActivity open(String id) {
        NewMpmDetailActivity detail = Robolectric.buildActivity(NewMpmDetailActivity.class,
                NewMpmDetailActivity.getIntent(mApp, id, false)).setup().get();
        Host.settle();
        WebView web = detail.findViewById(R.id.webview);
        if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
            // the page finishes loading, as the WebView reports it
            shadowOf(web).getWebViewClient().onPageFinished(web, "file://" + mApp.getFilesDir() + "/");
        }
        return detail;
    }

    /** A user's tap; the bar's buttons take the next tap only after the main thread has run. */
    private static void tap(Activity activity, int id) {
        // Settling after each click lets the bar accept the next tap.
        activity.findViewById(id).performClick();
        Host.settle();
    }

    /**
     * Fails with the pattern as its message if the HTML has no match. Otherwise it compares the
     * file named by the first match, under the files directory, with
     * stubs/server/data/assets/<name>; that path is relative to the test run's working directory.
     */
    private void assertAsset(String html, String tag, String name) throws Exception {
        Matcher matcher = Pattern.compile(tag).matcher(html);
        assertTrue(tag, matcher.find());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/assets/" + name)),
                Files.readAllBytes(new File(mApp.getFilesDir(), matcher.group(1)).toPath()));
    }
}

/*
 * Drives the share sheet of a post's detail screen and checks the share event logged for the app
 * the user picks. The first test copies the link, sends the text to an installed chat app, and
 * goes through the system chooser. The second picks an app in the chooser that a photo screen
 * opens. AnalyticsEvents, set as a shadow, collects events, and take returns them, so each take
 * before an action clears the events of earlier steps. pickInChooser plays the system's part by
 * calling the chooser's result callback.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.MpmPhotoActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.ShareView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

/** Job: the share sheet (ShareView) and the logging of the app the user shares to. */
@RunWith(AppTestRunner.class)
@Config(shadows = AnalyticsEvents.class)
public class ShareTest {

    /**
     * CHAT is registered as a text share target by installChatApp, while MAIL is only ever named
     * as the chooser's pick.
     */
    private static final ComponentName CHAT = new ComponentName("org.example.chat", "org.example.chat.Send");
    private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Compose");

    /**
     * The application context, used for the detail intent, the clipboard, the package manager and
     * the chooser callback.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void shareSheetCopiesTheLinkSendsToAnAppAndTheChooserLogsTheChosenApp() throws Exception {
        // The chat app is installed before the screens are built, so the sheet lists it.
        installChatApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        NewMpmDetailActivity detail = Robolectric.buildActivity(NewMpmDetailActivity.class,
                NewMpmDetailActivity.getIntent(mApp, "3014", false)).setup().get();
        Host.settle();
        WebView web = detail.findViewById(R.id.webview);
        // Robolectric's WebView does not load pages, so onPageFinished is called by hand with the
        // base URL of the data loaded last, as a real load would end.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        ShareView sheet = detail.findViewById(R.id.share_view);
        RecyclerView targets = sheet.findViewById(R.id.shareViewRecyclerView);
        String link = "https://paper.example/minuta/3014/?ref=ampm";
        // The shared text is the post's text followed by its link.
        String text = "Poslanci schválili, že voľby budú 27. marca. Predtým o tom písala aj ranná správa. " + link;

        open(detail);
        assertEquals(text, ((TextView) sheet.findViewById(R.id.share_view_text)).getText().toString());
        // Copying puts only the link on the clipboard and closes the sheet.
        sheet.findViewById(R.id.share_view_copy_holder).performClick();
        assertEquals(link, mApp.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(sheet.isOpened());

        // Clears the events logged so far.
        AnalyticsEvents.take();
        open(detail);
        // Row 0 is the chat app, and a tap on it sends the text straight to that component.
        targets.getChildAt(0).performClick();
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CHAT, sent.getComponent());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        // Here only the presence of the share event is checked; after the chooser, the whole list
        // must be that one event.
        assertTrue(AnalyticsEvents.take().contains("share content_type=text item_id=3014 method=org.example.chat"));

        // The last row opens the system chooser, which reports the app the user picks.
        open(detail);
        // With one app installed, row 1 is the last row.
        targets.getChildAt(1).performClick();
        pickInChooser(shadowOf(detail).getNextStartedActivity(), MAIL);
        // The share is logged for the picked app, not for the chooser.
        assertEquals(Collections.singletonList("share content_type=text item_id=3014 method=org.example.mail"), AnalyticsEvents.take());
    }

    @Test
    public void imageShareChooserLogsTheChosenAppAsAnImageShare() throws Exception {
        // A bare Activity serves as the caller of MpmPhotoActivity.start.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MpmPhotoActivity.start(screen, System.getProperty("mpm.server") + "/media/story.png", "3009");
        Activity photo = Robolectric.buildActivity(MpmPhotoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The test settles until the photo screen has started an activity, the chooser that
        // pickInChooser then checks.
        Host.settleUntil(() -> shadowOf(photo).peekNextStartedActivity() != null);
        AnalyticsEvents.take();
        pickInChooser(shadowOf(photo).getNextStartedActivity(), MAIL);
        // The content type here is mpmImage, where the detail screen logs text.
        assertEquals(Collections.singletonList("share content_type=mpmImage item_id=3009 method=org.example.mail"), AnalyticsEvents.take());
    }

    private static void open(NewMpmDetailActivity detail) {
        detail.findViewById(R.id.mpmBottomBarShare).performClick();
        Host.settle();
        assertTrue(((ShareView) detail.findViewById(R.id.share_view)).isOpened());
    }

    /** What the system chooser does when the user picks an app: it tells the app's callback which one. */
    private void pickInChooser(Intent chooser, ComponentName picked) throws Exception {
        // Fails if the screen started anything other than the chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the key of the callback since API 35, before it EXTRA_CHOSEN_COMPONENT_INTENT_SENDER
        IntentSender callback = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // The picked component goes under EXTRA_CHOSEN_COMPONENT, as the system reports it, and
        // sending the callback runs the app's receiver.
        callback.sendIntent(mApp, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked), null, null);
        Host.settle();
    }

    private void installChatApp() throws Exception {
        ShadowPackageManager packages = shadowOf(mApp.getPackageManager());
        // A text/plain ACTION_SEND filter with CATEGORY_DEFAULT is what an implicit text share
        // resolves against; without the category, the app would not be offered.
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        text.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity must exist in the package manager before a filter can be added to it.
        packages.addActivityIfNotPresent(CHAT);
        packages.addIntentFilterForActivity(CHAT, text);
    }
}

/*
 * Robolectric test of the push-notification settings, with Host.PushApi installed as a shadow so
 * every choice can be read back as a tag map from Host.pushTags. It goes through the first-start
 * dialog, then the important-news categories screen, then the topics screen. Categories become
 * cat:<id> tags and topics become tag:<id> tags, and a warning appears once topics pass the limit.
 * Two helpers find a category switch by its label and save a topic option through its dialog.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.ImportantNotificationsActivity;
import com.zenririx.android.minutapominute.ui.NotificationTopicsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(AppTestRunner.class)
@Config(shadows = Host.PushApi.class)
public class NotificationSettingsTest {

    /** Important-news categories from the first-start dialog and their screen, then topics up to the tag limit (4). */
    @Test
    public void categoriesAndTopicsBecomePushTagsWithALimitWarning() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        // The first launch is torn down completely, so the next build counts as a later start of
        // the app.
        first.pause().stop().destroy();
        // The next start of the app (a new process loads the setup again) brings the intro dialog.
        BaseApplication.getInstance().getAppData().mSetupShouldBeLoaded = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the intro dialog time to appear before its positive button is tapped.
        Host.settleFor(300);
        main.findViewById(R.id.choice_dialog_positive).performClick();
        Host.settle();
        ViewGroup dialogRows = main.findViewById(R.id.dialog_notification_categories_holder);
        // Slovensko and Šport arrive checked; Svet is tapped before the dialog is confirmed.
        assertTrue(categorySwitch(dialogRows, "Slovensko").isChecked() && categorySwitch(dialogRows, "Šport").isChecked());
        categorySwitch(dialogRows, "Svet").performClick();
        main.findViewById(R.id.dialog_notification_categories_positive_button).performClick();
        Host.settle();
        Map<String, String> tags = Host.pushTags();
        // After the dialog, the two checked categories have tags with value "10", and Svet (102)
        // has none.
        assertEquals("10", tags.get("cat:101"));
        assertEquals("10", tags.get("cat:104"));
        assertNull(tags.get("cat:102"));

        ImportantNotificationsActivity important = Robolectric.buildActivity(ImportantNotificationsActivity.class).setup().get();
        CompoundButton world = categorySwitch(important.findViewById(R.id.important_notif_categories_holder), "Svet");
        assertFalse(world.isChecked());
        // The switch here takes effect on the click itself, with no save step and no settle, so
        // cat:102 is set at once.
        world.performClick();
        assertEquals("10", Host.pushTags().get("cat:102"));

        NotificationTopicsActivity topics = Robolectric.buildActivity(NotificationTopicsActivity.class).setup().get();
        // The topics list loads asynchronously, so the test waits until its holder is on screen.
        Host.settleUntil(() -> topics.findViewById(R.id.topicsHolder).isShown());
        View limitWarning = topics.findViewById(R.id.limit_error_holder);
        // One topic set to all notifications stays within the limit.
        pick(topics, "202", R.id.dialogNotifValueAll);
        assertFalse(limitWarning.isShown());
        // Logged out, the login link (red and clickable) is the words "Prihláste sa" exactly.
        Spanned label = (Spanned) ((TextView) topics.findViewById(R.id.topicsInfo)).getText();
        CharacterStyle[] spans = label.getSpans(0, label.length(), CharacterStyle.class);
        // The loop checks that each span covers exactly the link words, so neither style spreads
        // into the surrounding text.
        assertEquals(2, spans.length);
        for (CharacterStyle span : spans) {
            assertEquals("Prihláste sa", label.subSequence(label.getSpanStart(span), label.getSpanEnd(span)).toString());
        }
        // A second topic, set to important only, pushes the count over the limit.
        pick(topics, "204", R.id.dialogNotifValueOnlyImportant);
        assertTrue(limitWarning.isShown());
        // The warning reuses the no_connection_bottom_title view for its text, which counts one
        // topic above the limit.
        assertEquals("Nad limitom: 1 téma", ((TextView) limitWarning.findViewById(R.id.no_connection_bottom_title)).getText().toString());
        // Being over the limit doesn't drop the first topic's tag; "30" is what the
        // all-notifications option saved for 202.
        assertEquals("30", Host.pushTags().get("tag:202"));

        pick(topics, "204", R.id.dialogNotifValueDelete);
        pick(topics, "202", R.id.dialogNotifValueDelete);
        assertFalse(limitWarning.isShown());
        // Deleting a topic removes its tag entry entirely, not just its value.
        assertNull(Host.pushTags().get("tag:202"));
    }

    /**
     * Returns the switch in the row whose label equals the name exactly. With no match it fails
     * the test with an AssertionError instead of returning null.
     */
    private static CompoundButton categorySwitch(ViewGroup rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.item_label)).getText().toString())) {
                return rows.getChildAt(i).findViewById(R.id.item_switch);
            }
        }
        throw new AssertionError("no switch for " + name);
    }

    /** Taps the topic's row and saves the option picked in the dialog. */
    private static void pick(Activity topics, String topicId, int option) {
        // The row is found by its tag, which is the topic id, and the tap goes to its click
        // holder; the dialog it opens is read on the next line.
        topics.findViewById(R.id.topicsHolder).findViewWithTag(topicId).findViewById(R.id.topicClickHolder).performClick();
        View dialog = topics.findViewById(R.id.notification_types_dialog);
        dialog.findViewById(option).performClick();
        dialog.findViewById(R.id.dialogNotifSave).performClick();
        // Settling lets the save take effect before the caller reads the warning or the tags.
        Host.settle();
    }
}

/*
 * Checks two display settings end to end. For font size, a drawer click starts FontSizeActivity
 * for a result; the test builds that activity from the captured intent, moves its seek bar, and
 * then delivers the result to the main screen itself. Only after that delivery does the timeline
 * text grow. For night mode, each choice in the drawer's dialog is picked by position, and both
 * the value label and the text color of post 3012 are checked.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.FontSizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class DisplaySettingsTest {

    @Test
    public void fontSizeChosenOnItsScreenResizesTheTimeline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // The size before any change is the base for the 18/16 ratio expected at the end.
        float before = postText(main).getTextSize();

        main.findViewById(R.id.menu_fontSize).performClick();
        Intent fontScreen = shadowOf(main).getNextStartedActivityForResult().intent;
        FontSizeActivity font = Robolectric.buildActivity(FontSizeActivity.class, fontScreen).setup().get();
        TextView sample = font.findViewById(R.id.font_size_mpm_one).findViewById(R.id.mpm_text);
        float sampleBefore = sample.getTextSize();
        ((SeekBar) font.findViewById(R.id.font_size_bottom_bar_seekbar)).setProgress(18 - 10);
        assertEquals(sampleBefore * 18 / 16, sample.getTextSize(), 0.01f);
        // Going back alone must leave the main timeline unchanged. The new size reaches it only
        // through the result delivered next.
        font.onBackPressed();
        assertEquals(before, postText(main).getTextSize(), 0.01f);
        // The result code comes from the font screen's shadow, and no data intent is passed.
        shadowOf(main).receiveResult(fontScreen, shadowOf(font).getResultCode(), null);
        Host.settle();

        assertEquals(before * 18 / 16, postText(main).getTextSize(), 0.01f);
    }

    /** The system is in night mode, which the automatic choice follows. */
    @Test
    @Config(qualifiers = "night")
    public void nightModeOnOffAndAutomaticFromTheDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        TextView value = main.findViewById(R.id.menu_nightModeValue);

        // Positions 0, 1 and 2 are on, off and following the system. Under the night qualifier the
        // third again gives the dark color.
        pickNightMode(main, 0);
        assertEquals("Zapnutý", value.getText().toString());
        assertEquals(main.getColor(R.color.message_color_dark), postText(main).getCurrentTextColor());
        pickNightMode(main, 1);
        assertEquals("Vypnutý", value.getText().toString());
        assertEquals(main.getColor(R.color.message_color), postText(main).getCurrentTextColor());
        pickNightMode(main, 2);
        assertEquals("Podľa systému", value.getText().toString());
        assertEquals(main.getColor(R.color.message_color_dark), postText(main).getCurrentTextColor());
    }

    private static TextView postText(MainActivity main) {
        // Post 3012 is used as a row that the default timeline contains.
        return Timeline.row(main, "3012").findViewById(R.id.mpm_text);
    }

    private static void pickNightMode(Activity main, int choice) {
        main.findViewById(R.id.menu_nightModeHolder).performClick();
        Host.settle();
        // The latest dialog is the one the drawer click just opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Options are clicked by child index, so changing their order in the dialog changes what
        // each call picks.
        dialog.getRecyclerView().getChildAt(choice).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle();
    }
}

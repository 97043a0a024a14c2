/*
 * Checks two ways a logged-in user ends up logged out: confirming sign-out on the profile screen,
 * and starting the main screen after the test server has ended the user's session. Both tests log
 * in through Host first and then read the application's login state. The first test also checks
 * the cookie store, the profile's result code and the page the profile button opens.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.auth.ProfileActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Profile with logout, and the logout the server forces by refusing the user's token. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Test
    public void profileLogsOutAfterConfirmation() {
        Host.logIn("jana@mpm.example", "heslo-jana");
        // The token is kept before logout, because afterwards there is no logged user left to read
        // it from.
        String token = BaseApplication.getInstance().getLoggedUser().token;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        main.findViewById(R.id.navigation_user_holder).performClick();
        // The user holder starts the profile for a result, so the profile screen is built from the
        // intent in the started-for-result queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        profile.findViewById(R.id.profile_button).performClick();
        Host.settle();
        // Intent.toUri percent-encodes extras, so the URI is decoded before the subscriptions path
        // is looked for in it.
        assertTrue(Uri.decode(shadowOf(profile).getNextStartedActivity().toUri(0)).contains("subscriptions/my"));

        profile.findViewById(R.id.logout).performClick();
        Host.settleFor(500);
        // The dialog's texts are read only after the settling above, which gives the dialog time
        // to show.
        List<String> dialog = Host.texts(profile.findViewById(R.id.choice_dialog));
        assertTrue(dialog.toString(), dialog.contains(profile.getString(R.string.signout_dialog_title)));
        // Tapping the positive button is the confirmation, and every assert below follows from it.
        profile.findViewById(R.id.choice_dialog_positive).performClick();

        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
        // getCookie returns null once no cookie is left, and String.valueOf turns that into text
        // so contains can still run.
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(".dailynews.example")).contains(token));
        assertTrue(profile.isFinishing());
        // The profile finishes with RESULT_LOGGED_OUT, which is the code its caller receives.
        assertEquals(ProfileActivity.RESULT_LOGGED_OUT, shadowOf(profile).getResultCode());
    }

    @Test
    public void refusedTokenLogsOutWithADialog() {
        Host.logIn("jana@mpm.example", "heslo-jana");
        // The session is ended on the server before the main screen exists, so the screen's first
        // requests carry a token the server refuses.
        AppTestRunner.SERVER.endSession(BaseApplication.getInstance().getLoggedUser().token);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
        // The refusal is shown in a Dialog, not in an inline choice view like the profile's, so
        // ShadowDialog is asked for the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.logout_from_server_dialog_title)));
        // With the user gone, the navigation shows the login button again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_login_button).getVisibility());
    }
}

/*
 * Follows a magic link login across four activities. The register launcher, given an e-mail that
 * has an account, starts MagicLinkActivity for a result. Its button makes the test server send a
 * link, which is confirmed by the success dialog and the token the server records. The link intent
 * is resolved through the manifest to MagicLinkLoginActivity. On create, that activity starts a
 * login intent and then MainActivity. Running the login intent in MagicLinkActivity logs the user
 * in and finishes that screen.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.auth.MagicLinkActivity;
import com.zenririx.android.minutapominute.ui.auth.MagicLinkLoginActivity;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Magic link: an e-mail that has an account leads to the magic link screen, which sends the link;
 * the link opens the app through the manifest and logs the user in.
 */
@RunWith(AppTestRunner.class)
public class MagicLinkTest {

    private static final String EMAIL = "peter@mpm.example";

    @Test
    public void sentLinkLogsIn() {
        RegisterLauncherActivity launcher = Robolectric.buildActivity(RegisterLauncherActivity.class).setup().get();
        Host.firstEditText(launcher.findViewById(R.id.register_launcher_email)).setText(EMAIL);
        launcher.findViewById(R.id.register_launcher_button).performClick();
        Host.settle();
        Intent magic = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(MagicLinkActivity.class.getName(), magic.getComponent().getClassName());
        // An e-mail that has an account only leads to the link screen; nobody is logged in yet.
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());

        MagicLinkActivity send = Robolectric.buildActivity(MagicLinkActivity.class, magic).setup().get();
        send.findViewById(R.id.magic_link_button).performClick();
        Host.settle();
        assertTrue(Host.texts(send.findViewById(R.id.choice_dialog)).contains(send.getString(R.string.magic_link_success_title)));
        // The token the server issued for the e-mail; null would mean no link was sent.
        String token = AppTestRunner.SERVER.lastMagicLinkToken(EMAIL);
        assertNotNull(token);

        // The BROWSABLE category is added because a link opened from outside must match a filter
        // that declares it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.mainsite.example/magic-link?token=" + token + "&email=" + EMAIL))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity consults the manifest's intent filters, so this checks that the manifest
        // routes the link.
        link.setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(MagicLinkLoginActivity.class.getName(), link.getComponent().getClassName());
        // Only create is run; both intents have been started by then.
        MagicLinkLoginActivity entry = Robolectric.buildActivity(MagicLinkLoginActivity.class, link).create().get();
        // Started intents are taken in order: first the login intent, kept for later, then
        // MainActivity.
        Intent login = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        MagicLinkActivity loginScreen = Robolectric.buildActivity(MagicLinkActivity.class, login).setup().get();
        Host.settle();
        // After logging in, the screen finishes, and the logged user's e-mail is the one entered.
        assertTrue(loginScreen.isFinishing());
        assertEquals(EMAIL, BaseApplication.getInstance().getLoggedUser().email);
    }
}

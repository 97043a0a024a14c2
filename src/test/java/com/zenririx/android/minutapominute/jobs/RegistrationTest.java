/*
 * Covers the two ways RegisterLauncherActivity logs a user in: typing an e-mail and tapping
 * register, which leads through RegistrationSuccessActivity, and returning from Google sign-in
 * with an account. Each path ends with the launcher finishing with RESULT_LOGGED_IN and the
 * application holding a user with the expected e-mail. Results between screens are passed by hand
 * with receiveResult, because under Robolectric a started activity does not run or report back on
 * its own.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.auth.RegistrationSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

/** Registration by e-mail with its success screen, and Google sign-in through the screen's result path. */
@RunWith(AppTestRunner.class)
public class RegistrationTest {

    @Test
    public void registrationByEmailShowsTheSuccessScreenAndLogsIn() {
        RegisterLauncherActivity launcher = Robolectric.buildActivity(RegisterLauncherActivity.class).setup().get();
        // The email view is a container, so Host.firstEditText reaches the edit text inside it.
        Host.firstEditText(launcher.findViewById(R.id.register_launcher_email)).setText("nova@mpm.example");
        launcher.findViewById(R.id.register_launcher_button).performClick();
        Host.settle();

        // The success screen is started for a result, and that is how its button's tap reaches the
        // launcher at the receiveResult call below.
        Intent next = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(RegistrationSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The user is already logged in before the success screen is even built.
        assertEquals("nova@mpm.example", BaseApplication.getInstance().getLoggedUser().email);
        RegistrationSuccessActivity success = Robolectric.buildActivity(RegistrationSuccessActivity.class, next).setup().get();
        // All texts of the window are joined, so the e-mail is found wherever the screen places it
        // within a sentence.
        assertTrue(String.join(" ", Host.texts(success.getWindow().getDecorView())).contains("nova@mpm.example"));

        success.findViewById(R.id.registration_success_button).performClick();
        assertTrue(success.isFinishing());
        // Hands the success screen's result code to the launcher, as the system would when that
        // screen finishes; the launcher then finishes with RESULT_LOGGED_IN.
        shadowOf(launcher).receiveResult(next, shadowOf(success).getResultCode(), null);
        assertTrue(launcher.isFinishing());
        assertEquals(RegisterLauncherActivity.RESULT_LOGGED_IN, shadowOf(launcher).getResultCode());
    }

    @Test
    public void googleSignInLogsInTheUserOfTheIdToken() throws Exception {
        RegisterLauncherActivity launcher = Robolectric.buildActivity(RegisterLauncherActivity.class).setup().get();
        launcher.findViewById(R.id.register_launcher_google_button).performClick();
        // The Google button starts the sign-in screen for a result; its intent is kept only so the
        // test can answer that request below.
        Intent signIn = shadowOf(launcher).getNextStartedActivityForResult().intent;

        // What the Google library hands back: an account carrying the ID token (a JWT) and the auth code.
        String payload = Base64.encodeToString("{\"email\":\"gita@mpm.example\",\"given_name\":\"Gita\"}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // The account is built from JSON by the library's zab. Its tokenId has three dot-separated
        // parts, and the encoded payload in the middle carries the e-mail checked at the end.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-1\",\"tokenId\":\"e30." + payload + ".sig\",\"email\":\"gita@mpm.example\","
                + "\"serverAuthCode\":\"code-1\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g-1\",\"grantedScopes\":[\"email\"]}");
        // Answering the sign-in request with RESULT_OK and the account under googleSignInAccount
        // sends the launcher down its result path.
        shadowOf(launcher).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Host.settle();

        assertEquals("gita@mpm.example", BaseApplication.getInstance().getLoggedUser().email);
        assertTrue(launcher.isFinishing());
        assertEquals(RegisterLauncherActivity.RESULT_LOGGED_IN, shadowOf(launcher).getResultCode());
    }
}

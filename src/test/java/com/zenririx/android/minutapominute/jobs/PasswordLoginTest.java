/*
 * Robolectric test of LoginWithPassActivity. Host.logIn returns the screen after a try with a
 * wrong password; the test checks the field input types and the error dialog, then types the right
 * password and expects the screen to finish with RESULT_OK and the user logged in.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.auth.LoginWithPassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Password login: a wrong password is refused with the reset dialog, the right one logs in. */
@RunWith(AppTestRunner.class)
public class PasswordLoginTest {

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsIn() {
        LoginWithPassActivity screen = Host.logIn("jana@mpm.example", "zle-heslo");
        // both fields take text from the keyboard: an e-mail address and a hidden password
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, Host.firstEditText(screen.findViewById(R.id.login_email)).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, Host.firstEditText(screen.findViewById(R.id.login_pass)).getInputType());
        // A refused login leaves the user logged out and the screen open, with the error dialog's
        // title on show.
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
        assertFalse(screen.isFinishing());
        assertTrue(Host.texts(screen.findViewById(R.id.choice_dialog)).contains(screen.getString(R.string.login_error_title)));

        // Back at this point doesn't finish the screen, so the user can try again.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // Only the password is retyped; the e-mail field keeps its text from the first try.
        Host.firstEditText(screen.findViewById(R.id.login_pass)).setText("heslo-jana");
        screen.findViewById(R.id.login_button).performClick();
        Host.settle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The logged user's id and e-mail come from the server's answer to this account.
        assertEquals(1, BaseApplication.getInstance().getLoggedUser().id);
        assertEquals("jana@mpm.example", BaseApplication.getInstance().getLoggedUser().email);
    }
}

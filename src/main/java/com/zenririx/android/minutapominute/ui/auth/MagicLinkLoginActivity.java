/*
 * Handles an incoming link whose URI carries token and email query parameters. It records whether
 * a user is already logged in, clears the existing task and restarts MainActivity; only for a
 * logged-out user does it then open MagicLinkActivity on top with the token and email.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;

public class MagicLinkLoginActivity extends AppCompatActivity {

    private String mToken;
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri dataUri = getIntent().getData();
        mToken = dataUri.getQueryParameter("token");
        mEmail = dataUri.getQueryParameter("email");
        boolean loggedIn = BaseApplication.getInstance().isUserLoggedIn();
        finishAffinity();
        finishAndRemoveTask();
        BaseApplication.getInstance().getAppData().mShowAlreadyLoggedInDialog = loggedIn;
        MainActivity.startAsMainActivity(this);
        if (!loggedIn)
            MagicLinkActivity.startActivity(this, mEmail, mToken);
    }
}

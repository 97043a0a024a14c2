/*
 * Performs an e-mail and password login off the main thread: login puts both values in the start
 * Intent, initParams copies them into fields, and handleLoad sends them with the Android id to the
 * auth server and waits for the reply. On an ok body it logs the login for analytics as an e-mail
 * login and saves the returned user. Whatever body arrives on HTTP success is then posted to the
 * main thread. LoginResponse adds a check for the wrong-credentials error code.
 */
package com.zenririx.android.minutapominute.services.newauth.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.data.FirebaseTracker;
import com.zenririx.android.minutapominute.models.DennikUser;

import retrofit2.Response;

/**
 * Logs in with e-mail and password and saves the returned user as the logged-in user.
 */
public class LoginWithPassService extends BaseIntentService<LoginWithPassService.LoginResponse> {

    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    private static final String PARAM_PASSWORD = "PARAM_PASSWORD";
    private static final String SOURCE = "mpmapp";

    private String mEmail;
    private String mPassword;

    public LoginWithPassService() {
        super("LoginWithPassService", LoginResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mEmail = intent.getStringExtra(PARAM_EMAIL);
        mPassword = intent.getStringExtra(PARAM_PASSWORD);
    }

    @Override
    public void handleLoad() throws Exception {
        AuthServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        // execute() blocks until the server replies, so handleLoad must not run on the main
        // thread.
        Response<LoginResponse> response = caller.login(BaseApplication.getInstance().getAndroidId(), mEmail, mPassword, SOURCE).execute();
        if (response.isSuccessful()) {
            LoginResponse bodyResponse = response.body();
            // Analytics is logged before the user is saved, and both happen only for an ok body.
            if (bodyResponse.isOk()) {
                BaseApplication.getInstance().getAnalyticsTrackers().logLogin(FirebaseTracker.METHOD_LOGIN_EMAIL);
                BaseApplication.getInstance().getAppData().saveLoggedUser(this, bodyResponse.user, true);
            }
            BaseApplication.postOnMain(bodyResponse);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public LoginResponse getResponseObject(Exception e) {
        // Carries the exception in the same type that handleLoad posts.
        return new LoginResponse(e);
    }

    @Override
    public void modifyResponseObject(LoginResponse response) {
    }

    public static void login(Context context, String email, String password) {
        try {
            Intent service = new Intent(context, LoginWithPassService.class);
            service.putExtra(PARAM_EMAIL, email);
            service.putExtra(PARAM_PASSWORD, password);
            context.startService(service);
        } catch (Exception e) {
        }
    }

    public static class LoginResponse extends BaseResponse {

        private static final String ERROR_WRONG_EMAIL_OR_PASS = "wrong_email_or_password";

        public DennikUser user;

        public LoginResponse(Exception exception) {
            super(exception);
        }

        /**
         * Compares the server's error code to the constant; a null error gives false rather than
         * failing.
         */
        public boolean isWrongEmailOrPassError() {
            return ERROR_WRONG_EMAIL_OR_PASS.equals(error);
        }
    }
}

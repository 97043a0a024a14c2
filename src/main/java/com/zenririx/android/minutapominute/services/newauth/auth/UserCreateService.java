/*
 * Registers a new account from an e-mail address alone: createUser puts the address in the start
 * Intent, initParams reads it, and handleLoad sends it with the Android id to the auth server. An
 * ok reply is logged as a signup, and its user is saved as the logged-in user, so the new account
 * is signed in at once. The body is posted to the main thread either way. UserCreateResponse lets
 * a receiver tell an already-used address from other errors.
 */
package com.zenririx.android.minutapominute.services.newauth.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.models.DennikUser;

import retrofit2.Response;

/**
 * Creates an account for an e-mail and saves the new user as the logged-in user.
 */
public class UserCreateService extends BaseIntentService<UserCreateService.UserCreateResponse> {

    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    private static final String SOURCE = "mpmapp";

    private String mEmail;

    public UserCreateService() {
        super("UserCreateService", UserCreateResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mEmail = intent.getStringExtra(PARAM_EMAIL);
    }

    @Override
    public void handleLoad() throws Exception {
        AuthServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        // No user token exists yet, so the Authorization header is left out.
        Response<UserCreateResponse> response = caller.createUser(null, BaseApplication.getInstance().getAndroidId(), mEmail, SOURCE).execute();
        if (response.isSuccessful()) {
            UserCreateResponse bodyResponse = response.body();
            // Signup analytics come before the save, and neither happens for a not-ok body.
            if (bodyResponse.isOk()) {
                BaseApplication.getInstance().getAnalyticsTrackers().logSignup();
                BaseApplication.getInstance().getAppData().saveLoggedUser(this, bodyResponse.user, true);
            }
            BaseApplication.postOnMain(bodyResponse);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public UserCreateResponse getResponseObject(Exception e) {
        return new UserCreateResponse(e);
    }

    @Override
    public void modifyResponseObject(UserCreateResponse response) {
    }

    public static void createUser(Context context, String email) {
        try {
            Intent service = new Intent(context, UserCreateService.class);
            service.putExtra(PARAM_EMAIL, email);
            context.startService(service);
        } catch (Exception e) {
        }
    }

    public static class UserCreateResponse extends BaseResponse {

        private static final String ERROR_EMAIL_TAKEN = "email_taken";

        public DennikUser user;

        public UserCreateResponse(Exception exception) {
            super(exception);
        }

        public boolean isEmailTaken() {
            // True only when the error code equals the constant; a null error gives false rather
            // than failing.
            return ERROR_EMAIL_TAKEN.equals(error);
        }
    }
}

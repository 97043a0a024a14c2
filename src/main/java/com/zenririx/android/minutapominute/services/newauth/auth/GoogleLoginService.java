/*
 * Runs a Google sign-in as a background service call: launchGoogleLogin packs the id token and
 * server auth code into the start Intent, initParams reads them back into fields, and handleLoad
 * sends them with the Android id to the auth server through Retrofit. An ok reply is saved as the
 * logged-in user before it is posted to the main thread. A not-ok body is still posted, and an
 * HTTP failure goes to handleServerError instead.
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
 * Signs in with a Google id token; the server finds or creates the user, whom this saves as the
 * logged-in user.
 */
public class GoogleLoginService extends BaseIntentService<GoogleLoginService.GoogleLoginResponse> {

    private static final String PARAM_ID_TOKEN = "PARAM_ID_TOKEN";
    private static final String PARAM_AUTH_CODE = "PARAM_AUTH_CODE";
    private static final String SOURCE = "mpmapp";

    private String mIdToken;
    private String mAuthCode;

    public GoogleLoginService() {
        super("GoogleLoginService", GoogleLoginResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        // getStringExtra gives null for a missing extra, so handleLoad relies on launchGoogleLogin
        // having set both values.
        mIdToken = intent.getStringExtra(PARAM_ID_TOKEN);
        mAuthCode = intent.getStringExtra(PARAM_AUTH_CODE);
    }

    @Override
    public void handleLoad() throws Exception {
        AuthServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        // The app needs the user's access token back, so one is asked for.
        Response<GoogleLoginResponse> response = caller.loginWithGoogle(BaseApplication.getInstance().getAndroidId(), mIdToken, mAuthCode, true, SOURCE).execute();
        // isSuccessful covers HTTP 2xx only; a 401 or 500 skips the body and goes to
        // handleServerError.
        if (response.isSuccessful()) {
            GoogleLoginResponse bodyResponse = response.body();
            // A 2xx body can still be not ok; then no user is saved, yet the body is posted all
            // the same.
            if (bodyResponse.isOk()) {
                BaseApplication.getInstance().getAppData().saveLoggedUser(this, bodyResponse.user, true);
            }
            BaseApplication.postOnMain(bodyResponse);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public GoogleLoginResponse getResponseObject(Exception e) {
        // Wraps an exception in the same response type that handleLoad posts.
        return new GoogleLoginResponse(e);
    }

    @Override
    public void modifyResponseObject(GoogleLoginResponse response) {
    }

    public static void launchGoogleLogin(Context context, String idToken, String serverAuthCode) {
        try {
            Intent service = new Intent(context, GoogleLoginService.class);
            service.putExtra(PARAM_ID_TOKEN, idToken);
            service.putExtra(PARAM_AUTH_CODE, serverAuthCode);
            context.startService(service);
        } catch (Exception e) {
        }
    }

    public static class GoogleLoginResponse extends BaseResponse {

        public DennikUser user;

        public GoogleLoginResponse(Exception exception) {
            super(exception);
        }
    }
}

/*
 * Exchanges the one-time token from a magic link for a logged-in session: login puts the token in
 * the start Intent, initParams reads it, and handleLoad sends it with the Android id to the auth
 * server. An ok body is logged for analytics under the e-mail login method, and its user is saved
 * as the logged-in user. The body is posted to the main thread either way, while an HTTP error
 * goes to handleServerError.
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
 * Logs in with the one-time token of a magic link and saves the returned user as the logged-in
 * user.
 */
public class MagicLinkLoginService extends BaseIntentService<MagicLinkLoginService.MagicLinkLoginResponse> {

    private static final String PARAM_TOKEN = "PARAM_TOKEN";
    private static final String SOURCE = "mpmapp";

    private String mToken;

    public MagicLinkLoginService() {
        super("MagicLinkLoginService", MagicLinkLoginResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        // getStringExtra returns null when the extra is missing, so login must be the way this
        // service is started.
        mToken = intent.getStringExtra(PARAM_TOKEN);
    }

    @Override
    public void handleLoad() throws Exception {
        AuthServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        Response<MagicLinkLoginResponse> response = caller.loginWithMagicLinkToken(mToken, mToken, BaseApplication.getInstance().getAndroidId(), SOURCE).execute();
        if (response.isSuccessful()) {
            MagicLinkLoginResponse bodyResponse = response.body();
            // Analytics and the saved user change only for an ok body, and in that order.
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
    public MagicLinkLoginResponse getResponseObject(Exception e) {
        // Builds the failure response from the exception, in the type that handleLoad posts.
        return new MagicLinkLoginResponse(e);
    }

    @Override
    public void modifyResponseObject(MagicLinkLoginResponse response) {
    }

    public static void login(Context context, String token) {
        try {
            Intent service = new Intent(context, MagicLinkLoginService.class);
            service.putExtra(PARAM_TOKEN, token);
            context.startService(service);
        } catch (Exception e) {
        }
    }

    public static class MagicLinkLoginResponse extends BaseResponse {

        public DennikUser user;

        public MagicLinkLoginResponse(Exception exception) {
            super(exception);
        }
    }
}

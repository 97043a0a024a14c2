/*
 * Requests that the auth server e-mail a login link: sendMagicLink puts the address in the start
 * Intent, initParams reads it, and handleLoad sends it. Unlike the login services, it saves
 * nothing, sends no Android id and does not check the body. Any 2xx body is posted to the main
 * thread as is, and HTTP errors go to handleServerError.
 */
package com.zenririx.android.minutapominute.services.newauth.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;

import retrofit2.Response;

/**
 * Asks the server to e-mail a login link.
 */
public class SendMagicLinkService extends BaseIntentService<SendMagicLinkService.SendMagicLinkResponse> {

    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    private static final String SOURCE = "mpmapp";

    private String mEmail;

    public SendMagicLinkService() {
        super("SendMagicLinkService", SendMagicLinkResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mEmail = intent.getStringExtra(PARAM_EMAIL);
    }

    @Override
    public void handleLoad() throws Exception {
        AuthServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        // Only the address and the source are sent.
        Response<SendMagicLinkResponse> response = caller.sendMagicLink(mEmail, SOURCE).execute();
        if (response.isSuccessful()) {
            // The body is posted without an isOk check, so receivers must check it themselves.
            BaseApplication.postOnMain(response.body());
        } else {
            handleServerError(response);
        }
    }

    @Override
    public SendMagicLinkResponse getResponseObject(Exception e) {
        return new SendMagicLinkResponse(e);
    }

    @Override
    public void modifyResponseObject(SendMagicLinkResponse response) {
    }

    public static void sendMagicLink(Context context, String email) {
        try {
            Intent service = new Intent(context, SendMagicLinkService.class);
            service.putExtra(PARAM_EMAIL, email);
            context.startService(service);
        } catch (Exception e) {
        }
    }

    /**
     * Has no fields of its own; all it carries comes from BaseResponse.
     */
    public static class SendMagicLinkResponse extends BaseResponse {

        public SendMagicLinkResponse(Exception exception) {
            super(exception);
        }
    }
}

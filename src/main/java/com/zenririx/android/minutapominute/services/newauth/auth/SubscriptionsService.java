/*
 * Refreshes the logged-in user's subscriptions in the background: loadSubscriptions starts the
 * service with no extras, and handleLoad calls the auth server with the user's token as a bearer
 * Authorization value. An ok reply replaces the list in SubscriptionsData, marks a successful load
 * in shared preferences and clears AppData's reloadSubscriptions flag. The body is then posted to
 * the main thread.
 */
package com.zenririx.android.minutapominute.services.newauth.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import retrofit2.Response;

/**
 * Loads the logged-in user's subscriptions and keeps them in SubscriptionsData.
 */
public class SubscriptionsService extends BaseIntentService<SubscriptionsResponse> {

    private static final String SOURCE = "mpmapp";

    public SubscriptionsService() {
        super("SubscriptionsService", SubscriptionsResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
    }

    @Override
    public void handleLoad() throws Exception {
        AuthServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        // A logged-in user must exist before this runs, because its token is read here.
        Response<SubscriptionsResponse> response = caller.loadSubscriptions(NetworkingUtils.AUTH_BEARER + BaseApplication.getInstance().getAppData().getLoggedUser().token, SOURCE).execute();
        if (response.isSuccessful()) {
            SubscriptionsResponse bodyResponse = response.body();
            if (bodyResponse.isOk()) {
                BaseApplication.getInstance().getSubscriptionsData().setSubscriptions(bodyResponse.subscriptions);
                BaseApplication.getInstance().getSharedPrefsData().setLastSuccessSubscriptionLoad();
                // The flag is cleared only after the data is stored, so a failed or not-ok load
                // leaves it as it was.
                BaseApplication.getInstance().getAppData().reloadSubscriptions = false;
            }
            BaseApplication.postOnMain(bodyResponse);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public SubscriptionsResponse getResponseObject(Exception e) {
        return new SubscriptionsResponse(e);
    }

    @Override
    public void modifyResponseObject(SubscriptionsResponse response) {
    }

    public static void loadSubscriptions(Context context) {
        try {
            Intent service = new Intent(context, SubscriptionsService.class);
            context.startService(service);
        } catch (Exception e) {
        }
    }
}

/*
 * Checks a saved token against the auth endpoint in a background intent service and, when the
 * server accepts it, saves the returned user as the logged user. The static launcher puts the
 * token in the intent, initParams reads it back before handleLoad runs, and handleLoad sends it as
 * a Basic authorization value. The parsed reply is posted to the main thread whatever its isOk
 * result, while an unsuccessful HTTP status goes to handleServerError instead.
 */
package com.zenririx.android.minutapominute.services.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.auth.AuthServiceCaller;
import com.zenririx.android.minutapominute.models.DennikUser;

import retrofit2.Response;

public class CheckTokenService extends BaseIntentService<CheckTokenService.CheckTokenResponse> {

	private String mToken;

	private static final String PARAM_TOKEN = "PARAM_TOKEN";

	public CheckTokenService() {
		super("CheckTokenService", CheckTokenResponse.class);
	}

	@Override
	public void initParams(Intent intent) {
		mToken = intent.getStringExtra(PARAM_TOKEN);
	}

	@Override
	public void handleLoad() throws Exception {
		AuthServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

		// send request
		Response<CheckTokenResponse> response = caller.checkToken("Basic "+mToken, "").execute();
		if(response.isSuccessful()) {

			// get user
			CheckTokenResponse bodyResponse = response.body();
			if(bodyResponse.isOk()) {
				// save logged user info
                BaseApplication.getInstance().getAnalyticsTrackers().logLogin("web");
				// The token that was sent is stored on the returned user before saving, because
				// the bookmark services read the logged user's token for their own requests.
				bodyResponse.user.token = mToken;
				BaseApplication.getInstance().getAppData().saveLoggedUser(this, bodyResponse.user, true);
			}
			// Posted even when isOk is false, so listeners also receive rejected checks.
			BaseApplication.postOnMain(bodyResponse);
		}
		else {
			this.handleServerError(response);
		}
	}

	@Override
	public CheckTokenResponse getResponseObject(Exception e) {
		return new CheckTokenResponse(e);
	}

	@Override
	public void modifyResponseObject(CheckTokenResponse response) {
	}

	public static void checkTokenAndLoginIfNeeded(Context context, String token) {
		try {
			Intent service = new Intent(context, CheckTokenService.class);
			service.putExtra(PARAM_TOKEN, token);
			context.startService(service);
		} catch (Exception e) {
		}
	}

	public static class CheckTokenResponse extends BaseResponse {

		public DennikUser user;

		public CheckTokenResponse(Exception exception) {
			super(exception);
		}
	}
}

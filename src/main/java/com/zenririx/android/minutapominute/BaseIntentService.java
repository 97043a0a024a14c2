package com.zenririx.android.minutapominute;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Runs one request per Intent on the worker thread: initParams, then handleLoad, which posts its
 * own response on success. On any exception, and on a server error, an error response is built by
 * getResponseObject, completed by modifyResponseObject and posted sticky.
 */
public abstract class BaseIntentService<R extends BaseResponse> extends IntentService {

    private static final String HEADER_TIMESTAMP = "X-Timestamp";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String ERROR_INVALID_TOKEN = "invalid_token";

    private final Class<R> mResponseClass;
    private Realm mRealm;

    public BaseIntentService(String name, Class<R> responseClass) {
        super(name);
        mResponseClass = responseClass;
    }

    public abstract void initParams(Intent intent);

    public abstract void handleLoad() throws Exception;

    public abstract R getResponseObject(Exception e);

    public abstract void modifyResponseObject(R response);

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            initParams(intent);
            handleLoad();
        } catch (Exception e) {
            if (mRealm != null && mRealm.isInTransaction()) {
                mRealm.cancelTransaction();
            }
            if (!BaseResponse.isNetworkError(e)) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            notifyAboutException(e);
        } finally {
            if (mRealm != null) {
                if (mRealm.isInTransaction()) {
                    mRealm.cancelTransaction();
                }
                mRealm.close();
                mRealm = null;
            }
        }
    }

    /**
     * One Realm for the Intent being handled, opened on first use and closed when it is done.
     */
    public Realm getRealm() {
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    public static JSONObject getJSONObjectResponse(Response<?> response) throws JSONException {
        return new JSONObject(String.valueOf(response.body()));
    }

    /**
     * Posts the server's error as the response. When the server refuses the logged-in user's
     * token, it also posts OnServerLogout.
     */
    public void handleServerError(Response<?> response) {
        R errorResponse = getServerErrorObject(response);
        if (errorResponse == null) {
            errorResponse = getResponseObject(new HttpException(response));
        }
        modifyResponseObject(errorResponse);

        if (ERROR_INVALID_TOKEN.equals(errorResponse.error) && BaseApplication.getInstance().isUserLoggedIn()) {
            String authorization = response.raw().request().header(HEADER_AUTHORIZATION);
            if (authorization != null && authorization.endsWith(BaseApplication.getInstance().getLoggedUser().token)) {
                BaseApplication.postOnMain(new OnServerLogout());
            }
        }
        BaseApplication.postOnMain(errorResponse);
    }

    /**
     * The error body read into the response class, or null when it is not such JSON.
     */
    public R getServerErrorObject(Response<?> response) {
        try {
            return new Gson().fromJson(response.errorBody().string(), mResponseClass);
        } catch (Exception e) {
            return null;
        }
    }

    public void notifyAboutException(Exception e) {
        R errorResponse = getResponseObject(e);
        modifyResponseObject(errorResponse);
        BaseApplication.postOnMain(errorResponse);
    }

    public Exception getNetworkException() {
        return new IOException("No connection");
    }

    /**
     * The server time the reply was made at, or null when the header is absent.
     */
    public Long getTimestampHeader(Response<?> response) {
        String timestamp = response.headers().get(HEADER_TIMESTAMP);
        return timestamp == null ? null : Long.valueOf(timestamp);
    }

    /**
     * Posted when the server no longer accepts the logged-in user's token.
     */
    public static class OnServerLogout {
    }
}

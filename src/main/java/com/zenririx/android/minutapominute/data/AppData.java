/*
 * Holds app-wide runtime state: tablet and ad dimensions, flags telling screens which data to
 * reload, and the signed-in user. The user is loaded lazily from storage and cached.
 * saveLoggedUser and logout keep that cache, the stored user, the notification user id and the
 * reload flags in step.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.DennikUser;

public class AppData {

    private Context context;

    public boolean mIsRunningOnTablet;

    //width and height for advertising
    public int mAdvertisingWidth;
    public int mAdvertisingHeight;

    public boolean mMainActivityIsOpened;

    /**
     * Cache for getLoggedUser; null means either not loaded yet or nobody is signed in.
     */
    public DennikUser mLoggedUser;

    public Integer mLastKnownNumberOfActiveSubscriptions;

    /**
     * These start true so the first screens load their data; saveLoggedUser sets the follows and
     * bookmarks flags and reloadSubscriptions back to true.
     */
    public boolean mSetupShouldBeLoaded = true;
    public boolean mFollowsShouldBeLoaded = true;
    public boolean mBookmarksShouldBeLoaded = true;
    public boolean reloadSubscriptions = false;

    public boolean mShowAlreadyLoggedInDialog = false;

    public AppData(Context context) {
        this.context = context;
    }

    public boolean isUserLoggedIn() {
        return getLoggedUser() != null;
    }

    /**
     * While the cache stays null, each call reads the stored user again, so with nobody signed in
     * every call goes back to storage.
     */
    public DennikUser getLoggedUser() {
        if (mLoggedUser == null) {
            mLoggedUser = DennikUser.getLoggedUser(context);
        }
        return mLoggedUser;
    }

    public void saveLoggedUser(Context context, DennikUser user, boolean createAccount) {
        // The token, the cache and the stored copy are written first. The remaining steps then
        // reset the sync timestamps, analytics and notification ids, and mark data for reload.
        user.saveTokenToCookie();
        mLoggedUser = user;
        DennikUser.saveUser(context, user);

        //clear sync to server timestamp
        BaseApplication.getInstance().getSharedPrefsData().clearSyncTimestamps();
        BaseApplication.getInstance().getAnalyticsTrackers().setUserIdIfNeeded();
        BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().updateUserId();
        BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded = true;
        BaseApplication.getInstance().getAppData().mBookmarksShouldBeLoaded = true;
        BaseApplication.getInstance().getAppData().reloadSubscriptions = true;

        // Both branches reset the subscription count; only a new account also runs createAccount
        // and clears the user's Realm data.
        if (createAccount) {
            BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions = null;
            mLoggedUser.createAccount(context);
            mLoggedUser.removeRealmUserData();
        } else {
            BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions = null;
        }
    }

    public void logout() {
        // Acts only when someone is signed in: playback stops first, then the user's own logout
        // runs, and the cache is cleared.
        if (getLoggedUser() != null) {
            BaseApplication.getInstance().getAudioManager().stopPlayer(true);
            getLoggedUser().logout(context);
            mLoggedUser = null;
            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().updateUserId();
        }
    }
}

/*
 * Receives the chooser broadcast for image shares started by ShareUtils.sharePhotoUri and logs the
 * picked app's package name as an image share. The extra exists from API 22 on, and a missing
 * component logs nothing.
 */
package com.zenririx.android.minutapominute.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zenririx.android.minutapominute.BaseApplication;

public class ShareImageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ComponentName clickedComponent = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            if (clickedComponent != null) {
                BaseApplication.getInstance().getAnalyticsTrackers().logMpmImageShared(clickedComponent.getPackageName());
            }
        }
    }
}

/*
 * Reads ad settings from Firebase Remote Config. The constructor starts a fetch and activates the
 * result on success. Until that asynchronous step finishes, the getters return whatever values are
 * already active. getAdPlacements gathers the three table strings into a list and leaves out the
 * empty ones.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class AdData {

    private Context context;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public AdData(Context context) {
        this.context = context;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // A cache expiration of 0 asks the server for fresh values on each construction instead of
        // reusing cached ones.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values reach the getters only after activation, so a failed fetch
                    // leaves the previous values in place.
                    mFirebaseRemoteConfig.activate();
                }
            }
        });
    }

    public boolean isAdEnabled() {
        return mFirebaseRemoteConfig.getBoolean("AdsEnabled");
    }

    public String getAdTableOne() {
        return mFirebaseRemoteConfig.getString("Table1");
    }

    public String getAdTableTwo() {
        return mFirebaseRemoteConfig.getString("Table2");
    }

    public String getAdTableThree() {
        return mFirebaseRemoteConfig.getString("Table3");
    }

    /**
     * Keeps table order and drops empty or null strings: Table1 "a", Table2 empty and Table3 "c"
     * give ["a", "c"].
     */
    public List<String> getAdPlacements() {
        List<String> items = new ArrayList<>();
        if (!TextUtils.isEmpty(getAdTableOne())) {
            items.add(getAdTableOne());
        }
        if (!TextUtils.isEmpty(getAdTableTwo())) {
            items.add(getAdTableTwo());
        }
        if (!TextUtils.isEmpty(getAdTableThree())) {
            items.add(getAdTableThree());
        }

        return items;
    }
}

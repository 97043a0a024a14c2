package com.zenririx.android.minutapominute.jobs;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Robolectric shadow of FirebaseAnalytics that keeps the events the app logs, as
 * "name key=value ..." with the keys sorted; measurement itself does not run here.
 */
@Implements(value = FirebaseAnalytics.class, isInAndroidSdk = false)
public class AnalyticsEvents {

    private static final List<String> EVENTS = new ArrayList<>();

    @Implementation
    protected void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        for (String key : new TreeSet<>(params.keySet())) {
            event.append(' ').append(key).append('=').append(params.get(key));
        }
        synchronized (EVENTS) {
            EVENTS.add(event.toString());
        }
    }

    /** The events logged since the last call. */
    public static List<String> take() {
        synchronized (EVENTS) {
            List<String> events = new ArrayList<>(EVENTS);
            EVENTS.clear();
            return events;
        }
    }
}

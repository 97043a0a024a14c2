/*
 * Keeps the current subscription list under one static lock and answers questions about it: which
 * subscriptions are valid now, which valid one ranks highest, and labels and log strings built
 * from them. setSubscriptions replaces the list and asks the app's shared preferences data to save
 * it. The read methods turn a null list into an empty one and sort the stored list in place by
 * start date before reading it. getValidSubscription picks the best current subscription by tier
 * priority, and getSubscriptionLabel and hasSomeActiveSubscription build on it.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubscriptionsData {

    /**
     * Public and static, so every instance and any outside code that locks on it share the same
     * monitor.
     */
    public static final Object mSubscriptionsLock = new Object();

    private List<Subscription> subscriptions;

    public void setSubscriptions(List<Subscription> subs) {
        synchronized (mSubscriptionsLock) {
            // Stores the caller's list itself, not a copy, so the later in-place sorts reorder
            // that same list.
            subscriptions = subs;
            // Runs inside the lock, after the new list is assigned.
            BaseApplication.getInstance().getSharedPrefsData().saveSubscriptionsData();
        }
    }

    private Subscription getValidSubscription() {
        List<Subscription> validSubscriptions = getValidSubscriptions();

        // Collections.sort is stable, so among valid subscriptions of equal priority the earliest
        // start from getValidSubscriptions stays first. Example: a valid MINI that started earlier
        // and a valid CLUB that started later give the CLUB.
        Collections.sort(validSubscriptions, new Comparator<Subscription>() {
            @Override
            public int compare(Subscription lhs, Subscription rhs) {
                int lhsPriority = lhs.getSubAccess().getPriority();
                int rhsPriority = rhs.getSubAccess().getPriority();
                // Sorts by descending priority; the subtraction stays small because priorities lie
                // between 0 and 3.
                return rhsPriority - lhsPriority;
            }
        });

        // Null when nothing is valid right now.
        return validSubscriptions.isEmpty() ? null : validSubscriptions.get(0);
    }

    // gives back list of VALID subscriptions (current time between start and end)
    public List<Subscription> getValidSubscriptions(){
        // Sorts the stored list in place, but returns a new list, so callers can change the result
        // without touching the stored one.
        synchronized (mSubscriptionsLock) {
            if (subscriptions == null) {
                subscriptions = new ArrayList<>();
            }

            // Ascending start date, so the filtered result is ordered earliest start first.
            Collections.sort(subscriptions, new Comparator<Subscription>() {
                @Override
                public int compare(Subscription lhs, Subscription rhs) {
                    return lhs.getStart().compareTo(rhs.getStart());
                }
            });

            List<Subscription> validSubs = new ArrayList<>();
            for(Subscription sub : subscriptions){
                if (sub.isValid()){
                    validSubs.add(sub);
                }
            }
            return validSubs;
        }
    }

    // gives back list of ALL subscriptions
    public List<Subscription> getAllSubscriptions(){
        // Returns the stored list itself, so it can be reordered in place by a later read from
        // another thread; callers that iterate it copy it under mSubscriptionsLock first, as
        // getSubscriptionsLog does.
        synchronized (mSubscriptionsLock){
            if (subscriptions == null) {
                subscriptions = new ArrayList<>();
            }
            Collections.sort(subscriptions, new Comparator<Subscription>() {
                @Override
                public int compare(Subscription lhs, Subscription rhs) {
                    return lhs.getStart().compareTo(rhs.getStart());
                }
            });
            return subscriptions;
        }
    }

    public String getSubscriptionLabel(Context context, boolean includeDate){
        Subscription activeSub = getValidSubscription();

        if (activeSub == null){
            // Falls back to the "no subscription" string when no subscription is valid.
            return context.getString(R.string.settings_sub_none);
        }

        String date = activeSub.getEndFormatted();
        String subType = activeSub.getName(context);

        if (includeDate) {
            // The tier name and the formatted end date are passed as format arguments to the
            // settings_sub_name string.
            return context.getString(R.string.settings_sub_name,
                    subType,
                    date
            );
        } else {
            return subType;
        }
    }

    /**
     * Concatenates one entry per subscription with no separator, such as {id-42; a-club; c-N/A;
     * e-31/01/2000, 10:00:00;}, and returns "N/A" when there are none.
     */
    public String getSubscriptionsLog(boolean loggingValidOnly) {
        String subscriptionsIds = "";

        final List<Subscription> subscriptions;
        if (loggingValidOnly) {
            subscriptions = getValidSubscriptions();
        } else {
            synchronized (mSubscriptionsLock) {
                // Java monitors are reentrant, so taking the lock again inside getAllSubscriptions
                // does not block; the copy lets the loop read a snapshot that later in-place sorts
                // cannot reorder.
                subscriptions = new ArrayList<>(getAllSubscriptions());
            }
        }
        for (Subscription subscription : subscriptions){
            String subscriptionIdLog = subscription.id;
            String dateEndCoded = DateFormat.format("dd/MM/yyyy, HH:mm:ss", subscription.getEnd()).toString();
            String access = subscription.getAccessCSV();
            // Empty access or code values are logged as "N/A" so every entry keeps the same shape.
            access = TextUtils.isEmpty(access) ? "N/A" : access;
            String subscriptionCode = subscription.getCode();
            subscriptionCode = TextUtils.isEmpty(subscriptionCode) ? "N/A" : subscriptionCode;
            subscriptionsIds += "{" + "id-" + subscriptionIdLog + "; a-" + access + "; " + "c-" + subscriptionCode + "; e-" + dateEndCoded + ";}";
        }
        return subscriptionsIds.isEmpty() ? "N/A" : subscriptionsIds;
    }

    public boolean hasSomeActiveSubscription() {
        Subscription activeSub = getValidSubscription();
        return activeSub != null;
    }

    public String getCommaSeparatedListOfIds() {
        List<String> ids = new ArrayList<>();
        for (Subscription subs: getValidSubscriptions()) {
            ids.add(subs.id);
        }
        // Empty string when no subscription is valid; for valid ids 7 and 9 the result is "7,9".
        return ids.isEmpty() ? "" : TextUtils.join(",", ids);
    }
}

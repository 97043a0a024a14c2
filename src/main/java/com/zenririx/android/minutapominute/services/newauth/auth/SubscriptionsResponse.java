package com.zenririx.android.minutapominute.services.newauth.auth;

import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.data.Subscription;

import java.util.List;

/**
 * The logged-in user's subscriptions, read by Gson from the reply body.
 */
public class SubscriptionsResponse extends BaseResponse {

    public List<Subscription> subscriptions;

    public SubscriptionsResponse(Exception exception) {
        super(exception);
    }
}

/*
 * Adds three fixed app identification headers to a request builder; the OkHttp client in
 * NetworkingUtils calls it for every request. addHeader appends rather than replaces.
 */
package com.zenririx.android.minutapominute.utils;

import okhttp3.Request;

public class RetrofitHeaders {
    public static final String HEADER_APP = "X-App";
    public static final String HEADER_APP_VERSION = "X-App-Version";
    public static final String HEADER_APP_BUILD = "X-App-Build";


    public static void addRequestHeaders(Request.Builder requestBuilder) {
        requestBuilder.addHeader(HEADER_APP, "YOUR_APP_ID");
        requestBuilder.addHeader(HEADER_APP_BUILD, "2250");
        requestBuilder.addHeader(HEADER_APP_VERSION, "2.2.5");
    }
}

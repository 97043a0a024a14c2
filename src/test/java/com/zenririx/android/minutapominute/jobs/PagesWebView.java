package com.zenririx.android.minutapominute.jobs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's WebView, which also keeps what it was asked to load: pages, and the javascript:
 * calls that screens make into a loaded page.
 */
@Implements(WebView.class)
public class PagesWebView extends ShadowWebView {

    private final List<String> mLoads = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        mLoads.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    /** The last page the web view was asked to load, or null. */
    public static String page(WebView webView) {
        String page = null;
        for (String url : loads(webView)) {
            page = url.startsWith("javascript:") ? page : url;
        }
        return page;
    }

    /** Everything the web view was asked to load, in order. */
    public static List<String> loads(WebView webView) {
        return ((PagesWebView) Shadow.extract(webView)).mLoads;
    }
}

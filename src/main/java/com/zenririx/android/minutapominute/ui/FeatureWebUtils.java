/*
 * Pushes native settings into a page shown in a WebView and relays one page event back to native
 * code. Each setter builds a javascript: URL wrapping the call in an immediately invoked function
 * guarded by a typeof check, so a page that lacks that function simply ignores it. loadFeatureUrl
 * must run first, since it registers the bridge object named AndroidFunction that the
 * DOMContentLoaded listener later calls into. The values sent come from the BaseApplication
 * singleton: main padding, the dark mode flag and the stored font size.
 */
package com.zenririx.android.minutapominute.ui;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.minutapominute.BaseApplication;
import com.google.gson.Gson;

public class FeatureWebUtils {

    /**
     * Adds the bridge before loading so the name AndroidFunction already exists when the page's
     * scripts run.
     */
    public static void loadFeatureUrl(WebView webView, String url, FeatureHandler featureHandler){
        webView.addJavascriptInterface(new JsFeatureHandler(featureHandler), "AndroidFunction");
        webView.loadUrl(url);
    }

    /**
     * Sends context, container width, theme and font size in that order; each step does nothing
     * when the web view is null.
     */
    public static void callAllNeededMethods (AppCompatActivity activity, WebView webView, boolean isHomepagePromo){
        setContext(webView, isHomepagePromo);
        setWebViewWidth(activity, webView);
        setTheme(webView);
        setFontSize(webView);
    }

    /**
     * The JSON is spliced in as a literal object, so the page receives
     * setContext("native_webview", {...}) or, for the homepage promo, "homepage_promo" with the
     * same object.
     */
    public static void setContext(WebView webView, boolean isHomepagePromo){
        if (webView != null) {
            String contextName = "native_webview";
            if(isHomepagePromo){
                contextName = "homepage_promo";
            }
            Gson gson = new Gson();
            String jsonContext = gson.toJson(new ContextJson());
            Log.e("test", "setContext " + contextName + "json " + jsonContext);
            webView.loadUrl("javascript:(function() {" +
                    "  if (typeof setContext === \"function\") { " +
                    " setContext(\"" + contextName + "\"," +
                    jsonContext + "); }" +
                    "  })() ");
        }
    }

    public static void setWebViewWidth(AppCompatActivity activity, WebView webView){
        if (webView != null) {
            Display mdisp = activity.getWindowManager().getDefaultDisplay();
            Point mdispSize = new Point();
            mdisp.getSize(mdispSize);
            int windowWidth = mdispSize.x;
            int containerPadding = BaseApplication.getInstance().getPaddingData().getMainPadding();
            float density = activity.getResources().getDisplayMetrics().density;
            // Converts pixels to density-independent units and subtracts the padding on both
            // sides; e.g. 1080 px wide, density 3 and padding 48 px give 360 - 16 * 2 = 328,
            // truncated by the cast.
            int containerWidth = (int) (windowWidth / density - (containerPadding / density) * 2);
            Log.e("feature", "setWebViewWidth " + containerWidth);
            webView.loadUrl("javascript:(function() {" +
                    "  if (typeof setContainerWidth === \"function\") { " +
                    " setContainerWidth(\"" + containerWidth + "\"); }" +
                    "  })() ");
        }
    }

    public static void setTheme(WebView webView){
        if(webView != null){
            String theme = "light";
            if(BaseApplication.getInstance().isDarkModeActive()){
                theme = "dark";
            }
            Log.e("feature", "setTheme " + theme);
            webView.loadUrl("javascript:(function() {" +
                    "  if (typeof setTheme === \"function\") { " +
                    "    setTheme(\"" + theme + "\"); }" +
                    "  })() ");
        }
    }

    public static void setFontSize(WebView webView){
        if (webView != null) {
            // The stored size gets a px suffix, so 16 becomes "16px".
            String fontSize = BaseApplication.getInstance().getSharedPrefsData().getFontSize() + "px";
            Log.e("feature", "setFontSize " + fontSize);
            webView.loadUrl("javascript:(function() {" +
                    "  if (typeof setFontSize === \"function\") { " +
                    "    setFontSize(\"" + fontSize + "\"); }" +
                    "  })() ");
        }
    }

    public static void refresh (WebView webView){
        if (webView != null) {
            Log.e("feature", "forceRefresh ");
            webView.loadUrl("javascript:(function() {" +
                    "  if (typeof forceRefresh === \"function\") { " +
                    "    forceRefresh(); }" +
                    "  })() ");
        }
    }

    /**
     * The callback fires only if this listener is added before the page dispatches
     * DOMContentLoaded; it reaches native code through the AndroidFunction bridge added in
     * loadFeatureUrl.
     */
    public static void registerDomLoadedListener (WebView webView){
        if (webView != null) {
            webView.loadUrl("javascript:" +
                    "document.addEventListener('DOMContentLoaded', (event) => {" +
                    " AndroidFunction.onDOMContentLoaded(); })");
        }
    }

    /**
     * Serialized by Gson into the object passed as setContext's second argument; its three field
     * values are fixed.
     */
    private static class ContextJson{
        String platform = "android";
        int build = 2250;
        String application = "mpm";
    }

    /**
     * Exposed to page script; only methods annotated with JavascriptInterface are callable from
     * the page.
     */
    public static class JsFeatureHandler {
        private final FeatureHandler featureHandler;

        JsFeatureHandler(FeatureHandler featureHandler) {
            this.featureHandler = featureHandler;
        }

        /**
         * The WebView invokes this on a background thread rather than the main thread, so any view
         * work done by the handler has to be moved to the main thread.
         */
        @JavascriptInterface
        public void onDOMContentLoaded() {
            Log.e("feature", "onDOMContentLoaded");
            featureHandler.onDOMContentLoaded();
        }
    }

    /**
     * Callers subclass this to react once the page's DOM has loaded.
     */
    public static abstract class FeatureHandler {
        public abstract void onDOMContentLoaded();
    }
}

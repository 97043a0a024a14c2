/*
 * Starts the system share chooser for text, URLs and images. Each entry point first stores the
 * item id, and for text shares a content type, on the shared analytics tracker object. It then
 * builds an ACTION_SEND intent and calls startShareActivity. From API 22 the chooser is given an
 * IntentSender for a broadcast, so ShareBroadcastReceiver or ShareImageBroadcastReceiver can log
 * which app the user picked.
 */
package com.zenririx.android.minutapominute.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.mpm.utils.UrlIdResolver;

public class ShareUtils {

    public static void sharePhotoUri(Context context, Uri uri, String mpmItemId) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the image URI, which it could not open
        // otherwise.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/jpeg");
        // Only the item id is set here; shareContentType keeps whatever value an earlier share
        // left.
        BaseApplication.getInstance().getAnalyticsTrackers().shareMpmItemId = mpmItemId;
        startShareActivity(context, shareIntent, false, mpmItemId);
    }

    public static void shareMpmItem(Context context, String url, String titleText, String itemId) {
        BaseApplication.getInstance().getAnalyticsTrackers().shareMpmItemId = itemId;
        BaseApplication.getInstance().getAnalyticsTrackers().shareContentType = "text";
        startShareActivity(context, getShareIntent(url, titleText), true, itemId);
    }

    public static void shareUrl(Context context, String url) {
        // Plain URLs have no item id, so an article URL contributes its article id and any other
        // URL its host.
        BaseApplication.getInstance().getAnalyticsTrackers().shareMpmItemId = getTrackingId(url);
        BaseApplication.getInstance().getAnalyticsTrackers().shareContentType = "www";
        startShareActivity(context, getShareIntent(url, null), true, null);
    }

    public static void shareBookmarkUrl(Context context, String url) {
        BaseApplication.getInstance().getAnalyticsTrackers().shareMpmItemId = getTrackingId(url);
        BaseApplication.getInstance().getAnalyticsTrackers().shareContentType = "bookmark";
        startShareActivity(context, getShareIntent(url, null), true, null);
    }

    private static void startShareActivity(Context context, Intent shareIntent, boolean isTextShare, String itemId) {
        Intent chooserIntent;

        // The createChooser overload that takes an IntentSender exists from API 22; below that the
        // chooser runs without a callback and no share is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // API 31 and later reject a PendingIntent that does not declare mutability. It is
            // mutable, because the chooser adds the chosen component to it.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1, isTextShare ? new Intent(context, ShareBroadcastReceiver.class) : new Intent(context, ShareImageBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent per receiver class
            // across shares; the two receiver intents differ by component, so text and image
            // shares do not overwrite each other.
            chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string._share), pi.getIntentSender());
        } else {
            chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string._share));
        }

        context.startActivity(chooserIntent);
    }

    /**
     * For example, an article URL yields the id that UrlIdResolver extracts, and any other URL
     * yields its host via StringUtils.getHost.
     */
    private static String getTrackingId(String itemUrl) {
        if (UrlIdResolver.isDnArticleUrl(itemUrl)) {
            return UrlIdResolver.getDnArticleId(itemUrl);
        } else {
            return StringUtils.getHost(itemUrl);
        }
    }

    private static Intent getShareIntent(String url, String text) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Add data to the intent, the receiving app will decide
        // what to do with it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, (!TextUtils.isEmpty(text) ? text + " " : "") + url);
        return shareIntent;
    }


}

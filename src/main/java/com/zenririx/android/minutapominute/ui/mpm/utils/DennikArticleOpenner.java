/*
 * Every URL goes through openSupportedScreenOrWeb, which resolves ids with UrlIdResolver and takes
 * the first match in a fixed order: image viewer, YouTube intent, site links marked #web, topic,
 * category, live blog, post detail, and finally openWeb. openWeb handles article links for the
 * external app. It checks preferences in SharedPrefsData and shows dialogs offering to open or
 * install that app until the user answers them. All other URLs end in openUrlNormally, which tags
 * site URLs and then chooses the in-app web view, an external browser or HtmlActivity. Dialog
 * answers are saved as preferences, so later taps skip the dialogs.
 */
package com.zenririx.android.minutapominute.ui.mpm.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.InternalWebViewActivity;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.PhotoActivity;
import com.zenririx.android.minutapominute.utils.StringUtils;
import com.zenririx.android.minutapominute.utils.UrlUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

/**
 * Decides where a tapped URL opens: a native screen, the external app with package
 * cz.npress.zenririx.zenririx, an in-app web view or a browser.
 */
public class DennikArticleOpenner {
    /**
     * Detects the app by asking PackageManager for its package info; a NameNotFoundException means
     * it is not installed.
     */
    public static boolean isZenriRixInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo("cz.npress.zenririx.zenririx", PackageManager.GET_META_DATA);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Convenience overloads that pass a null beamReferer and openInAppIfPossible as false.
     */
    public static void openSupportedScreenOrWeb(Context context, String url, Post item) {
        openSupportedScreenOrWeb(context, url, item, null);
    }

    public static void openSupportedScreenOrWeb(Context context, String url, Post item, String beamReferer) {
        openSupportedScreenOrWeb(context, url, item, beamReferer, false);
    }

    public static void openSupportedScreenOrWeb(Context context, String url, Post item, String beamReferer, boolean openInAppIfPossible) {
        // The default Realm is opened for the topic and category lookups and is closed in the
        // finally block on every exit, including exceptions.
        Realm r = Realm.getDefaultInstance();
        try {

        // All four ids are resolved up front, although at most one branch below uses them.
        String mpmDetailId = UrlIdResolver.getMpmDetailId(url);
        String mpmTopicSlug = UrlIdResolver.getMpmTopicSlug(url);
        String mpmCategoryId = UrlIdResolver.getMpmCategoryId(url);
        String mpmZenriRixBlog = UrlIdResolver.getMpmLiveId(url);
        // A #web marker anywhere in the URL, in any letter case, forces the web path and overrides
        // openInAppIfPossible.
        boolean dnUrlForOpenningInWeb = url.toLowerCase().contains("#web");
        if (openInAppIfPossible && dnUrlForOpenningInWeb) {
            openInAppIfPossible = false;
        }

        // Branch order matters: image URLs and YouTube watch URLs are handled before any
        // site-specific id is checked.
        if (UrlUtils.isImageUrl(url)) {
            PhotoActivity.start(context, url, url, null);
        } else if (url.startsWith("https://www.youtube.com/watch?")) {
            try {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(it);
            } catch (Exception ee) {
                FirebaseCrashlytics.getInstance().recordException(ee);
                openUrlNormally(context, url, openInAppIfPossible);
            }
        } else if (UrlIdResolver.isDnUrl(url) && dnUrlForOpenningInWeb) {
            url = Post.addRefToUrlIfIsZenriRix(url);
            openUrlNormally(context, url, openInAppIfPossible);
        } else if(!TextUtils.isEmpty(mpmTopicSlug)) {
            AuthorTagCategory atc = null;

            // Numeric slugs are treated as tag ids and all others as slugs; for example, 123 is
            // looked up by id and elections by slug. If no tag is stored, the topic screen gets
            // the raw id or slug and no name. If a tag is found, it gets the stored object id and
            // name.
            if (StringUtils.isNumeric(mpmTopicSlug)) {
                atc = AuthorTagCategory.find(r, mpmTopicSlug, "tag");
                if (atc == null) {
                        MainActivity.startForTopic(context, mpmTopicSlug, null, null, beamReferer);
                }
            } else {
                atc = AuthorTagCategory.findForSlug(r, mpmTopicSlug, "tag");
                if (atc == null) {
                    MainActivity.startForTopic(context, null, mpmTopicSlug, null, beamReferer);
                }
            }

            if (atc != null) {
                MainActivity.startForTopic(context, atc.getObjectId(), null, atc.getName(), beamReferer);
            }
        } else if (!TextUtils.isEmpty(mpmCategoryId)) {
            // The category id must parse as an int in both cases; the stored record only adds a
            // display name.
            AuthorTagCategory atc = AuthorTagCategory.find(r, mpmCategoryId, "category");

            if (atc == null) {
                MainActivity.startForCategory(context, Integer.parseInt(mpmCategoryId), null, beamReferer);
            } else {
                MainActivity.startForCategory(context, Integer.parseInt(atc.getObjectId()), atc.getName(), beamReferer);
            }
        } else if (!TextUtils.isEmpty(mpmZenriRixBlog)) {
            // A live blog id opens LiveActivity, with the referer attached to its intent.
            Intent intent = LiveActivity.getIntentToLoadLive(context, mpmZenriRixBlog, false);
            BaseActivity.addBeamRefererToIntent(intent, beamReferer);
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(mpmDetailId)) {
            // An id that cannot be parsed leaves mpmDetailIdInt null, which skips the comparison
            // and opens the raw id.
            Integer mpmDetailIdInt = null;
            try {
                mpmDetailIdInt = Integer.parseInt(mpmDetailId);
            } catch (Exception e) {
            }
            // When the URL points at the tapped post itself, that post's own id string is passed.
            if (mpmDetailIdInt != null && item != null && item.getIdInt().equals(mpmDetailIdInt)) {
                NewMpmDetailActivity.startActivity(context, item.getIdString(), beamReferer);
            } else {
                NewMpmDetailActivity.startActivity(context, mpmDetailId, beamReferer);
            }
        } else {
            // Only this fallback web path passes the post id, and only for analytics.
            String postId = null;
            if (item != null) {
                postId = item.getIdString();
            }
            openWeb(context, url, postId, openInAppIfPossible);
        }
        } finally {
            r.close();
        }
    }

    /**
     * Logs a www view when a post id is given, then routes the URL. An article link goes to the
     * external app when the app is installed and its preference is on. Otherwise the open dialog
     * (app installed) or the install dialog (app missing) appears, but only if the context is a
     * BaseActivity and that dialog has not been answered. Every remaining case opens the URL
     * normally.
     */
    public static void openWeb(final Context context, final String url, final String postId, final boolean openInAppIfPossible) {
        if (!TextUtils.isEmpty(postId)) {
            BaseApplication.getInstance().getAnalyticsTrackers().logViewItem(postId, "www");
        }

        final String dennikUrl = Post.addRefToUrlIfIsZenriRix(url);

        if (UrlIdResolver.isDnArticleUrl(dennikUrl)) {
            final boolean zenriRixInstalled = isZenriRixInstalled(context);

            if (zenriRixInstalled) {
                if (BaseApplication.getInstance().getSharedPrefsData().isOpenInZenriRixActive()) {
                    openInExternallDennikApp(context, dennikUrl);
                } else if (!BaseApplication.getInstance().getSharedPrefsData().isOpenInZenriRixDialogShown() && context instanceof BaseActivity) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.openInZenriRixDialogTitle)
                            .titleColor(context.getResources().getColor(android.R.color.black))
                            .contentColor(context.getResources().getColor(R.color.color_black_60_opacity))
                            .content(R.string.openInZenriRixDialogMessage)
                            .cancelable(true)
                            .positiveText(R.string.openInZenriRixDialogPositive)
                            .negativeText(R.string.openInZenriRixDialogNegative)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Either button marks both dialogs as shown and records the
                                    // choice, so later taps follow the preference without asking.
                                    // Cancelling the dialog saves nothing and opens nothing.
                                    BaseApplication.getInstance().getSharedPrefsData().saveisInstallnZenriRixDialogShown(true);
                                    BaseApplication.getInstance().getSharedPrefsData().saveIsOpenInZenriRixDialogShown(true);
                                    BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(true);
                                    openInExternallDennikApp(context, dennikUrl);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    BaseApplication.getInstance().getSharedPrefsData().saveisInstallnZenriRixDialogShown(true);
                                    BaseApplication.getInstance().getSharedPrefsData().saveIsOpenInZenriRixDialogShown(true);
                                    BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(false);

                                    openUrlNormally(context, dennikUrl, openInAppIfPossible);
                                }
                            })
                            .build()
                            .show();
                } else {
                    openUrlNormally(context, dennikUrl, openInAppIfPossible);
                }
            } else if (!zenriRixInstalled && !BaseApplication.getInstance().getSharedPrefsData().isInstallZenriRixDialogShown() && context instanceof BaseActivity) {
                new MaterialDialog.Builder(context)
                        .title(R.string.installInZenriRixDialogTitle)
                        .titleColor(context.getResources().getColor(android.R.color.black))
                        .contentColor(context.getResources().getColor(R.color.color_black_60_opacity))
                        .content(R.string.installInZenriRixDialogMessage)
                        .cancelable(true)
                        .positiveText(R.string.installInZenriRixDialogPositive)
                        .negativeText(R.string.installInZenriRixDialogNegative)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Only the install flag is set here, but turning the open
                                // preference on means that once the app is installed, taps go
                                // straight to it.
                                BaseApplication.getInstance().getSharedPrefsData().saveisInstallnZenriRixDialogShown(true);
                                BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(true);
                                // The tapped link itself is not opened after the user is sent to
                                // the store.
                                installZenriRix(context);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                BaseApplication.getInstance().getSharedPrefsData().saveisInstallnZenriRixDialogShown(true);
                                BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(false);
                                openUrlNormally(context, dennikUrl, openInAppIfPossible);
                            }
                        })
                        .build()
                        .show();
            } else {
                openUrlNormally(context, dennikUrl, openInAppIfPossible);
            }
        } else {
            openUrlNormally(context, dennikUrl, openInAppIfPossible);
        }
    }

    private static void openUrlNormally(Context context, String url, boolean openInAppIfPossible) {
        // The tracking fragment is added before any of the three targets is chosen.
        url = addMpmHashIfNeeded(url);
        // An in-app request takes priority over the external-links preference; HtmlActivity is the
        // default.
        if (openInAppIfPossible) {
            InternalWebViewActivity.start(context, url);
        } else if (BaseApplication.getInstance().getSharedPrefsData().isOpenLinksExternallyActive()) {
            openInExternalBrowser(context, url);
        } else {
            HtmlActivity.startActivityForUrl(context, url);
        }
    }

    public static void openInExternalBrowser(Context context, String url) {
        try {
            Intent browserIntent = new Intent("android.intent.action.VIEW");
            browserIntent.setData(Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            // Any failure, such as no app handling the URL, shows a bad-URL toast instead of being
            // thrown.
            Toast.makeText(context, context.getString(R.string.bad_url), Toast.LENGTH_LONG).show();
        }
    }

    public static void openInExternallDennikApp(Context context, String url) {
        try {
            Intent browserIntent = getIntentForExternallDennikApp(context, url);
            context.startActivity(browserIntent);
        } catch (Exception e) {
            // Falls back to the normal path with the in-app view turned off.
            FirebaseCrashlytics.getInstance().recordException(e);
            openUrlNormally(context, url, false);
        }
    }

    public static Intent getIntentForExternallDennikApp(Context context, String url) {
        Intent browserIntent = new Intent("android.intent.action.VIEW");
        // Builds a custom-scheme deep link from the article id that UrlIdResolver extracts from
        // the URL.
        String dennikNZLink = "dennikncz://open/article/" + UrlIdResolver.getDnArticleId(url);
        browserIntent.setData(Uri.parse(dennikNZLink));
        return browserIntent;
    }

    private static void installZenriRix(Context context) {
        Uri uri = Uri.parse("market://details?id=cz.npress.zenririx.zenririx");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The store screen is kept out of history and may run in its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=cz.npress.zenririx.zenririx")));
        }
    }

    /**
     * Only site URLs change: any fragment is cut at the first # and replaced with the rtm_source
     * fragment, so page#web becomes page#rtm_source=mpmapp. All other URLs are returned unchanged.
     */
    public static String addMpmHashIfNeeded(String url) {
        if (UrlIdResolver.isDnUrl(url)) {
            //remove any existing hash part
            if (url.contains("#")) {
                url = url.substring(0, url.indexOf("#"));
            }
            url = url + "#rtm_source=mpmapp";
        }
        return url;
    }
}

/*
 * Sets up the whole app process at launch and serves as a shared holder for app-wide helpers,
 * which other code reaches through the static getInstance. onCreate starts the third-party SDKs,
 * builds the helper objects, configures and migrates the Realm database, removes assets marked for
 * deletion and runs one-time upgrade steps keyed on the previously stored version code. It also
 * forces the Slovak locale, prepares a connectivity receiver and manages a Beam analytics session:
 * a random id that is replaced after 15 idle minutes, with stored article and listing sessions
 * closed and pushed to BeamSyncService each time it is replaced.
 */
package com.zenririx.android.minutapominute;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.audio.AudioManager;
import com.zenririx.android.minutapominute.data.AdData;
import com.zenririx.android.minutapominute.data.AppData;
import com.zenririx.android.minutapominute.data.ColoringUtils;
import com.zenririx.android.minutapominute.data.FirebaseTracker;
import com.zenririx.android.minutapominute.data.GoogleLoginManager;
import com.zenririx.android.minutapominute.data.PaddingData;
import com.zenririx.android.minutapominute.data.RestAdapters;
import com.zenririx.android.minutapominute.data.SharedPrefsData;
import com.zenririx.android.minutapominute.data.SubscriptionsData;
import com.zenririx.android.minutapominute.data.beam.BeamAudioJson;
import com.zenririx.android.minutapominute.models.Asset;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.DennikUser;
import com.zenririx.android.minutapominute.onesignal.OneSignalNotificationOpener;
import com.zenririx.android.minutapominute.services.BeamSyncService;
import com.zenririx.android.minutapominute.services.SetupService;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * The Application subclass of the MultiDex library; the single instance is stored statically in
 * onCreate and used as the service locator for data, tracking, login and audio helpers.
 */
public class BaseApplication extends MultiDexApplication {

    /**
     * Version-code thresholds: an upgrade step runs only when the previously saved version code is
     * lower than its threshold, e.g. a previous code of 60 triggers the steps for 69, 2100 and
     * 2200 but not the one for 53.
     */
    private static final int VERSION_CODE_FONT_SIZE = 47;
    private static final int VERSION_CODE_DARK_MODE = 53;
    private static final int VERSION_CODE_REALM = 69;
    private static final int VERSION_CODE_TOPIC_SYNC = 2100;
    private static final int VERSION_CODE_AUDIO = 2200;

    /**
     * Realm schema versions walked through in order by the migration; SEVEN is the version the
     * default configuration declares as current.
     */
    private static final int SCHEMA_VERSION_ONE = 1;
    private static final int SCHEMA_VERSION_TWO = 2;
    private static final int SCHEMA_VERSION_THREE = 3;
    private static final int SCHEMA_VERSION_FOUR = 4;
    private static final int SCHEMA_VERSION_FIVE = 5;
    private static final int SCHEMA_VERSION_SIX = 6;
    private static final int SCHEMA_VERSION_SEVEN = 7;

    /**
     * Assigned in onCreate only after the helper objects exist, so getInstance returns null to
     * anything that runs earlier in startup.
     */
    private static BaseApplication instance;

    private SharedPrefsData mSharedPrefsData;
    private RestAdapters mRestAdapters;
    private FirebaseTracker mFirebaseTracker;
    private AppData mAppData;
    private PaddingData mPaddingData;
    private AdData mAdData;
    private ColoringUtils mColoringUtils;

    private GoogleLoginManager mGoogleLoginManager;
    private AudioManager mAudioManager;

    /**
     * Built by setupNetworkChangeReceiver but not registered here; it has an effect only once some
     * caller registers it for connectivity broadcasts.
     */
    public BroadcastReceiver mNetworkChangeReceiver;
    /**
     * Id of the current Beam session, replaced by createBeamSession; mBeamSessionLastDate is the
     * time of the last use and decides when updateBeamSessionIfNeeded starts a new one.
     */
    private String mBeamSessionId;
    private Date mBeamSessionLastDate;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Allows vector drawables to be loaded from resources through AppCompat on all API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // SDKs are started before any helper object is built, so the helpers can rely on them
        // during construction.
        setupLibraries();

        mSharedPrefsData = new SharedPrefsData(this);
        mRestAdapters = new RestAdapters(this);
        mFirebaseTracker = new FirebaseTracker(this);
        mAppData = new AppData(this);
        mPaddingData = new PaddingData(this);
        mAdData = new AdData(this);
        mColoringUtils = new ColoringUtils(this);
        mGoogleLoginManager = new GoogleLoginManager(this);

        mAudioManager = new AudioManager(this);

        // Tablet mode is decided once per process and cached on AppData, so isRunningOnTablet does
        // not follow later configuration changes.
        getAppData().mIsRunningOnTablet = resolveIfActiveDeviceModeIsTablet(this);

        // The instance must be set before updateRealmData, the upgrade steps and the Beam code
        // below, because all of them call getInstance.
        instance = this;

        // setup default realm configuration needs to be called before any realm usage!
        setupDefaultRealmConfiguration();

        // Realm.getDefaultInstance inside updateRealmData only works because the default
        // configuration and migration were installed on the line above.
        updateRealmData();

        // Remote debugging of WebView contents is turned on only when the stored developer-mode
        // flag is set.
        if (getInstance().getSharedPrefsData().isDeveloperMode()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Each upgrade step compares getPreviousVersionCode with its own threshold and does
        // nothing on a fresh install, where that code is null.
        updateAutomaticDarkModeFromPreviousVersionIfNeeded();
        updateFromBeforeRealmVersion();
        updateBeforeTopicSyncVersion();
        updateBeforeAudio();

        // Called only after the upgrade steps have read the previous version code.
        getSharedPrefsData().saveVersionCode();

        // The locale is forced after preferences and Realm are ready but before the receiver and
        // counters are set up.
        setSlovalLocale();

        setupNetworkChangeReceiver();

        // Counts launches while notification categories are empty and resets the count as soon as
        // any exist.
        updateAppStartCounter();

        // Sessions left over from the previous process are closed first, with the audio-playback
        // check skipped, and only then is a fresh session id created.
        createBeamEventOfUnSyncedSessions(true);
        createBeamSession();
    }

    /**
     * MultiDex must be installed here, before onCreate, so classes in secondary dex files can be
     * loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }

    /**
     * Reads the isTablet boolean resource for the current configuration.
     */
    private static boolean resolveIfActiveDeviceModeIsTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isUserLoggedIn() {
        return getAppData().isUserLoggedIn();
    }

    public DennikUser getLoggedUser() {
        return getAppData().getLoggedUser();
    }

    /**
     * On Android 9 with the property checked by isXiaomiMiUi present, dark mode counts as
     * supported only when the incremental build string starts with V11; on any other device it is
     * supported from Android 10 (Q) upward.
     */
    public boolean isSystemWithDarkMode() {

        // for Xiaomi and MiUI 11
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isXiaomiMiUi()) {
            return Build.VERSION.INCREMENTAL.startsWith("V11");
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * True when the named system property has a non-empty value, so a null result from
     * getSystemProperty (I/O failure) counts as absent.
     */
    public static boolean isXiaomiMiUi() {
        String miUiName = "ro.miui.ui.version.name";
        return !TextUtils.isEmpty(getSystemProperty(miUiName));
    }

    /**
     * Runs the getprop shell command in a child process and returns the first line of its output,
     * or null when an IOException occurs; a property that is not set normally yields an empty
     * line.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // The property name is appended to the command without quoting, so it must be a single
            // token.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    public SharedPrefsData getSharedPrefsData() {
        return mSharedPrefsData;
    }

    public RestAdapters getRestAdapters() {
        return mRestAdapters;
    }

    public FirebaseTracker getAnalyticsTrackers() {
        return mFirebaseTracker;
    }

    public AppData getAppData() {
        return mAppData;
    }

    public PaddingData getPaddingData() {
        return mPaddingData;
    }

    public AdData getAdData() {
        return mAdData;
    }

    public GoogleLoginManager getGoogleLoginManager() {
        return mGoogleLoginManager;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public ColoringUtils getColoringUtils() {
        return mColoringUtils;
    }

    /**
     * Posts as a sticky event on the default EventBus, so subscribers that register later still
     * receive the most recent object of that type.
     */
    public static void postOnMain(Object object) {
        EventBus.getDefault().postSticky(object);
    }

    public boolean isDarkModeActive() {
        return getSharedPrefsData().isNightModeActive();
    }

    public void checkTokenIfNeeded() {
        DennikUser.checkTokenFromWebCookiesIfNeeded(this);
    }

    public void logoutUserIfNoCookieToken(String dennikCookieToken) {
        DennikUser.logoutUserIfNoCookieToken(this, dennikCookieToken);
    }

    /**
     * Builds a migration that upgrades the on-disk schema step by step from the stored version to
     * SEVEN and installs it in the default configuration for the file mpm.realm.
     */
    private void setupDefaultRealmConfiguration() {
        RealmMigration migration = new RealmMigration() {
            @Override
            public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
                RealmSchema schema = realm.getSchema();

                // Each block raises oldVersion by one, so a database at any older version falls
                // through all later blocks; e.g. version 3 gets lastPublishedAt, then the Beam and
                // Audio tables, then beamListingSessionId, then the listing table.
                if (oldVersion == SCHEMA_VERSION_ONE) {
                    schema.get("AuthorTagCategory").addField("recommendedOrder", Integer.class);
                    schema.get("AuthorTagCategory").addField("trendingOrder", Integer.class);
                    schema.get("AuthorTagCategory").addField("parentCategory", String.class);
                    oldVersion++;
                }
                if (oldVersion == SCHEMA_VERSION_TWO) {
                    schema.get("AuthorTagCategory").addField("liveOrder", Integer.class);
                    schema.get("AuthorTagCategory").addField("appUrl", String.class);
                    oldVersion++;
                }
                if (oldVersion == SCHEMA_VERSION_THREE) {
                    schema.get("AuthorTagCategory").addField("lastPublishedAt", Long.class);
                    oldVersion++;
                }
                if (oldVersion == SCHEMA_VERSION_FOUR) {
                    // These tables must match the model classes field for field, including boxed
                    // versus primitive types, or Realm rejects the schema at open time.
                    schema.create("BeamArticleSession")
                            .addField(BeamArticleSession.Fields.id, String.class)
                            .addPrimaryKey(BeamArticleSession.Fields.id)
                            .addField(BeamArticleSession.Fields.appSessionId, String.class)
                            .addField(BeamArticleSession.Fields.postId, String.class)
                            .addField(BeamArticleSession.Fields.timeSpent, int.class)
                            .addField(BeamArticleSession.Fields.articleRatio, Float.class)
                            .addField(BeamArticleSession.Fields.pageRatio, Float.class)
                            .addField(BeamArticleSession.Fields.openedFromNotification, boolean.class)
                            .addField(BeamArticleSession.Fields.referer, String.class)
                            .addField(BeamArticleSession.Fields.url, String.class)
                            .addField(BeamArticleSession.Fields.userId, String.class)
                            .addField(BeamArticleSession.Fields.ip, String.class)
                            .addField(BeamArticleSession.Fields.subscriber, boolean.class)
                            .addField(BeamArticleSession.Fields.commaSeparatedSubscriptionIds, String.class)
                            .addField(BeamArticleSession.Fields.numberOfUsages, int.class)
                            .addField(BeamArticleSession.Fields.syncTimeSpent, boolean.class)
                            .addField(BeamArticleSession.Fields.createdAt, Long.class)
                            .addField(BeamArticleSession.Fields.audioListenedLength, Double.class)
                            .addField(BeamArticleSession.Fields.audioId, String.class);

                    schema.create("BeamSync")
                            .addField("id", String.class)
                            .addPrimaryKey("id")
                            .addField("json", String.class)
                            .addField("syncState", int.class)
                            .addField("createdAt", Long.class);

                    schema.create("Audio")
                            .addField("id", String.class)
                            .addPrimaryKey("id")
                            .addField("url", String.class)
                            .addField("size", Integer.class)
                            .addField("duration", Integer.class)
                            .addField("lock", Integer.class)
                            .addField("name", String.class)
                            .addField("voice", String.class)
                            .addField("settingsJson", String.class);
                    // The Audio table is created first because the new list field on Post needs
                    // its schema.
                    schema.get("Post")
                            .addRealmListField("audioFiles", schema.get("Audio"));

                    oldVersion++;
                }
                if (oldVersion == SCHEMA_VERSION_FIVE) {
                    RealmObjectSchema beamArticleSessionSchema = schema.get("BeamArticleSession");
                    // The field is added only when missing, so running this step on a table that
                    // already has it does not fail.
                    if (!beamArticleSessionSchema.hasField("beamListingSessionId")) {
                        beamArticleSessionSchema
                                .addField("beamListingSessionId", String.class);
                    }

                    oldVersion++;
                }
                // Final step, so it does not need to raise oldVersion; a new step after it would
                // have to increment it first.
                if (oldVersion == SCHEMA_VERSION_SIX) {
                    schema.create("BeamListingSession")
                            .addField(BeamListingSession.Fields.id, String.class)
                            .addPrimaryKey(BeamListingSession.Fields.id)
                            .addField(BeamListingSession.Fields.listingUrl, String.class)
                            .addField(BeamListingSession.Fields.referer, String.class)
                            .addField(BeamListingSession.Fields.lastSessionId, String.class)
                            .addField(BeamListingSession.Fields.timeSpent, Integer.class);

                    schema.get("Post")
                            .addField("imageShareJson", String.class);
                }
            }
        };

        // Realm.init must run before the configuration is built or any instance is opened.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("mpm.realm")
                .schemaVersion(SCHEMA_VERSION_SEVEN)
                .migration(migration)
                .build());
    }

    /**
     * Creates a receiver that reacts only to transitions between connected and disconnected, not
     * to every connectivity broadcast.
     */
    private void setupNetworkChangeReceiver() {
        mNetworkChangeReceiver = new BroadcastReceiver() {

            // Seeded with the connection state at creation time, so the first broadcast that
            // repeats that state triggers nothing.
            private Boolean lastStateWasConnected = NetworkingUtils.isConnected(BaseApplication.this);

            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();

                // Any other action is ignored; only CONNECTIVITY_ACTION broadcasts are handled.
                if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo activeNetInfo = ((ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();

                    // A network that is still connecting counts as connected.
                    boolean isConnected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();

                    if (isConnected) {
                        if (!lastStateWasConnected || lastStateWasConnected == null) {
                            // The context passed to onReceive is the one the receiver was
                            // registered on, so the activity callbacks fire only when an activity
                            // registered it.
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).onNetworkConnected(true);
                            }

                            // Setup data is reloaded on reconnect only when the registering
                            // context is MainActivity.
                            if (context instanceof MainActivity) {
                                SetupService.loadIfNeeded(BaseApplication.this);
                            }
                            lastStateWasConnected = true;
                        }
                    } else {
                        // Mirrors the connected branch: the activity is told once about the loss,
                        // and the flag prevents repeats until the network returns.
                        if (lastStateWasConnected || lastStateWasConnected == null) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).onNetworkConnected(false);
                            }
                            lastStateWasConnected = false;
                        }
                    }
                }
            }
        };
    }

    /**
     * Copies the system configuration, sets its locale to the first available locale whose
     * language code is sk and applies it to the system Resources; nothing changes when no such
     * locale is available.
     */
    private void setSlovalLocale() {

        Configuration conf;

        conf = new Configuration(Resources.getSystem().getConfiguration());

        // Every available locale with language sk is applied in turn, so the last one matched in
        // the list is the one left in place.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getLanguage().equals("sk")) {
                conf.locale = locale;
                Resources.getSystem().updateConfiguration(conf, null);
            }
        }
    }

    /**
     * Initializes the Twitter kit with keys from string resources, OneSignal push with its app id
     * and an opener for tapped notifications, and the Facebook SDK with app-event activation.
     */
    private void setupLibraries() {
        TwitterConfig twitterConfig = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.ERROR))
                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.twitter_key_sk), getString(R.string.twitter_secret_sk)))
                .debug(true)
                .build();
        Twitter.initialize(twitterConfig);

        // OneSignal needs initWithContext before setAppId, and the opened handler is attached
        // right away so notifications tapped during launch are handled.
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getResources().getString(R.string.onesignal_app_id));
        OneSignal.setNotificationOpenedHandler(new OneSignalNotificationOpener(this));


        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    private void updateAppStartCounter() {
        if (!getSharedPrefsData().getNotificationsData().hasCategories()) {
            getSharedPrefsData().addNewAppStartWithDisabledNotificationsToCounter();
        } else {
            getSharedPrefsData().clearNewAppStartWithDisabledNotificationsCounter();
        }
    }

    /**
     * One-time step for upgrades from before version 53: reads the old automatic-night-mode flag
     * straight from the SharedPreferences file and, if it was false, stores automatic mode as true
     * on systems with dark mode and false elsewhere.
     */
    private void updateAutomaticDarkModeFromPreviousVersionIfNeeded() {
        Integer previousVersionCode = getSharedPrefsData().getPreviousVersionCode();
        if (previousVersionCode != null && previousVersionCode < VERSION_CODE_DARK_MODE) {
            String AUTOMATIC_DARK_THEME_KEY = "SharedPreferences_NightModeAutomatic";
            // Read from the preference file directly by key, and a missing key is treated as
            // false.
            boolean shouldActivate = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
                    .getBoolean(AUTOMATIC_DARK_THEME_KEY, false);

            if (isSystemWithDarkMode()) {
                // When the old flag was already true nothing is written here.
                if (!shouldActivate) {
                    getSharedPrefsData().saveNightModeAutomatic(true);
                }
            } else {
                if (!shouldActivate) {
                    getSharedPrefsData().saveNightModeAutomatic(false);
                }
            }
        }
    }

    /**
     * For upgrades from before version 69, resets the logged user's bookmark-load timestamp to
     * null, so bookmarks are loaded again from scratch.
     */
    private void updateFromBeforeRealmVersion() {
        Integer previousVersionCode = getSharedPrefsData().getPreviousVersionCode();
        if (previousVersionCode != null && previousVersionCode < VERSION_CODE_REALM) {
            if (getInstance().isUserLoggedIn()) {
                getInstance().getAppData().getLoggedUser().setLastBookmarksLoadTimestamp(null, BaseApplication.this);
            }
        }
    }

    /**
     * For upgrades from before version 2100, clears the logged user's first-topic-follow sync
     * marker, so that sync runs again.
     */
    private void updateBeforeTopicSyncVersion() {
        Integer previousVersionCode = getSharedPrefsData().getPreviousVersionCode();
        if (previousVersionCode != null && previousVersionCode < VERSION_CODE_TOPIC_SYNC) {
            if (getInstance().isUserLoggedIn()) {
                getInstance().getAppData().getLoggedUser().clearFirstTopicFollowSyncDone(BaseApplication.this);
            }
        }
    }

    private void updateBeforeAudio() {
    }

    /**
     * Removes every Asset that Asset.getAssetsToDelete returns, both its file in the app files
     * directory and its Realm row, in one transaction.
     */
    private void updateRealmData() {
        Realm realm = Realm.getDefaultInstance();

        final RealmResults<Asset> assets = Asset.getAssetsToDelete(realm);
        if (!assets.isEmpty()) {
            realm.beginTransaction();
            for (Asset asset : assets) {
                String assetFileName = asset.getFileName();
                // The file is deleted before the row, since the row holds the only copy of the
                // file name; the boolean result of delete is not checked.
                new File(getFilesDir().getAbsolutePath() + "/" + assetFileName).delete();
                asset.deleteFromRealm();
            }
            realm.commitTransaction();
        }
        // The instance is closed here only on the normal path; an exception in the loop leaves the
        // transaction open and skips this close.
        realm.close();
    }

    /**
     * Returns cacheDir/post_images, creating only that last directory if it is missing; the mkdir
     * result is not checked.
     */
    public File getImagesFolder() {
        String cacheDir = getCacheDir().getAbsolutePath();
        File image = new File(cacheDir + "/post_images");
        if (!image.exists()) {
            image.mkdir();
        }
        return image;
    }

    /**
     * Screen width minus default_padding on both sides, e.g. 1080 px wide with 16 px padding gives
     * 1080 - 32 = 1048 px; Resources.getSystem reports the whole display width.
     */
    public int getFullWidthImageSize() {

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int fullSizeMargins = 2 * getResources().getDimensionPixelSize(R.dimen.default_padding);

        return screenWidth - fullSizeMargins;
    }

    public SubscriptionsData getSubscriptionsData() {
        return getSharedPrefsData().getSubscriptionsData();
    }

    public boolean isRunningOnTablet() {
        return getAppData().mIsRunningOnTablet;
    }

    /**
     * Asks OneSignal for push permission and, if it is declined, shows a dialog whose positive
     * button opens this app's notification settings.
     */
    public void showNotificationPermissionDialog(final Context context) {
        OneSignal.promptForPushNotifications(false, new OneSignal.PromptForPushNotificationPermissionResponseHandler() {
            @Override
            public void response(boolean accepted) {
                if (!accepted) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.notification_permission_disabled_title)
                            .titleColor(context.getResources().getColor(android.R.color.black))
                            .contentColor(context.getResources().getColor(R.color.color_black_60_opacity))
                            .content(R.string.notification_permission_disabled_message)
                            .cancelable(true)
                            .positiveText(R.string.notification_permission_disabled_button_positive)
                            .negativeText(R.string.notification_permission_disabled_button_negative)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    // Opens the system notification settings by action string,
                                    // passing this package name in the extra that screen reads.
                                    Intent settings_intent = new Intent();
                                    settings_intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    settings_intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());

                                    context.startActivity(settings_intent);
                                }
                            })
                            .build()
                            .show();


                }
            }
        });
    }

    /**
     * A random UUID identifies the session, and the last-use time starts at now.
     */
    public void createBeamSession() {
        mBeamSessionId = UUID.randomUUID().toString();
        mBeamSessionLastDate = new Date();
    }

    public void updateBeamSessionLastUseDate() {
        mBeamSessionLastDate = new Date();
    }

    /**
     * Keeps the session while it was last used less than 15 minutes ago; otherwise closes stored
     * sessions and starts a new id. E.g. last use 20 minutes ago gives diff 1,200,000 ms, 20
     * minutes, so a new session begins.
     */
    public void updateBeamSessionIfNeeded() {
        final long diff = new Date().getTime() - mBeamSessionLastDate.getTime();
        final int minutes = Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(diff)).intValue();
        // A negative value, which happens when the clock moved backwards, also ends the session.
        if (minutes >= 0 && minutes < 15) {
            // cont use session
        } else {
            // close session and send info
            createBeamEventOfUnSyncedSessions(false);
            createBeamSession();
        }
    }

    /**
     * Closes stored Beam article sessions and finishes listing sessions, then triggers a sync;
     * with the flag true (at startup) every session closes and audio sessions first get an
     * interrupted event.
     */
    private void createBeamEventOfUnSyncedSessions(boolean ignoreCheckForPlayingSessions) {

        FirebaseCrashlytics.getInstance().log("createBeamEventOfUnSyncedSessions closeAudioSession: " + ignoreCheckForPlayingSessions);

        Realm realm = Realm.getDefaultInstance();
        try {
            final RealmResults<BeamArticleSession> sessions = BeamArticleSession.getAllSessions(realm);
            for (BeamArticleSession beamArticleSession : sessions) {

                boolean canBeMarkedAsClosed = true;

                // During a running process the session the AudioManager currently tracks stays
                // open while audio plays; if playback has stopped, its id is cleared and the
                // session is closed.
                if (!ignoreCheckForPlayingSessions) {
                    if (Objects.equals(beamArticleSession.getId(), BaseApplication.getInstance().getAudioManager().getBeamSessionId())) {
                        if (BaseApplication.getInstance().getAudioManager().isPlayingAudio()) {
                            canBeMarkedAsClosed = false;
                        } else {
                            getAudioManager().clearBeamSessionId();
                        }
                    }
                } else {
                    if (beamArticleSession.isAudioSession()) {
                        BeamAudioJson.createInterruptedEvent(beamArticleSession.getId());
                    }
                }

                // Each article session gets its own short transaction, so one that fails does not
                // undo the ones already committed.
                realm.beginTransaction();
                if (canBeMarkedAsClosed) {
                    beamArticleSession.syncSession(false);
                }
                realm.commitTransaction();
            }

            // Listing sessions are finished after article sessions, and finishSession receives the
            // open Realm.
            final RealmResults<BeamListingSession> listingSessions =
                    BeamListingSession.getAllSessions(realm);
            for (BeamListingSession session : listingSessions) {
                session.finishSession(realm);
            }

        } catch (Exception e) {
            // The error is logged to Crashlytics and an open transaction is rolled back so the
            // Realm instance can be closed below.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        realm.close();

        // A sync is requested even when closing the sessions failed, so events already stored
        // still get sent.
        syncBeam();
    }

    public String getBeamSessionId() {
        return mBeamSessionId;
    }

    /**
     * Starts BeamSyncService only while a network is available and the tracker settings allow Beam
     * events; otherwise the events stay stored for a later call.
     */
    public void syncBeam() {
        if (NetworkingUtils.isConnected(this) && getInstance().getSharedPrefsData().getTracker().shouldSendBeamEvents()) {
            BeamSyncService.syncBeam(this);
        }
    }

    /**
     * Returns the ANDROID_ID value from secure settings.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

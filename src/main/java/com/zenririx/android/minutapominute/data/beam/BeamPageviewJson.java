/*
 * Turns article and listing views into Beam analytics events and queues them in Realm. Each
 * factory first checks a tracker flag from shared preferences. It then fills a new
 * BeamPageviewJson with an action plus user, system and an optional article, progress or timespent
 * part, serializes it with Gson and stores the string through BeamSync. Listing events read user
 * data from BaseApplication at call time, while article events copy it from the
 * BeamArticleSession. Only the listing timespent event opens and commits its own transaction; the
 * other events write into the caller's Realm.
 */
package com.zenririx.android.minutapominute.data.beam;

import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.BeamSync;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.utils.DateUtils;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.google.gson.Gson;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class BeamPageviewJson {

    /**
     * Set by the factories to "load", "timespent" or "progress". Gson writes each non-null field
     * under its Java name, so these names are the JSON keys, and parts left null (article for
     * listings, progress or timespent when unused) are omitted.
     */
    public String action;

    public BeamUser user;
    public BeamArticle article;
    public BeamSystem system;
    public BeamProgress progress;
    public BeamTimespent timespent;

    /**
     * Returns the random pageview id it used, or null when pageview tracking is off. No
     * transaction is opened here, so any the write needs must already be held by the caller.
     */
    public static String createListLoadEvent(Realm realm, BeamListingSession beamListingSession) {
        if (BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackPageViews()) {
            String remp_pageview_id = UUID.randomUUID().toString();
            BeamPageviewJson json = new BeamPageviewJson();
            json.action = "load";
            json.setDataForListing(remp_pageview_id, beamListingSession.getListingUrl(), beamListingSession.getReferer());
            json.saveToRealmToSync(realm);
            return remp_pageview_id;
        }
        return null;
    }

    /**
     * Uses the listing's last session id; unload is sent as true when the listing is being left.
     * It opens, commits and closes its own default Realm, so it cannot run inside another write
     * transaction on the same thread.
     */
    public static void createListProgressEvent(BeamListingSession beamListingSession, boolean unload) {
        if (BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackTimeSpent()) {
            BeamPageviewJson json = new BeamPageviewJson();
            json.action = "timespent";
            json.setDataForListing(beamListingSession.getLastSessionId(), beamListingSession.getListingUrl(), beamListingSession.getReferer());
            json.timespent = BeamTimespent.create(beamListingSession.getTimeSpent(), unload);
            final Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            json.saveToRealmToSync(realm);
            realm.commitTransaction();
            realm.close();
        }
    }


    /**
     * Run when an article session starts: queues a load event and, if the session syncs time
     * spent, an interim timespent event. A session without a post queues nothing, since
     * BeamArticle needs the post.
     */
    public static void createObjectWhenSessionCreated(BeamArticleSession beamArticleSession) {
        if (!BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackBeamEvents()) {
            return;
        }
        if (beamArticleSession.getPost() == null) {
            return;
        }
        createLoadEvent(beamArticleSession);

        //create timespent event
        if (beamArticleSession.syncTimeSpent) {
            createTimeSpentEvent(beamArticleSession, false);
        }
    }

    /**
     * Run when the session ends: queues the final timespent event (unload true) and then the
     * progress event, but only when the session syncs time spent, and each is still gated by its
     * own tracker flag.
     */
    public static void createObjectsToSyncAfterSessionFinish(BeamArticleSession beamArticleSession) {
        if (!BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackBeamEvents()) {
            return;
        }
        if (beamArticleSession.getPost() == null) {
            return;
        }
        if (beamArticleSession.syncTimeSpent) {
            createTimeSpentEvent(beamArticleSession, true);
            createProgressEvent(beamArticleSession);
        }
    }

    private static void createLoadEvent(BeamArticleSession articleSession) {
        if (BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackPageViews()) {
            BeamPageviewJson json = new BeamPageviewJson();
            json.action = "load";
            json.setMainData(articleSession);
            json.saveToRealmToSync(articleSession.getRealm());
        }
    }

    public static void createTimeSpentEvent(BeamArticleSession articleSession, boolean isFinalTimeSpent) {
        if (BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackTimeSpent()) {
            int timeSpent = articleSession.getTimeSpent();
            BeamPageviewJson json = new BeamPageviewJson();
            json.action = "timespent";
            json.setMainData(articleSession);
            json.timespent = BeamTimespent.create(timeSpent, isFinalTimeSpent);
            json.saveToRealmToSync(articleSession.getRealm());
        }
    }

    /**
     * An article that was never scrolled sends no progress event at all.
     */
    private static void createProgressEvent(BeamArticleSession articleSession) {
        if (BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackProgress())
            if (articleSession.articleWasScrolled()) {
                float articleRatio = articleSession.getArticleRatio();
                float pageRatio = articleSession.getPageRatio();
                BeamPageviewJson json = new BeamPageviewJson();
                json.action = "progress";
                json.setMainData(articleSession);
                json.progress = BeamProgress.create(articleRatio, pageRatio);
                json.saveToRealmToSync(articleSession.getRealm());
            }
    }

    /**
     * Article is cleared so Gson leaves it out. The user id is set only for a logged-in user, as
     * the numeric id turned into a string.
     */
    private void setDataForListing(String pageviewId, String url, String referer) {
        String userId = null;
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            userId = "" + BaseApplication.getInstance().getLoggedUser().id;
        }
        String ip = NetworkingUtils.getIpAddress();
        boolean isSubscriber = BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();
        String subs = BaseApplication.getInstance().getSubscriptionsData().getCommaSeparatedListOfIds();
        List<String> subIds = new ArrayList<>();
        // A list such as "12,34" becomes ["12", "34"]; null or empty input keeps the empty list,
        // so subscription_ids is always an array.
        if (subs != null && !subs.isEmpty()) {
            subIds = Arrays.asList(subs.split(","));
        }
        String sessionId = BaseApplication.getInstance().getBeamSessionId();
        Date date = new Date();
        article = null;
        user = BeamUser.createForPageViewEvent(false, sessionId, pageviewId, referer, url, userId, ip, isSubscriber, subIds);
        system = BeamSystem.create(date);
    }

    /**
     * Identity, referrer and subscription state come from the session as it recorded them; only
     * the timestamp is taken now.
     */
    private void setMainData(BeamArticleSession articleSession) {
        //user data
        boolean openedFromNotification = articleSession.isOpenedFromNotification();
        String userId = articleSession.getUserId();
        String ip = articleSession.getIp();
        boolean isSubscriber = articleSession.isSubscriber();
        List<String> subIds = articleSession.getSubscriptionIds();
        String sessionId = articleSession.getAppSessionId();
        String pageViewId = articleSession.getId();
        String referer = articleSession.getReferer();
        String url = articleSession.getUrl();
        Date date = new Date();

        article = BeamArticle.create(articleSession.getPost());
        user = BeamUser.createForPageViewEvent(openedFromNotification, sessionId, pageViewId, referer, url, userId, ip, isSubscriber, subIds);
        system = BeamSystem.create(date);
    }

    /**
     * Serializes the whole event, nested parts included, and passes it with the current epoch
     * millis to BeamSync, which creates the row in the given Realm.
     */
    private void saveToRealmToSync(Realm realm) {
        String json = new Gson().toJson(this);
        long timeStamp = new Date().getTime();
        BeamSync.createSyncObject(realm, json, timeStamp);
    }


    public static class BeamUser {

        String id;
        String browser_id;
        String remp_session_id;
        String remp_pageview_id;
        Boolean subscriber;
        List<String> subscription_ids;
        String explicit_referer_medium;

        String referer;
        String url;
        String canonical_url;

        String user_agent;
        String ip_address;

        public static BeamUser createForPageViewEvent(boolean openedFromNotification, String sessionId, String pageViewId, String referer, String url, String userId, String ip, boolean isSubscriber, List<String> subIds) {
            BeamUser user = new BeamUser();
            user.browser_id = BaseApplication.getInstance().getAndroidId();
            // The referer medium is sent only for notification openings; otherwise the field stays
            // null and is omitted.
            if (openedFromNotification) {
                user.explicit_referer_medium = "not";
            }
            user.id = userId;
            user.subscriber = isSubscriber;
            user.subscription_ids = subIds;
            user.user_agent = "mpm_app_android_2.2.5";
            user.ip_address = ip;
            user.remp_pageview_id = pageViewId;
            user.remp_session_id = sessionId;
            user.referer = referer;
            user.url = url;
            user.canonical_url = url;
            return user;
        }

        /**
         * Audio events carry only the logged-in user id, device id and pageview id; subscription,
         * referrer and network fields stay out.
         */
        public static BeamUser createForAudioEvent(String pageViewId) {
            BeamUser user = new BeamUser();
            if (BaseApplication.getInstance().isUserLoggedIn()) {
                user.id = "" + BaseApplication.getInstance().getLoggedUser().id;
            }
            user.browser_id = BaseApplication.getInstance().getAndroidId();
            user.remp_pageview_id = pageViewId;
            return user;
        }
    }

    public static class BeamArticle {

        /**
         * The first author's name becomes author_id, and category is filled only when the post has
         * one. Tags keep only non-empty slugs, so a post without usable tags yields an empty list.
         */
        public static BeamArticle create(Post post) {
            BeamArticle article = new BeamArticle();
            article.id = post.getId();
            if (!post.getAllAuthors().isEmpty()) {
                article.author_id = post.getAllAuthors().get(0).getName();
            }
            if (post.getCategory() != null) {
                article.category = post.getCategory().getSlug();
            }
            article.tags = new ArrayList<>();
            for (AuthorTagCategory tag : post.getTags()) {
                if (!TextUtils.isEmpty(tag.getSlug())) {
                    article.tags.add(tag.getSlug());
                }
            }
            article.locked = false;
            return article;
        }

        String id;
        String author_id;
        String category;
        List<String> tags;
        boolean locked;
    }

    public static class BeamSystem {
        public String property_token;
        public String time;

        /**
         * The pattern has no zone field, so the formatter is forced to GMT and a literal Z is
         * appended to mark UTC. A new formatter is built per call because SimpleDateFormat is not
         * thread-safe.
         */
        public static BeamSystem create(Date date) {
            BeamSystem system = new BeamSystem();
            system.property_token = "YOUR_BEAM_PROPERTY_TOKEN";
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", DateUtils.getLocale());
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            system.time = formatter.format(date) + "Z";
            return system;
        }
    }

    public static class BeamProgress {
        public boolean unload = true;
        public float article_ratio;
        public float page_ratio;

        public static BeamProgress create(float article_ratio, float page_ratio) {
            BeamProgress progress = new BeamProgress();
            progress.article_ratio = article_ratio;
            progress.page_ratio = page_ratio;
            return progress;
        }
    }

    public static class BeamTimespent {
        public int seconds;
        public Boolean unload;

        /**
         * Unload is a boxed Boolean so the interim case can be null and vanish from the JSON,
         * while the final case sends true.
         */
        public static BeamTimespent create(int seconds, boolean isFinalTimeSpent) {
            BeamTimespent timespent = new BeamTimespent();
            timespent.seconds = seconds;
            if (isFinalTimeSpent) {
                timespent.unload = true;
            } else {
                timespent.unload = null;
            }
            return timespent;
        }
    }
}

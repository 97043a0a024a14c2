/*
 * Keeps one article visit or audio listen as a Realm record and turns it into Beam analytics
 * events. createSession records the user, subscription state, IP and URL in one write transaction.
 * For page sessions it queues a creation event there too, then calls syncBeam. While the page is
 * open, each updateBeamData call clamps the scroll ratios, adds one to timeSpent and queues a
 * time-spent event on every 30th call. numberOfUsages counts holders of the session, and
 * syncSessionIfFinished turns the session into sync objects and deletes it once that count drops
 * to zero. Most setters open their own write transaction, so they must not be called while the
 * same Realm is already in one.
 */
package com.zenririx.android.minutapominute.models;

import android.net.Uri;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.audio.PlaybackSpeed;
import com.zenririx.android.minutapominute.data.beam.BeamPageviewJson;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * During this session we capture beam events.
 * Visitor either opens article from beam listing or from notification.
 * Session can be also relevant for ux tracking when visitor listens to an audio of article.
 * */
public class BeamArticleSession extends RealmObject {

    /**
     * Every 30th timeSpent step in updateBeamData queues a time-spent event.
     */
    private static final int TIME_SPENT_EVENT_AUTO_LOG_IN_SECONDS = 30;

    /**
     * A random UUID string that createSession assigns.
     */
    @PrimaryKey
    public String id;

    /**
     * Id of the listing session this article was opened from, as passed to createSession.
     */
    public String beamListingSessionId;
    public String appSessionId;// equals to BaseApplication.getBeamSessionId()

    String postId;
    String userId;// null for non logged users
    String referer; // url from beam listing or notification
    String url; // url to the article
    String ip;//ip address of user
    boolean subscriber; // at the time of opening post
    String commaSeparatedSubscriptionIds; // at the time of opening post
    boolean openedFromNotification;

    // ratio 0.0 = article not visible on screen, 1.0 = article fully visible
    Float pageRatio;

    // ration 1.0 = reading from start to finish
    Float articleRatio;

    /**
     * Goes up by one on each updateBeamData call.
     */
    int timeSpent; // increased every second

    /**
     * createSession sets this to 1. syncSessionIfFinished treats a value of 0 or less as the
     * session being finished.
     */
    int numberOfUsages; // relevant during msession

    /**
     * Milliseconds since the epoch, taken from new Date() in createSession.
     */
    public Long createdAt; // timestamp (for sorting)

    // for audio only
    String audioId;
    /**
     * Null marks a page session and non-null an audio session, as isAudioSession shows. It holds
     * seconds adjusted by playback speed.
     */
    public Double audioListenedLength; // duration in seconds
    
    /**
     * Switching this from false to true in setSyncTimeSpent queues a time-spent event right away.
     */
    public boolean syncTimeSpent; // should be true when session was not audio

    /**
     * createSession overwrites both defaults.
     */
    public BeamArticleSession() {
        timeSpent = 0;
        openedFromNotification = true;
    }

    public String getId() {
        return id;
    }

    public String getAppSessionId() {
        return appSessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getIp() {
        return ip;
    }

    public boolean isSubscriber() {
        return subscriber;
    }

    /**
     * For example, "12,34" gives ["12", "34"]. Null or empty gives a new empty list, and otherwise
     * the list from Arrays.asList has a fixed size.
     */
    public List<String> getSubscriptionIds() {
        if (commaSeparatedSubscriptionIds == null || commaSeparatedSubscriptionIds.isEmpty()) {
            return new ArrayList<>();
        }

        return Arrays.asList(commaSeparatedSubscriptionIds.split(","));
    }

    public String getPostId() {
        return postId;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        // Opens its own transaction, so calling it inside an open write transaction on this Realm
        // makes beginTransaction throw.
        getRealm().beginTransaction();
        this.audioId = audioId;
        getRealm().commitTransaction();
    }

    public Post getPost() {
        return Post.find(getRealm(), postId);
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public Float getArticleRatio() {
        return articleRatio;
    }

    public Float getPageRatio() {
        return pageRatio;
    }

    /**
     *  true if article was at least visible on screen just one time before session destroys
     * */
    public boolean articleWasScrolled() {
        // updateBeamData stores null values as well, so this reflects the latest call only and not
        // any earlier one.
        return (articleRatio != null) && (pageRatio != null);
    }

    public String getReferer() {
        return referer;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOpenedFromNotification() {
        return openedFromNotification;
    }

    public void setSyncTimeSpent(boolean enabled) {
        // Only a false to true change queues an event, so setting true twice sends just one.
        boolean becomingTrue = (!syncTimeSpent) && enabled;
        getRealm().beginTransaction();
        syncTimeSpent = enabled;
        getRealm().commitTransaction();
        if (becomingTrue) {

            // nastal change na time spent event !!!
            getRealm().beginTransaction();
            // Runs in a separate transaction after the flag is committed, so the event is built
            // with syncTimeSpent already true. syncBeam is called outside any transaction.
            BeamPageviewJson.createTimeSpentEvent(this, false);
            getRealm().commitTransaction();
            BaseApplication.getInstance().syncBeam();
        }
    }

    public void increaseNumberOfUsages() {
        getRealm().beginTransaction();
        this.numberOfUsages = this.numberOfUsages + 1;
        getRealm().commitTransaction();
    }

    public Double getAudioListenedLength() {
        return audioListenedLength;
    }

    /**
     * Gives later additions a 0.0 start. For a page session this also turns it into an audio
     * session.
     */
    public void setListenedAudioIfNull() {
        getRealm().beginTransaction();
        if (this.audioListenedLength == null) {
            this.audioListenedLength = 0.0;
        }
        getRealm().commitTransaction();
    }
    /**
     * isValid skips sessions that syncSession has already deleted. For example, 10 seconds at
     * speed 1.5 adds 15.0.
     */
    public void increaseListenedAudioLength(double secondsListened) {
        if (isValid()) {
            try {
                // Commits its own transaction first, so a later failure can leave the length at
                // 0.0.
                setListenedAudioIfNull();
                getRealm().beginTransaction();
                PlaybackSpeed playbackSpeed = BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed();
                this.audioListenedLength = this.audioListenedLength + (secondsListened * playbackSpeed.speed);
                getRealm().commitTransaction();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // Cancels any write that is still open, so the Realm is not left inside a
                // transaction after the failure.
                try {
                    if (getRealm().isInTransaction()) {
                        getRealm().cancelTransaction();
                    }
                } catch (Exception e2) {
                    FirebaseCrashlytics.getInstance().recordException(e2);
                }
            }
        }
    }

    public boolean isAudioSession() {
        return this.audioListenedLength != null;
    }


    /**
     * Writes a managed field without opening a transaction, so the caller must already hold a
     * write transaction on this Realm.
     */
    public void decreaseNumberOfUsages() {
        this.numberOfUsages = this.numberOfUsages - 1;
    }

    public int getNumberOfUsages() {
        return numberOfUsages;
    }

    /**
     * Called once per tick while the article is shown. Each call adds one to timeSpent and stores
     * both ratios, nulls included, in one transaction.
     */
    public void updateBeamData(Float scrolledToPage, Float scrolledToArticle) {


        try {
            getRealm().beginTransaction();

            int newTimeSpent = timeSpent + 1;
            this.timeSpent = newTimeSpent;

            // web js sends wrapper nullable values
            if (scrolledToPage != null) {
                // The page ratio snaps to 1 above 0.99 (for example 0.995 becomes 1.0). The
                // article ratio below is only capped above 1. Negative values of either become 0.
                if (scrolledToPage < 0) {
                    scrolledToPage = 0f;
                } else if (scrolledToPage > 0.99F) {
                    scrolledToPage = 1f;
                }
            }
            this.pageRatio = scrolledToPage;
            if (scrolledToArticle != null) {
                if (scrolledToArticle < 0) {
                    scrolledToArticle = 0f;
                } else if (scrolledToArticle > 1) {
                    scrolledToArticle = 1f;
                }
            }
            this.articleRatio = scrolledToArticle;
            getRealm().commitTransaction();
            // For example, calls 30 and 60 queue an event. The event gets its own transaction
            // after the ratio commit, and syncBeam runs outside it.
            if (newTimeSpent > 0 && newTimeSpent % TIME_SPENT_EVENT_AUTO_LOG_IN_SECONDS == 0) {
                getRealm().beginTransaction();
                BeamPageviewJson.createTimeSpentEvent(this, false);
                getRealm().commitTransaction();
                BaseApplication.getInstance().syncBeam();
            }
        } catch (Exception e) {
            // The failure is reported to Crashlytics and any open write is cancelled, so that
            // tick's changes are dropped.
            FirebaseCrashlytics.getInstance().recordException(e);
            try {
                if (getRealm().isInTransaction()) {
                    getRealm().cancelTransaction();
                }
            } catch (Exception e2) {
                FirebaseCrashlytics.getInstance().recordException(e2);
            }
        }

    }

    public void syncSessionIfFinished() {
        if (getNumberOfUsages() <= 0) {
            // Also reached when the count has gone below zero.
            syncSession(true);
        }
    }

    public void syncSession(boolean finishWithBeamSync) {
        // Reads this session's fields to build the sync objects, so it must run before
        // deleteFromRealm makes the object invalid.
        BeamPageviewJson.createObjectsToSyncAfterSessionFinish(this);

        // Deleting needs a write transaction, and none is opened here, so callers of this method
        // and of syncSessionIfFinished must already be in one.
        deleteFromRealm();
        if (finishWithBeamSync) {
            BaseApplication.getInstance().syncBeam();
        }
    }

    /**
     * @param listingSessionId  listingSession.getId() certain listing session or index or personal session
     */
    public static BeamArticleSession createSession(
            Realm realm,
            String listingSessionId,
            String postId,
            String audioId,
            boolean fromNotification,
            boolean byCardSwipe, // swiping left / right in card feed
            String refererUrl,
            boolean audioSession
    ) {

        // The session and its creation event are committed together in this single transaction.
        realm.beginTransaction();

        // The result is dereferenced below, so postId must match a stored Post.
        Post post = Post.find(realm, postId);

        BeamArticleSession session = realm.createObject(BeamArticleSession.class, UUID.randomUUID().toString());

        session.beamListingSessionId = listingSessionId;
        session.postId = post.getId();
        session.audioId = audioId;
        session.openedFromNotification = fromNotification;
        session.appSessionId = BaseApplication.getInstance().getBeamSessionId();

        if (BaseApplication.getInstance().isUserLoggedIn()) {
            // Turns the numeric user id into a string. Anonymous users keep a null userId.
            session.userId = "" + BaseApplication.getInstance().getLoggedUser().id;
        }
        session.subscriber = BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();
        session.commaSeparatedSubscriptionIds = BaseApplication.getInstance().getSubscriptionsData().getCommaSeparatedListOfIds();
        session.ip = NetworkingUtils.getIpAddress();
        session.url = post.getUrl();
        // A card swipe adds a query parameter, for example ".../a" becomes
        // ".../a?openAction=swipe".
        session.url = byCardSwipe ? Uri.parse(session.url)
                .buildUpon()
                .appendQueryParameter("openAction", "swipe")
                .toString() : session.url;
        session.referer = refererUrl;
        session.createdAt = (new Date()).getTime();
        session.numberOfUsages = 1;
        session.syncTimeSpent = !audioSession;

        // Whether this field is null fixes the session type that isAudioSession reports from now
        // on.
        if (audioSession) {
            session.audioListenedLength = 0.0;
        } else {
            session.audioListenedLength = null;
        }

        // Audio sessions get no creation event, and syncTimeSpent starts false for them.
        if (!audioSession) {
            BeamPageviewJson.createObjectWhenSessionCreated(session);
        }
        realm.commitTransaction();
        // Runs after the commit, so the new session and its queued event are already stored when
        // sync starts.
        BaseApplication.getInstance().syncBeam();
        return session;
    }

    /**
     * Returns null for a null id. Otherwise returns the first session with that id, or null if
     * there is none.
     */
    public static BeamArticleSession find(Realm realm, String id) {
        if (id == null) {
            return null;
        }
        return realm
                .where(BeamArticleSession.class)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * Returns every stored session, unfiltered and unsorted.
     */
    public static RealmResults<BeamArticleSession> getAllSessions(Realm realm) {
        return realm
                .where(BeamArticleSession.class)
                .findAll();
    }

    /**
     * Field names, as the schema migration in BaseApplication uses them.
     */
    public interface Fields {
        String id = "id";
        String appSessionId = "appSessionId";
        String postId = "postId";
        String timeSpent = "timeSpent";
        String articleRatio = "articleRatio";
        String pageRatio = "pageRatio";
        String openedFromNotification = "openedFromNotification";
        String referer = "referer";
        String url = "url";
        String userId = "userId";
        String ip = "ip";
        String subscriber = "subscriber";
        String commaSeparatedSubscriptionIds = "commaSeparatedSubscriptionIds";
        String numberOfUsages = "numberOfUsages";
        String syncTimeSpent = "syncTimeSpent";
        String createdAt = "createdAt";
        String audioListenedLength = "audioListenedLength";
        String audioId = "audioId";
    }
}

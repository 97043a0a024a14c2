/*
 * Builds audio tracking events, serializes each with Gson and stores it in Realm as a BeamSync
 * object for later sending. Article events use the "audio" category and need a BeamArticleSession,
 * found by id or created through the audio manager, and carry fields and tags about the post and
 * its audio. Timeline events use "audio_feed" and carry play counts from the audio manager. Each
 * event gets a random remp_event_id plus user and system parts from BeamPageviewJson, and is
 * written only when the tracker's shouldTrackAudio allows; most public methods then call syncBeam.
 * The playing timeline's isPlayingBeamTimelineEventLogged flag, set on playing and cleared on
 * paused, limits the timeline playing event to once per stretch of play.
 */
package com.zenririx.android.minutapominute.data.beam;

import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.audio.AudioManager;
import com.zenririx.android.minutapominute.models.Audio;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.BeamSync;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BeamAudioJson {

    // static events
    public static final String CATEGORY_AUDIO = "audio";

    public static final String ACTION_PLAYING = "playing";
    public static final String ACTION_PAUSED = "paused";
    public static final String ACTION_SEEKED = "seeked";
    public static final String ACTION_ENDED = "ended";
    public static final String ACTION_LOCKED = "locked";
    public static final String ACTION_INTERRUPTED = "interrupted";

    // timeline events
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PREVIOUS = "previous";
    public static final String ACTION_LOGIN_REQUIRED = "playback_login_required";
    public static final String CATEGORY_AUDIO_FEED = "audio_feed";

    /**
     * Gson serializes these package-private fields under their own names, so renaming one changes
     * a key in the stored JSON.
     */
    String category;
    String action;
    String remp_event_id;
    BeamFields fields;
    BeamPageviewJson.BeamSystem system;
    BeamPageviewJson.BeamUser user;
    BeamTags tags;


    /**
     * syncBeam runs even when createEvent wrote nothing, for example with tracking off or no
     * session available.
     */
    public static void createSeekedEvent() {
        createEvent(ACTION_SEEKED, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
        BaseApplication.getInstance().syncBeam();
    }

    public static void createPausedEvent() {
        createEvent(ACTION_PAUSED, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
        BaseApplication.getInstance().syncBeam();
    }

    /**
     * The article playing event is always attempted; the timeline playing event follows only when
     * a timeline is playing and its flag is still unset.
     */
    public static void createPlayingEvent() {
        createEvent(ACTION_PLAYING, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
        BaseApplication.getInstance().syncBeam();

        // timeline events
        AudioManager.PlayingTimeline playingTimeline = BaseApplication.getInstance().getAudioManager().getPlayingTimeline();
        if (playingTimeline != null) {
            if (!playingTimeline.isPlayingBeamTimelineEventLogged) { // log the timeline playing event only once until paused
                createPlayingTimelineEvent();
            }
            // Only createPausedTimelineEvent clears this flag, so repeated playing calls between
            // pauses log the timeline event just once.
            playingTimeline.isPlayingBeamTimelineEventLogged = true;
        }
    }

    public static void createEndedEvent() {
        createEvent(ACTION_ENDED, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
        BaseApplication.getInstance().syncBeam();
    }

    public static void createLockedEvent() {
        createEvent(ACTION_LOCKED, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
        BaseApplication.getInstance().syncBeam();
    }

    /**
     * Uses the session id given by the caller and, unlike the other article events, does not call
     * syncBeam.
     */
    public static void createInterruptedEvent(String beamSessionId) {
        createEvent(ACTION_INTERRUPTED, beamSessionId);
    }

    /* TIMELINE */
    public static void createPlayingTimelineEvent() {
        createTimelineEvent(ACTION_PLAYING, BaseApplication.getInstance().getAudioManager().getBeamSessionId(), null, true);
        BaseApplication.getInstance().syncBeam();
    }

    public static void createPausedTimelineEvent() {
        createTimelineEvent(ACTION_PAUSED, BaseApplication.getInstance().getAudioManager().getBeamSessionId(), null, true);
        AudioManager.PlayingTimeline playingTimeline = BaseApplication.getInstance().getAudioManager().getPlayingTimeline();
        if (playingTimeline != null) {
            // Cleared after the pause event is written, so the next playing call logs the timeline
            // playing event again.
            playingTimeline.isPlayingBeamTimelineEventLogged = false;
        }
        BaseApplication.getInstance().syncBeam();
    }

    public static void createNextTimelineEvent() {
        createTimelineEvent(ACTION_NEXT, BaseApplication.getInstance().getAudioManager().getBeamSessionId(), null, true);
        BaseApplication.getInstance().syncBeam();
    }

    public static void createPreviousTimelineEvent() {
        createTimelineEvent(ACTION_PREVIOUS, BaseApplication.getInstance().getAudioManager().getBeamSessionId(), null, true);
        BaseApplication.getInstance().syncBeam();
    }

    public static void createLoginRequiredTimelineEvent(String beamSessionId) {
        // Without a listing session id nothing is written or synced.
        if (beamSessionId == null) {
            return;
        }
        // The argument is passed as the listing session id while the session id comes from the
        // audio manager, and fields stay null, which Gson leaves out of the JSON by default.
        createTimelineEvent(ACTION_LOGIN_REQUIRED, BaseApplication.getInstance().getAudioManager().getBeamSessionId(), beamSessionId, false);
        BaseApplication.getInstance().syncBeam();
    }

    // create beam event from logical event
    private static void createEvent(String action, String beamSessionId) {
        // Logged before any check, so even events that end up skipped leave a Crashlytics
        // breadcrumb.
        FirebaseCrashlytics.getInstance().log("createEvent action: " + action + " beamSessionId: " + beamSessionId + " playingPost " + BaseApplication.getInstance().getAudioManager().getPlayingPostId());

        Realm realm = Realm.getDefaultInstance();
        // The finally block closes this Realm instance on the early return as well.
        try {

        BeamArticleSession articleSession = getBeamArticleSession(realm, beamSessionId);
        if (articleSession == null) {
            // No session could be found or created, so no event is written.
            return;
        }

        if (BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackAudio()) {
            articleSession.setListenedAudioIfNull();

            Date now = new Date();
            BeamAudioJson audioJson = new BeamAudioJson();
            audioJson.category = CATEGORY_AUDIO;
            audioJson.action = action;
            audioJson.remp_event_id = UUID.randomUUID().toString();
            audioJson.fields = BeamFields.create(realm, articleSession.getPostId(), articleSession.getAudioId(), articleSession.getAudioListenedLength());
            audioJson.tags = BeamTags.create(realm, articleSession.getPostId(), articleSession.getAudioId());
            audioJson.user = BeamPageviewJson.BeamUser.createForAudioEvent(articleSession.beamListingSessionId);
            audioJson.system = BeamPageviewJson.BeamSystem.create(now);
            // The same instant is used both for the system part and for the stored sync time.
            audioJson.saveToRealmToSync(realm, now.getTime());
        }

        } finally {
            realm.close();
        }
    }

    /* TIMELINE */
    private static void createTimelineEvent(String action, String beamSessionId, String beamListingSessionId, boolean includeFields) {
        // With audio tracking off, no Realm instance is opened and nothing is written.
        if (BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackAudio()) {
            Realm realm = Realm.getDefaultInstance();

            // A listing session id given by the caller wins; otherwise it is taken from the
            // article session, which getBeamArticleSession may create here. If neither exists, the
            // user part is built without one.
            if (TextUtils.isEmpty(beamListingSessionId)) { // fall back to the listing session id of the article session
                BeamArticleSession articleSession = getBeamArticleSession(realm, beamSessionId);
                if (articleSession != null) {
                    beamListingSessionId = articleSession.beamListingSessionId;
                }
            }

            Date now = new Date();
            BeamAudioJson audioJson = new BeamAudioJson();
            audioJson.category = CATEGORY_AUDIO_FEED;
            audioJson.action = action;
            audioJson.remp_event_id = UUID.randomUUID().toString();
            if (includeFields) {
                audioJson.fields = BeamFields.createTimelineFields();
            } else {
                audioJson.fields = null;
            }
            // No post or audio here, so article_id is null.
            audioJson.tags = BeamTags.create(realm, null, null);
            audioJson.user = BeamPageviewJson.BeamUser.createForAudioEvent(beamListingSessionId);
            audioJson.system = BeamPageviewJson.BeamSystem.create(now);
            audioJson.saveToRealmToSync(realm, now.getTime());

            realm.close();
        }
    }


    /**
     * Looks up the session by the given id; if the id is null or no session matches, asks the
     * audio manager to create one and looks up its current id instead. Returns null if that lookup
     * also fails.
     */
    private static BeamArticleSession getBeamArticleSession(Realm realm, String beamSessionId) {
        BeamArticleSession articleSession = null;
        if (beamSessionId != null) {
            articleSession = BeamArticleSession.find(realm, beamSessionId);
        }
        if (articleSession == null) {
            BaseApplication.getInstance().getAudioManager().createBeamSession(realm); // create beam session if possible
            beamSessionId = BaseApplication.getInstance().getAudioManager().getBeamSessionId();
            FirebaseCrashlytics.getInstance().log("createEvent createBeamSessionIfPossible new beamSessionId" + beamSessionId);
            articleSession = BeamArticleSession.find(realm, beamSessionId);
        }
        return articleSession;
    }

    private void saveToRealmToSync(Realm realm, Long time) {
        realm.beginTransaction();
        // The whole object, nested parts included, is turned into JSON and stored together with
        // the given time inside one write transaction.
        BeamSync.createSyncObject(realm, new Gson().toJson(this), time);
        realm.commitTransaction();
    }

    /**
     * Durations and positions are converted from milliseconds to whole seconds; fields left null
     * are omitted from the JSON.
     */
    public static class BeamFields {

        Long track_locked_length;
        Long track_time;
        Boolean neural_audio;
        Integer listened_length;
        Integer listened_tracks;
        Long track_length;

        public static BeamFields create(Realm realm, String postId, String audioId, Double audioListenedLength) {
            BeamFields fields = new BeamFields();

            // The listened length is truncated, so 12.9 becomes 12.
            fields.listened_length = audioListenedLength.intValue();

            Post post = Post.find(realm, postId);
            Integer lockTimeLength = post.getAudioLockTime(audioId);
            if (lockTimeLength != null) {
                // toSeconds truncates, so a 90500 ms lock time is stored as 90.
                fields.track_locked_length = TimeUnit.MILLISECONDS.toSeconds(lockTimeLength.intValue());
            }

            // Checks for an existing player without creating one before reading its current
            // position.
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayerWithoutCreatingOne() != null) {
                fields.track_time = TimeUnit.MILLISECONDS.toSeconds(BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition());
            }
            // Stays null, and so absent from the JSON, rather than false when the audio is not
            // neural.
            fields.neural_audio = null;
            Audio audio = Audio.find(realm, audioId);
            if (audio != null && audio.isNeuralAudio()) {
                fields.neural_audio = true;
            }
            // The stored audio duration is preferred; the player's duration is used only when the
            // audio has none and a player already exists.
            if (audio != null && audio.getDurationInMilis() != null) {
                fields.track_length = TimeUnit.MILLISECONDS.toSeconds(audio.getDurationInMilis().intValue());
            } else if (BaseApplication.getInstance().getAudioManager().getMediaPlayerWithoutCreatingOne() != null) {
                fields.track_length = TimeUnit.MILLISECONDS.toSeconds(BaseApplication.getInstance().getAudioManager().getMediaPlayerWithoutCreatingOne().getDuration());
            }

            return fields;
        }

        public static BeamFields createTimelineFields() {
            BeamFields fields = new BeamFields();

            // Both counts are read from the audio manager's state at the moment the event is
            // built.
            fields.listened_tracks = BaseApplication.getInstance().getAudioManager().getNumberOfPlayedOriginalTimelineTracks();
            fields.listened_length = BaseApplication.getInstance().getAudioManager().mListenedLength.intValue();

            return fields;
        }
    }

    public static class BeamTags {
        String article_id;
        String audio_voice;

        public static BeamTags create(Realm realm, String postId, String audioId) {
            BeamTags item = new BeamTags();

            item.article_id = postId;

            // An explicit voice wins, then "native" for native audio, then "missing" for neural
            // audio without a voice; audio_voice stays null when no audio record is found or none
            // of these cases apply.
            Audio audio = Audio.find(realm, audioId);

            if (audio != null) {
                String voice = audio.getVoice();
                if (!TextUtils.isEmpty(voice)) {
                    item.audio_voice = voice;
                } else if (audio.isNativeAudio()) {
                    item.audio_voice = "native";
                } else if (audio.isNeuralAudio()) {
                    item.audio_voice = "missing";
                }
            }

            return item;
        }
    }
}

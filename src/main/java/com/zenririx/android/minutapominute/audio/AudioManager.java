/*
 * Holds the state of one audio playback session: the main MediaPlayer, a second player used once a
 * lock time is passed, the media session, the ids of the playing post and audio, and the queue of
 * post ids built from a PlayingTimeline. createNewPlayer resets everything through clearAudioData
 * and installs a new timeline and queue; addToQue appends later pages, and getNextAudioPostId and
 * getPreviousPostId walk that queue. Start, pause and seek emit events through BeamAudioJson and
 * restart a periodic timer that infers buffering from whether the playback position advances,
 * pushing the result to the media session through AudioSessionManager. Changing the playing post
 * closes out the previous BeamArticleSession.
 */
package com.zenririx.android.minutapominute.audio;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.data.beam.BeamAudioJson;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.NextAudioPageService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AudioManager {

    /**
     * Identifies the listing a queue was built from: a type, the category or tag id for CATEGORY
     * and TOPIC, the only-important flag for topics, and an optional title that overrides the
     * looked-up one.
     */
    public static class PlayingTimeline {
        public enum Type {
            TITULKA, IMPORTANT, CATEGORY, TOPIC
        }

        Type type;
        String objectId;
        String title;
        boolean isTopicOnlyImportantMode;

        /**
         * Not part of equals or hashCode, so two timelines can be equal while this flag differs.
         */
        public boolean isPlayingBeamTimelineEventLogged = false;

        /**
         * A non-empty explicit title wins; otherwise TITULKA and IMPORTANT use string resources,
         * while CATEGORY and TOPIC read the name from realm. A timeline with no type and no title
         * returns null.
         */
        public String getTitle(Context context, Realm realm) {
            if (!TextUtils.isEmpty(title)) {
                return title;
            } else if (type == Type.TITULKA) {
                return context.getString(R.string.category_all_messages);
            } else if (type == Type.IMPORTANT) {
                return context.getString(R.string.category_important);
            } else if (type == Type.CATEGORY) {
                return AuthorTagCategory.find(realm, objectId, "category").getName();
            } else if (type == Type.TOPIC) {
                return AuthorTagCategory.find(realm, objectId, "tag").getName();
            }
            return null;
        }

        public AuthorTagCategory getObject(Realm realm) {
            if (type == Type.CATEGORY) {
                return AuthorTagCategory.find(realm, objectId, "category");
            } else if (type == Type.TOPIC) {
                return AuthorTagCategory.find(realm, objectId, "tag");
            }
            return null;
        }

        /**
         * Excluded categories are joined with commas only when the sport-news preference is off,
         * else null is passed. Each type fills different startLoad slots: for example a topic
         * timeline created with onlyImportant true calls startLoad(context, session, offset,
         * topicId, null, excluded, true), while a category puts its id in the slot after that and
         * passes false.
         */
        public void loadNextAudioPage(Context context, String listingSessionId, String offset) {
            String excludedCategories = !BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive() ? TextUtils.join(",", BaseApplication.getInstance().getSharedPrefsData().getSetupData().getExcludablesCategories()) : null;
            if (type == Type.TITULKA) {
                NextAudioPageService.startLoad(context, listingSessionId, offset, null, null, excludedCategories, false);
            } else if (type == Type.IMPORTANT) {
                NextAudioPageService.startLoad(context, listingSessionId, offset, null, null, excludedCategories, true);
            } else if (type == Type.CATEGORY) {
                NextAudioPageService.startLoad(context, listingSessionId, offset, null, objectId, excludedCategories, false);
            } else if (type == Type.TOPIC) {
                NextAudioPageService.startLoad(context, listingSessionId, offset, objectId, null, excludedCategories, isTopicOnlyImportantMode);
            }
        }

        /**
         * Starts from the important-list intent, so a timeline without a type opens that screen.
         * For CATEGORY the id is parsed with Integer.parseInt, so a non-numeric id throws
         * NumberFormatException here.
         */
        public Intent getIntent(Context context) {
            Intent intent = MainActivity.getIntentForImportant(context);
            if (type == Type.TITULKA) {
                intent = MainActivity.getIntentForNewest(context);
            } else if (type == Type.IMPORTANT) {
                intent = MainActivity.getIntentForImportant(context);
            } else if (type == Type.CATEGORY) {
                intent = MainActivity.getIntentForCategory(context, Integer.parseInt(objectId), null, null);
            } else if (type == Type.TOPIC) {
                intent = MainActivity.getIntentForTopic(context, objectId, null, null, false);
            }
            return intent;
        }

        public static PlayingTimeline createForTitulka(String title) {
            PlayingTimeline playingTimeline = new PlayingTimeline();
            playingTimeline.type = Type.TITULKA;
            playingTimeline.title = title;
            return playingTimeline;
        }

        public static PlayingTimeline createForImportant(String title) {
            PlayingTimeline playingTimeline = new PlayingTimeline();
            playingTimeline.type = Type.IMPORTANT;
            playingTimeline.title = title;
            return playingTimeline;
        }

        public static PlayingTimeline createForCategory(String categoryId, String title) {
            PlayingTimeline playingTimeline = new PlayingTimeline();
            playingTimeline.type = Type.CATEGORY;
            playingTimeline.objectId = categoryId;
            playingTimeline.title = title;
            return playingTimeline;
        }

        /**
         * No title is set, so getTitle falls back to the tag name stored in realm.
         */
        public static PlayingTimeline createForTopic(String topicId, boolean onlyImportant) {
            PlayingTimeline playingTimeline = new PlayingTimeline();
            playingTimeline.type = Type.TOPIC;
            playingTimeline.objectId = topicId;
            playingTimeline.isTopicOnlyImportantMode = onlyImportant;
            return playingTimeline;
        }

        /**
         * Title is ignored, so createForCategory("5", "A") equals createForCategory("5", "B").
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PlayingTimeline that = (PlayingTimeline) o;
            return isTopicOnlyImportantMode == that.isTopicOnlyImportantMode &&
                    type == that.type &&
                    Objects.equals(objectId, that.objectId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, objectId, isTopicOnlyImportantMode);
        }
    }

    private final Context context;
    /**
     * Created lazily by getAudioQueHistory and dropped by clearAudioQueHistory, which stopPlayer
     * calls but clearAudioData does not.
     */
    private ArrayList<String> mAudioQueHistory;
    private String mPlayingAudioId;
    private String mPlayingPostId;
    private Timer mBufferingTimer;
    /**
     * Id of the BeamArticleSession tied to the playing post; it is synced before being replaced in
     * setPlayingPostId.
     */
    private String mBeamSessionId;
    private PlayingTimeline mPlayingTimeline;
    /**
     * Ordered post ids of the current listing; null until createNewPlayer or addToQue runs, and
     * again after clearAudioData.
     */
    private List<String> mFullQue;
    /**
     * Set again by every addToQue from the page just added; reset to true by clearAudioData.
     */
    private boolean mCanLoadNextAudioPage;
    private boolean mShowAnimToShowSmallPlayer = true;
    private String mListingSessionId;
    private MediaPlayer mAudioLockMediaPlayer;
    private MediaPlayer mMediaPlayer;
    /**
     * Reset to null whenever the playing post changes.
     */
    public Integer mLockTime;

    public boolean showAnimToShowSmallPlayer() {
        return mShowAnimToShowSmallPlayer;
    }

    public void setShowAnimToShowSmallPlayer(boolean showAnimToShowSmallPlayer) {
        mShowAnimToShowSmallPlayer = showAnimToShowSmallPlayer;
    }

    public MediaSessionCompat mMediaSession;

    /**
     * Raw stalled guess from the previous timer tick; mIsBuffering below is the value only updated
     * once two ticks agree.
     */
    public boolean mLastBuffering;
    public Integer mLastBufferingPosition;
    /**
     * Wall-clock milliseconds when the current stall began, or null when not stalled.
     */
    public Long bufferingStartTime;
    public boolean bufferingShowInAndroidAuto;
    public boolean mIsBuffering;
    public boolean mPlayingOfflineAudio;

    /**
     * Starts as ERROR and is reset to ERROR on every post change and clear; the buffering timer
     * does nothing unless this is PREPARED.
     */
    public State mIsPreparingAudio = State.ERROR;

    /**
     * Sum of reported lengths scaled by playback speed; reset to zero by clearAudioData.
     */
    public Double mListenedLength = 0d;

    /**
     * A set, so a track completed twice is counted once by
     * getNumberOfPlayedOriginalTimelineTracks.
     */
    Set<String> mListenedTrackIds = new HashSet<>();

    public AudioManager(Context context) {
        this.context = context;
    }

    public MediaPlayer getAudioLockMediaPlayer() {
        if (mAudioLockMediaPlayer == null) {
            mAudioLockMediaPlayer = new MediaPlayer();
        }
        return mAudioLockMediaPlayer;
    }

    public boolean isAudioLockMediaPlayerPlaying() {
        if (mAudioLockMediaPlayer != null) {
            return mAudioLockMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Stops, releases and drops the lock player so the next getAudioLockMediaPlayer call builds a
     * fresh one.
     */
    public void clearAudioLockMediaPlayer() {
        if (mAudioLockMediaPlayer != null) {
            mAudioLockMediaPlayer.stop();
            mAudioLockMediaPlayer.release();
            mAudioLockMediaPlayer = null;
        }
    }

    public MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    /**
     * For callers that must not create a player just to query it; may return null.
     */
    public MediaPlayer getMediaPlayerWithoutCreatingOne() {
        return mMediaPlayer;
    }

    /**
     * Goes through getMediaPlayer, so it creates a player if none exists yet.
     */
    public boolean isPlayingAudio() {
        return getPlayingPostId() != null && getMediaPlayer().isPlaying();
    }

    /**
     * True only while a timeline exists and the audio is either not PREPARED (preparing, or the
     * ERROR state set on every post change) or is playing while mIsBuffering is set. Reads the
     * application's shared AudioManager rather than this instance.
     */
    public boolean isLoadingOrBuffering() {
        return BaseApplication.getInstance().getAudioManager().getPlayingTimeline() != null && (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio != State.PREPARED || (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying() && BaseApplication.getInstance().getAudioManager().mIsBuffering));
    }

    /**
     * The playing state is read before start so a playing event is sent only on a real
     * paused-to-playing transition, unless forceEventBeam asks for one anyway.
     */
    public void startMediaPlayer(boolean forceEventBeam) {
        boolean isPlayingBefore = getMediaPlayer().isPlaying();
        getMediaPlayer().start();
        startBufferingTimer();
        if (forceEventBeam || !isPlayingBefore) {
            BeamAudioJson.createPlayingEvent();
        }
    }

    /**
     * The timer is stopped first so buffering detection does not run against a paused player.
     */
    public void pauseMediaPlayer(boolean withEventBeam, boolean withPausedTimelineEventBeam) {
        stopBufferingTimer();
        getMediaPlayer().pause();
        if (withEventBeam) {
            BeamAudioJson.createPausedEvent();
        }
        if (withPausedTimelineEventBeam) {
            BeamAudioJson.createPausedTimelineEvent();
        }
    }

    public MediaSessionCompat getMediaSession() {
        if (mMediaSession == null) {
            mMediaSession = new MediaSessionCompat(context, "SOME_TAG");
        }
        return mMediaSession;
    }

    public ArrayList<String> getAudioQueHistory() {
        if (mAudioQueHistory == null) {
            mAudioQueHistory = new ArrayList<>();
        }
        return mAudioQueHistory;
    }

    /**
     * Scales by the current playback speed: reporting 10 at speed 1.5 adds 15.
     */
    public void increaseListenedLength(double listenedLength) {
        PlaybackSpeed playbackSpeed = BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed();
        mListenedLength = mListenedLength + (listenedLength * playbackSpeed.speed);
    }

    public int getNumberOfPlayedOriginalTimelineTracks() {
        if (mListenedTrackIds == null) {
            return 0;
        }
        return mListenedTrackIds.size();
    }

    public void addCompletedAudio(String objectId) {
        if (mListenedTrackIds == null) {
            mListenedTrackIds = new HashSet<>();
        }
        mListenedTrackIds.add(objectId);
    }

    public void clearAudioQueHistory() {
        mAudioQueHistory = null;
    }

    public void setLockTime(Integer lockTime) {
        mLockTime = lockTime;
    }

    public Integer getLockTime() {
        return mLockTime;
    }

    public void setPlayingPostId(String playingPostId, String audioId) {
        setPlayingPostId(playingPostId, audioId, null);
    }

    /**
     * Per-post state (offline flag, prepare state, lock time, buffering) is reset only when the
     * post id actually changes, and the old beam session is synced before the new id replaces it.
     * The audio id is always replaced, so switching from ("a", "x") to ("a", "y") keeps the beam
     * session and the prepared state.
     */
    public void setPlayingPostId(String playingPostId, String audioId, String beamSessionId) {
        FirebaseCrashlytics.getInstance().log("AudioManager setPlayingPostId playingPostId: " + playingPostId + " beamSessionId: " + beamSessionId);
        if (!Objects.equals(playingPostId, mPlayingPostId)) {
            mPlayingOfflineAudio = false;
            mIsPreparingAudio = State.ERROR;
            mLockTime = null;
            clearBuffering();
            if (mBeamSessionId != null) {
                syncBeamArticleSession();
            }
            mBeamSessionId = beamSessionId;
            if (playingPostId != null && beamSessionId != null) {
                Realm.getDefaultInstance().close();
            }
        }
        mPlayingPostId = playingPostId;
        mPlayingAudioId = audioId;
    }

    /**
     * clearAudioData runs first so the previous post's beam session is synced before the new
     * timeline is installed. The queue list is kept as given, so later addToQue calls append to
     * the caller's list.
     */
    public void createNewPlayer(AudioManager.PlayingTimeline playingTimeline,  List<String> playingAudioQue, boolean canLoadNextPage, String sessionId) {
        BaseApplication.getInstance().getAudioManager().clearAudioData();
        mPlayingTimeline = playingTimeline;
        mFullQue = playingAudioQue;
        mCanLoadNextAudioPage = canLoadNextPage;
        mListingSessionId = sessionId;

        mListenedTrackIds = new HashSet<>();
    }

    /**
     * The flag is overwritten with the value for the page just added, not combined with the
     * earlier one.
     */
    public void addToQue(List<String> postIds, boolean canLoadNextPage) {
        if (mFullQue == null) {
            mFullQue = new ArrayList<>();
        }
        mFullQue.addAll(postIds);
        mCanLoadNextAudioPage = canLoadNextPage;
    }

    public PlayingTimeline getPlayingTimeline() {
        return mPlayingTimeline;
    }

    public List<String> getFullQue() {
        return mFullQue;
    }

    public boolean canLoadNextAudioPage() {
        return mCanLoadNextAudioPage;
    }

    /**
     * A new session is made when there is no id or the stored id no longer exists in realm; the
     * realm opened here is closed before returning.
     */
    public void createBeamSessionIfPossible() {
        Realm realm = Realm.getDefaultInstance();
        if (TextUtils.isEmpty(getBeamSessionId()) || BeamArticleSession.find(realm, getBeamSessionId()) == null) {
            createBeamSession(realm);
        }
        realm.close();
    }

    /**
     * When the playing post is not in realm the id becomes null, so syncBeamArticleSession later
     * skips it.
     */
    public void createBeamSession(Realm realm) {
        if (Post.find(realm, getPlayingPostId()) != null) {
            mBeamSessionId = BeamArticleSession.createSession(realm, mListingSessionId, getPlayingPostId(), getPlayingAudioId(), false, false, null, true).getId();
        } else {
            mBeamSessionId = null;
        }
    }

    /**
     * Decreasing the usage count and the finished-check sync share one realm transaction; an id
     * that is no longer found is ignored.
     */
    private void syncBeamArticleSession() {
        if (!TextUtils.isEmpty(mBeamSessionId)) {
            Realm realm = Realm.getDefaultInstance();
            BeamArticleSession beamArticleSession = BeamArticleSession.find(realm, mBeamSessionId);
            if (beamArticleSession != null) {
                realm.beginTransaction();
                beamArticleSession.decreaseNumberOfUsages();
                beamArticleSession.syncSessionIfFinished();
                realm.commitTransaction();
            }
            realm.close();
        }
    }

    public String getPlayingPostId() {
        return mPlayingPostId;
    }

    public String getPlayingAudioId() {
        return mPlayingAudioId;
    }

    public String getBeamSessionId() {
        return mBeamSessionId;
    }

    public void clearBeamSessionId() {
        mBeamSessionId = null;
    }

    /**
     * Returns the first post after the playing one in the queue that has audio, or null when the
     * playing post is not in realm or nothing with audio follows it.
     */
    public Post getNextAudioPostId(Realm realm) {
        Post nextPost = null;
        Post post = Post.find(realm, mPlayingPostId);
        if (post != null) {
            List<Post> posts = getQueFromPost(realm, post);
            if (!posts.isEmpty()) {
                nextPost = posts.get(0);
            }

            if (nextPost != null && nextPost.getAudio() == null) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("post audio is null for post id: " + nextPost.getId()));
                nextPost = null;
            }
        }
        return nextPost;
    }

    /**
     * Linear search for the playing id in the queue: with [a, b, c], playing b gives a, playing a
     * gives null, and an id missing from the queue gives null. Unlike the next-post lookup, posts
     * without audio are not skipped. Expects a queue to exist whenever a post is playing.
     */
    public String getPreviousPostId() {
        String lastPostId = null;
        if (mPlayingPostId != null) {
            List<String> audioPlaylist = getFullQue();
            Integer index = null;
            for (int i = 0; i < audioPlaylist.size(); i++) {
                String audioPlaylistPostId = audioPlaylist.get(i);
                if (mPlayingPostId.equals(audioPlaylistPostId)) {
                    index = i;
                    break;
                }
            }
            if (index != null && index > 0) {
                lastPostId = audioPlaylist.get(index - 1);
            }
        }
        return lastPostId;
    }

    /**
     * Resolves each queued id through realm, drops everything up to and including the given post,
     * then keeps only posts with audio. With queue [a, b, c, d], post b and c lacking audio, the
     * result is [d]. If the post is not in the queue nothing is dropped.
     */
    public List<Post> getQueFromPost(Realm realm, Post post) {
        List<Post> allAudioPosts = new ArrayList<>();
        for (String postId : BaseApplication.getInstance().getAudioManager().getFullQue()) {
            allAudioPosts.add(Post.find(realm, postId));
        }

        allAudioPosts = removeOldPostsFromAudioRecommends(allAudioPosts, post.getId());

        List<Post> audioPostsWithAudio = new ArrayList<>();
        for (Post audioPost : allAudioPosts) {
            if (audioPost.getAudio() != null) {
                audioPostsWithAudio.add(audioPost);
            }
        }

        return audioPostsWithAudio;
    }

    /**
     * subList returns a view of the list: for index 1 in a list of four it keeps positions 2 and
     * 3.
     */
    private List<Post> removeOldPostsFromAudioRecommends(List<Post> posts, String postId) {
        Integer index = null;
        for (int i = 0; i < posts.size(); i++) {
            Post post = posts.get(i);
            if (post.getId().equals(postId)) {
                index = i;
                break;
            }
        }

        if (index != null) {
            posts = posts.subList(index + 1, posts.size());
        }

        return posts;
    }

    /**
     * The timer is stopped before state is cleared so no tick reads half-cleared fields, and
     * setPlayingPostId(null, null) syncs the beam session before clearBeamSessionId drops the id.
     * The queue history, both players, the media session and the small-player animation flag are
     * left as they are.
     */
    public void clearAudioData() {
        FirebaseCrashlytics.getInstance().log("AudioManager clearAudioData");
        stopBufferingTimer();
        clearBuffering();
        setPlayingPostId(null, null);
        mPlayingOfflineAudio = false;
        mIsPreparingAudio = State.ERROR;
        mPlayingTimeline = null;
        mFullQue = null;
        mCanLoadNextAudioPage = true;
        mListenedLength = 0d;
        mListenedTrackIds = new HashSet<>();
        mListingSessionId = null;
        clearBeamSessionId();
    }

    /**
     * Marks the player as buffering with no previous position, so the first timer tick counts as
     * stalled until movement is measured.
     */
    public synchronized void clearBuffering() {
        mIsBuffering = true;
        mLastBuffering = true;
        mLastBufferingPosition = null;
        bufferingStartTime = null;
        bufferingShowInAndroidAuto = false;
    }

    public void onPlaySomeAudio(Context context) {

    }

    /**
     * Pause events are sent only when the caller asks for them and the player is actually playing.
     * Afterwards the next small player appears with its show animation again.
     */
    public void stopPlayer(boolean sendPauseBeamEvent) {
        FirebaseCrashlytics.getInstance().log("AudioManager stopPlayer");

        if (sendPauseBeamEvent && getMediaPlayer().isPlaying()) {
            BeamAudioJson.createPausedEvent();
            BeamAudioJson.createPausedTimelineEvent();
        }

        // Stop the service
        AudioPlayerService.stop(context);

        // Clear data
        clearAudioData();
        clearAudioQueHistory();

        mShowAnimToShowSmallPlayer = true;
    }

    /**
     * Matches the running services by the class name of AudioPlayerService.
     */
    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AudioPlayerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on PREPARED audio and sends no pause events, since the service that played it is
     * gone.
     */
    public void clearPlayerIfServiceKilled() {
        if (mIsPreparingAudio == State.PREPARED && !isServiceRunning()) {
            FirebaseCrashlytics.getInstance().log("AudioManager clearPlayerIfServiceKilled");
            stopPlayer(false);
        }
    }

    public void setAudioLatestPosition(Realm realm, Integer time, boolean sync) {
        if (!TextUtils.isEmpty(getPlayingPostId())) {
            Post.find(realm, getPlayingPostId());
        }
    }

    public Integer getAudioLatestPosition(Realm realm) {
        if (!TextUtils.isEmpty(getPlayingPostId())) {
            Post.find(realm, getPlayingPostId());
        }
        return null;
    }

    public synchronized void stopBufferingTimer() {
        if (mBufferingTimer != null) {
            mBufferingTimer.cancel();
            mBufferingTimer = null;
        }
    }

    /**
     * Ticks every 40 ms after a 500 ms delay. Cancelling a Timer does not stop a tick already
     * running, so each tick checks that its own timer is still current under the same lock used by
     * stopBufferingTimer.
     */
    public synchronized void startBufferingTimer() {
        stopBufferingTimer();

        mBufferingTimer = new Timer();
        final Timer timer = mBufferingTimer;
        mBufferingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (AudioManager.this) {
                if (mBufferingTimer == timer && mIsPreparingAudio == State.PREPARED) {
                    int currentPosition = getMediaPlayer().getCurrentPosition();

                    if (mPlayingOfflineAudio) {
                        mLastBufferingPosition = null;
                        mLastBuffering = false;
                        mIsBuffering = false;
                        bufferingStartTime = null;
                        bufferingShowInAndroidAuto = false;
                    } else if (getMediaPlayer().isPlaying()) {
                        // Moving less than 25 ms in one 40 ms tick counts as stalled: positions
                        // 1000 then 1040 are playing, 1040 then 1050 are stalled. A missing
                        // previous position also counts as stalled.
                        boolean buffering = mLastBufferingPosition == null || Math.abs(mLastBufferingPosition - currentPosition) < 25;
                        boolean startNewBuffering = buffering && !mLastBuffering;
                        // True on every tick of steady playback (this tick and the last both not
                        // stalled), which keeps the stall start time cleared.
                        boolean stopNewBuffering = !buffering && !mLastBuffering;

                        mLastBufferingPosition = currentPosition;

                        // Debounce: the published flag changes only when two consecutive ticks
                        // agree, so a single slow tick does not flip it.
                        if (buffering == mLastBuffering) {
                            mIsBuffering = buffering;
                        }

                        mLastBuffering = buffering;

                        if (startNewBuffering) {
                            bufferingStartTime = new Date().getTime();
                        }
                        if (stopNewBuffering) {
                            bufferingStartTime = null;
                            if (bufferingShowInAndroidAuto) {
                                bufferingShowInAndroidAuto = false;
                                AudioSessionManager.updatePlaybackState();
                            }
                        }

                        // After more than 1500 ms of continuous stalling (about 38 ticks), the
                        // media session is set once to the finish state and the flag keeps this
                        // from repeating until playback moves again.
                        if (buffering && bufferingStartTime != null && ((new Date().getTime()) - bufferingStartTime) > 1500 && !bufferingShowInAndroidAuto) {
                            bufferingShowInAndroidAuto = true;
                            getMediaSession().setPlaybackState(AudioSessionManager.getFinishState());
                            AudioSessionManager.updatePlaybackState();
                        }

                        // During the first 1500 ms of a stall the playback state is refreshed on
                        // every tick.
                        if (buffering && !bufferingShowInAndroidAuto) {
                            AudioSessionManager.updatePlaybackState();
                        }
                    }
                }
                }
            }
        }, 500, 40);
    }

    /**
     * In seconds; multiplied by 1000 because MediaPlayer positions are in milliseconds.
     */
    private static final int REWIND_FORWARD_DURATION = 15;

    /**
     * Going past the end is handled by the clamp in seekToPosition.
     */
    public void forward() {
        seekToPosition(getMediaPlayer().getCurrentPosition() + (REWIND_FORWARD_DURATION * 1000), true);
    }

    public void rewind() {
        int newPosition = getMediaPlayer().getCurrentPosition() - (REWIND_FORWARD_DURATION * 1000);
        if (newPosition < 0) {
            newPosition = 0;
        }
        seekToPosition(newPosition, true);
    }

    /**
     * A target at or past a known duration is moved 500 ms before the end: duration 60000 and
     * position 70000 give 59500. A duration of zero or less leaves the position as given.
     */
    public void seekToPosition(int position, boolean withEventBeam) {
        int duration = getMediaPlayer().getDuration();

        if (duration > 0 && position > 0 && position >= duration) {
            position = duration - 500;
        }

        getMediaPlayer().seekTo(position);
        getMediaSession().setPlaybackState(AudioSessionManager.getTimeChangeState());
        AudioSessionManager.updatePlaybackState();
        getMediaPlayer().isPlaying();
        // Restarting the timer puts the next buffering check 500 ms after the seek.
        startBufferingTimer();
        // One-shot listener that refreshes the playback state when the seek lands and then removes
        // itself.
        getMediaPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                AudioSessionManager.updatePlaybackState();
                getMediaPlayer().setOnSeekCompleteListener(null);
            }
        });
        if (withEventBeam) {
            BeamAudioJson.createSeekedEvent();
        }
    }

    /**
     * Player controls the playing side implements so notifications and the media session can drive
     * playback.
     */
    public interface AudioNotificationCallbacks {
        void onPlay(boolean createPlayBeamEvent);

        void onPause();

        void previous();

        void next();

        void forward();

        void rewind();

        void seekToPosition(int position, boolean createBeamSeekSeentEvent);

        void showNotification(Notification notification);
    }

    public void playLockAudio() {

    }

    public void onMediaPlayedFromAndroidAuto(Context context, String mediaId) {

    }

    /**
     * Locked means a lock time was given and the position is already past it: lock 30000 with
     * position 45000 is locked. Then a LOCK callback is posted to the main thread instead of
     * resuming; otherwise the lock player is released and the main player started.
     */
    public void onPlayClick(Integer currentAudioLockTime, boolean createPlayBeamEvent) {
        boolean locked = currentAudioLockTime != null && getMediaPlayer().getCurrentPosition() > currentAudioLockTime;
        if (locked) {
            BaseApplication.postOnMain(new AudioPlayerService.AudioPlaybackCallback(AudioPlayerService.AudioPlaybackCallback.Type.LOCK));
            playLockAudio();
        } else {
            clearAudioLockMediaPlayer();
            startMediaPlayer(createPlayBeamEvent);
        }
    }

    /**
     * Refreshes realm unless a transaction is open so the lock time reflects the latest stored
     * post. The post must exist in realm.
     */
    public Integer getLockTime(String postId, String audioAlternativeId) {
        Realm realm = Realm.getDefaultInstance();
        if (!realm.isInTransaction()) {
            realm.refresh();
        }
        Post post = Post.find(realm, postId);
        Integer lockTime = post.getAudioLockTime(audioAlternativeId);
        realm.close();
        return lockTime;
    }

    /**
     * Opens the timeline's screen with the extra that shows the playing player. NEW_TASK is needed
     * to start an activity from a non-activity context, and the fixed request code 10 with
     * FLAG_UPDATE_CURRENT makes each call replace the extras of the earlier pending intent.
     * Returns null when nothing is playing.
     */
    public PendingIntent createPlayerIntent(Context context) {
        AudioManager.PlayingTimeline playingTimeline = BaseApplication.getInstance().getAudioManager().getPlayingTimeline();

        if (playingTimeline != null) {
            Intent intent = playingTimeline.getIntent(context);
            intent.putExtra("PARAM_OPEN_PLAYING_MPM", true);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return PendingIntent.getActivity(context, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return null;
        }
    }

    /**
     * Only on API 23 and above; older versions keep normal speed. Setting a non-zero speed through
     * setPlaybackParams starts playback, so the playing state is read first and the player paused
     * again if it was not playing. Exceptions from players in an unsuitable state are printed and
     * swallowed.
     */
    public void setMediaPlayerPlaybackSpeed(boolean pauseWhenSetupAndNotPlaying) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                boolean isPlaying = getMediaPlayer().isPlaying();
                float playbackSpeed = BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed().speed;


                getMediaPlayer().setPlaybackParams(getMediaPlayer().getPlaybackParams().setSpeed(playbackSpeed));

                if (pauseWhenSetupAndNotPlaying && !isPlaying) {
                    pauseMediaPlayer(false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless a post is playing; otherwise it applies the stored speed without
     * resuming a paused player and refreshes the media session state.
     */
    public void notifyAboutPlaybackSpeedChange() {
        if (getPlayingPostId() != null) {
            BaseApplication.getInstance().getAudioManager().setMediaPlayerPlaybackSpeed(true);
            AudioSessionManager.updatePlaybackState();
        }
    }
}

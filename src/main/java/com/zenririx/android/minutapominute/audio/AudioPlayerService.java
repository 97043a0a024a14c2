/*
 * Runs audio playback of a post as a started foreground service whose player, prepare state and
 * media session all live in the application-wide audio manager. The static start() packs post and
 * audio ids into an intent; onStartCommand stores them, builds the notification manager and
 * prepares the stream asynchronously. onPrepared then seeks to the saved position, plays or
 * pauses, and starts a 500 ms timer. Each tick enforces the lock time, counts listened time, saves
 * the position and installs the completion handler that moves to the next post. Media buttons,
 * notification callbacks, EventBus events, focus changes and two broadcast receivers feed the same
 * play, pause and skip methods.
 */
package com.zenririx.android.minutapominute.audio;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.data.beam.BeamAudioJson;
import com.zenririx.android.minutapominute.models.Audio;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the notification callbacks so that the notification, the media session and the noisy
 * receiver all drive playback through the same methods.
 */
public class AudioPlayerService extends Service implements AudioManager.AudioNotificationCallbacks {

    /**
     * Intent extra keys written by start() and read back in onStartCommand.
     */
    private static final String PARAM_POST_ID = "PARAM_POST_ID";
    private static final String PARAM_AUDIO_ID = "PARAM_AUDIO_ID";
    /**
     * Milliseconds. The tick saves no position at or below 2000 ms, and previous() restarts the
     * current track instead of going back once playback has passed this point.
     */
    public static final int START_OFFSET_TO_SAVE_POSITION = 2000;
    /**
     * Milliseconds before the end. Once fewer than 10000 ms remain, the tick saves a null position
     * with the flag set instead of the current position.
     */
    public static final int END_OFFSET_TO_SAVE_POSITION = 10000;
    private static final String PARAM_SHOULD_PLAY_AFTER_OPEN = "PARAM_SHOULD_PLAY_AFTER_OPEN";
    private static final String PARAM_QUE = "PARAM_QUE";
    /**
     * Ids of the post and audio being played. They are set only when a start intent carries a post
     * id, and every restart through start() reuses them.
     */
    private String mPostId;
    private String mAudioId;
    /**
     * Copied from the start intent, where it defaults to true. onPrepared plays when it is set and
     * otherwise leaves the player paused.
     */
    private boolean mShouldPlayAfterOpen;
    private AudioNotificationManager mMediaNotificationManager;
    /**
     * Drives the 500 ms playback tick. It is cancelled in prepareAudio and onDestroy, and replaced
     * by each new tick.
     */
    private Timer mTimer;
    private BecomingNoisyReceiver myNoisyAudioStreamReceiver;
    private BroadcastReceiver mNetworkChangeReceiver;

    /**
     * Binding is not supported, so clients reach this service only through intents and EventBus
     * events.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering first means any sticky events already posted are delivered now. Both
        // receivers registered below are unregistered in onDestroy.
        EventBus.getDefault().register(this);
        logAudioEvent("AudioPlayerService onCreate");
        IntentFilter filter = new IntentFilter(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        myNoisyAudioStreamReceiver = new BecomingNoisyReceiver(this);
        registerReceiver(myNoisyAudioStreamReceiver, filter);
        IntentFilter filter2 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkChangeReceiver = new NetworkReceiver();
        registerReceiver(mNetworkChangeReceiver, filter2);
    }

    @Override
    public void onDestroy() {
        // Pauses first, but only when a beam session id exists and audio is playing, before any
        // teardown begins.
        if (BaseApplication.getInstance().getAudioManager().getBeamSessionId() != null) {
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true, true);
            }
        }
        if (myNoisyAudioStreamReceiver != null) {
            unregisterReceiver(myNoisyAudioStreamReceiver);
        }
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver);
        }
        logAudioEvent("AudioPlayerService onDestroy");
        stopAudioTimer();
        EventBus.getDefault().unregister(this);
        // The completion listener is cleared before stop and reset, so no completion handling from
        // this service runs against the player being torn down.
        BaseApplication.getInstance().getAudioManager().getMediaPlayer().setOnCompletionListener(null);
        // STOP_FOREGROUND_DETACH leaves the notification posted while the service leaves the
        // foreground.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
        BaseApplication.getInstance().getAudioManager().getMediaPlayer().stop();
        // The playback state is pushed after stop and before reset. The session then gets its
        // finish state and is deactivated, and the manager's audio data and queue history are
        // cleared so a later start begins with an empty history.
        AudioSessionManager.updatePlaybackState();
        BaseApplication.getInstance().getAudioManager().getMediaPlayer().reset();
        abandonFocus();
        releaseWifiLock();
        MediaSessionCompat mediaSession = BaseApplication.getInstance().getAudioManager().getMediaSession();
        mediaSession.setPlaybackState(AudioSessionManager.getFinishState());
        mediaSession.setActive(false);
        BaseApplication.getInstance().getAudioManager().clearAudioData();
        BaseApplication.getInstance().getAudioManager().clearAudioQueHistory();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the task away stops the service, which runs the full onDestroy teardown.
        logAudioEvent("AudioPlayerService onTaskRemoved");
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logAudioEvent("AudioPlayerService onStartCommand called, intent post param: " + intent.getStringExtra(PARAM_POST_ID) + " | original saved post param: " + mPostId + " | intent action: " + intent.getAction());
        // Two kinds of intent arrive here: a start intent that carries a post id, and a media
        // button intent that does not. Any non-empty post id replaces the current track, even if
        // it matches the one playing, and the session is first put in its finish state.
        if (!TextUtils.isEmpty(intent.getStringExtra(PARAM_POST_ID))) {
            BaseApplication.getInstance().getAudioManager().getMediaSession().setPlaybackState(AudioSessionManager.getFinishState());
            mPostId = intent.getStringExtra(PARAM_POST_ID);
            mAudioId = intent.getStringExtra(PARAM_AUDIO_ID);
            mShouldPlayAfterOpen = intent.getBooleanExtra(PARAM_SHOULD_PLAY_AFTER_OPEN, true);
            BaseApplication.getInstance().getAudioManager().setPlayingPostId(mPostId, mAudioId);
            android.util.Log.e("notiftest", "onStartCommand");
            // A new notification manager is built for every started track so that it holds the new
            // ids.
            mMediaNotificationManager = new AudioNotificationManager(this, mPostId, mAudioId, this);
            prepareAudio(true);
            loadRecommendsIfNeeded();
        } else {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                // A media button with no stored post has nothing to act on. A notification manager
                // with null ids is created at most once to show its dummy notification, and then
                // the service stops itself.
                if (TextUtils.isEmpty(mPostId)) {
                    logAudioEvent("onStartCommand MEDIA_BUTTON stopSelf because post is null");
                    if (mMediaNotificationManager == null) {
                        mMediaNotificationManager = new AudioNotificationManager(this, null, null, this);
                        mMediaNotificationManager.showDummyNotification();
                    }
                    stopSelf();
                } else {
                    logAudioEvent("onStartCommand MEDIA_BUTTON post is NOT null");
                    KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    // Only ACTION_DOWN events act; the matching ACTION_UP returns early, so each
                    // press is handled once.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return START_NOT_STICKY;
                    }
                    // Stop sets the state to ERROR, so the next play or pause goes through start()
                    // and prepares the stream again instead of resuming the stopped player.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
                        BaseApplication.getInstance().getAudioManager().getMediaPlayer().stop();
                        abandonFocus();
                        BaseApplication.getInstance().getAudioManager().mIsPreparingAudio = State.ERROR;
                        updateNotification();
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        // Pause also applies while buffering, so a paused stream does not resume
                        // when buffering ends.
                        if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                            onPause();
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                        // Resumes when the player is prepared and restarts with autoplay when in
                        // ERROR. While preparation is still in progress it does nothing.
                        onPlay(false);
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        forward();
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        rewind();
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                        next();
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                        previous();
                    }
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Sticky events reach this subscriber even if they were posted before registration; removing
     * the event afterwards stops a later registration from receiving it again. Focus and the Wi-Fi
     * lock are requested only while playing, and the lock is released otherwise.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlaybackChange(PlaybackChange event) {
        updateNotification();
        EventBus.getDefault().removeStickyEvent(event);
        if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
            requestAudioFocus();
            requestWifiLock();
        } else {
            releaseWifiLock();
        }
    }

    /**
     * Acts once and then removes the sticky event, so it is not replayed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlaybackRewind(PlaybackRewind event) {
        rewind();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Same pattern as rewind: it forwards once and then removes the sticky event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlaybackForward(PlaybackForward event) {
        forward();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Points the media session callbacks at this service each time a browser session is created,
     * then clears the event from the sticky store.
     */
    @Subscribe
    public void onBrowserSessionCreated(BrowserSessionCreated event) {
        android.util.Log.e("testosino", "MyMediaBrowserService onBrowserSessionCreated");
        AudioSessionManager.setSessionCallbackListener(this, this);
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Pauses only when the player is prepared. In ERROR it restarts the service for the same ids
     * with autoplay off, so the stream is prepared again but stays paused. While preparing, the
     * call is ignored.
     */
    @Override
    public void onPause() {
        logAudioEvent("AudioPlayerService onPause");
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true, true);
            updateNotification();
            releaseWifiLock();
        } else if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.ERROR) {
            start(AudioPlayerService.this, mPostId, mAudioId, false);
        }
    }

    /**
     * When prepared, plays with the lock time for the current ids, and afterLoad is passed to the
     * manager (onPrepared passes true). In ERROR it restarts with autoplay on.
     */
    @Override
    public void onPlay(boolean afterLoad) {
        logAudioEvent("AudioPlayerService onPlay");
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            BaseApplication.getInstance().getAudioManager().onPlayClick(BaseApplication.getInstance().getAudioManager().getLockTime(mPostId, mAudioId), afterLoad);
            updateNotification();
            requestAudioFocus();
            requestWifiLock();
        } else if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.ERROR) {
            start(AudioPlayerService.this, mPostId, mAudioId, true);
        }
    }

    @Override
    public void forward() {
        // Skipped until the player is prepared, because MediaPlayer does not accept seeks before
        // preparation.
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            BaseApplication.getInstance().getAudioManager().forward();
        }
    }

    @Override
    public void rewind() {
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            BaseApplication.getInstance().getAudioManager().rewind();
        }
    }

    @Override
    public void previous() {
        // Skip commands go straight to the preparation helpers. These act even while the current
        // track is not prepared.
        preparePrevious();
    }

    @Override
    public void next() {
        prepareNext();
    }

    /**
     * fromUser is false when onPrepared restores a saved position and true when preparePrevious
     * rewinds to 0.
     */
    @Override
    public void seekToPosition(int position, boolean fromUser) {
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            BaseApplication.getInstance().getAudioManager().seekToPosition(position, fromUser);
        }
    }

    @Override
    public void showNotification(Notification notification) {
        // The fixed notification id means each call replaces the same foreground notification
        // instead of adding another one.
        startForeground(AudioNotificationManager.NOTIFICATION_ID, notification);
    }

    /**
     * Abandons focus using the same lazily created listener instance that requested it, which is
     * how the system matches the two calls. Failures are recorded in Crashlytics and swallowed.
     */
    private void abandonFocus() {
        try {
            android.media.AudioManager mAudioManager = (android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(getAudioFocusListener());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Focus is requested only while the player is actually playing, so calls made during
     * preparation do nothing. STREAM_MUSIC with AUDIOFOCUS_GAIN asks for long-term focus.
     */
    private void requestAudioFocus() {
        try {
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                android.media.AudioManager mAudioManager = (android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.requestAudioFocus(getAudioFocusListener(), android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void requestWifiLock() {
        try {
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                // The lock is created once and is not reference counted, so any number of acquire
                // calls is undone by a single release.
                if (mWifiLock == null) {
                    mWifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "sk.zenririx.cz.android.minutapominute:WifiLock");
                    mWifiLock.setReferenceCounted(false);
                }
                mWifiLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Does nothing until requestWifiLock has created the lock.
     */
    private void releaseWifiLock() {
        try {
            if (mWifiLock != null) {
                mWifiLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Both are created on first need and kept for the lifetime of the service.
     */
    private WifiManager.WifiLock mWifiLock;
    private android.media.AudioManager.OnAudioFocusChangeListener mAfChangeListener;

    /**
     * A cancelled Timer cannot be rescheduled, so startAudioTimer always creates a new one after
     * calling this.
     */
    private void stopAudioTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void startAudioTimer() {
        // Cancels any running timer first, so at most one tick sequence runs. onPrepared is the
        // only caller, so ticks begin only after the stream is ready.
        stopAudioTimer();
        // The timer task posts each tick to the main looper, where the player is also prepared
        // and reset. Each tick opens and closes its own Realm instance.
        final Runnable tick = new Runnable() {
            public void run() {
                // The lock time is re-read and stored on the manager each tick. When it is set and
                // playback is past it while playing, the player pauses, a locked event is logged,
                // LOCK is posted and the lock audio plays. Example: lock 30000 ms, position 30400
                // ms.
                Integer lockTime = BaseApplication.getInstance().getAudioManager().getLockTime(mPostId, mAudioId);
                BaseApplication.getInstance().getAudioManager().setLockTime(lockTime);
                if (lockTime != null && BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition() > lockTime) {
                    if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                        BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true, false);
                        BeamAudioJson.createLockedEvent();
                        BaseApplication.postOnMain(new AudioPlaybackCallback(AudioPlaybackCallback.Type.LOCK));
                        BaseApplication.getInstance().getAudioManager().playLockAudio();
                        updateNotification();
                    }
                }

                // Opened for this tick and closed at the end of run. The completion handler below
                // opens its own instance when it fires.
                final Realm realm = Realm.getDefaultInstance();
                if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                    int position = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition();
                    // While playing and not buffering, each 500 ms tick adds 0.5 to both the
                    // session's and the manager's listened length. Twenty ticks, ten seconds of
                    // playback, add 10.0.
                    if (!BaseApplication.getInstance().getAudioManager().mIsBuffering) {
                        BeamArticleSession beamArticleSession = BeamArticleSession.find(realm, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
                        if (beamArticleSession != null) {
                            beamArticleSession.increaseListenedAudioLength(0.5);
                        }
                        BaseApplication.getInstance().getAudioManager().increaseListenedLength(0.5);
                    }
                    // With a 600000 ms track: at 5000 the position is saved. At 595000 only 5000
                    // remain, which is under END_OFFSET, so a null finished position is saved. At
                    // 1500 nothing is saved.
                    if (position > START_OFFSET_TO_SAVE_POSITION) {
                        if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration() - position > END_OFFSET_TO_SAVE_POSITION) {
                            BaseApplication.getInstance().getAudioManager().setAudioLatestPosition(realm, position, false);
                        } else {
                            BaseApplication.getInstance().getAudioManager().setAudioLatestPosition(realm, null, true);
                        }
                    }

                    // A fresh completion listener is installed on every playing tick. prepareAudio
                    // and onDestroy clear it, and it removes itself after a real end.
                    BaseApplication.getInstance().getAudioManager().getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            try {
                                int position = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition();
                                int duration = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration();
                                // Completion counts as a real end only within the last 5000 ms.
                                // Duration 120000 with position 117000 gives true. Position 60000
                                // gives false, and handleError then pauses and prepares the same
                                // track again. A zero position or duration gives false.
                                boolean isAudioOnTheEnd = position > 0 && duration > 0 ? (position > (duration - 5000)) : false;

                                logAudioEvent("AudioPlayerService onCompletion isAudioOnTheEnd " + isAudioOnTheEnd);

                                if (isAudioOnTheEnd) {
                                    // At a real end the position is saved as finished and the
                                    // listener removed so it cannot fire twice. The player pauses,
                                    // the post is marked completed and an ended event is logged
                                    // before the next track is chosen.
                                    final Realm realm = Realm.getDefaultInstance();
                                    BaseApplication.getInstance().getAudioManager().setAudioLatestPosition(realm, null, true);
                                    BaseApplication.getInstance().getAudioManager().getMediaPlayer().setOnCompletionListener(null);
                                    BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true, false);
                                    BaseApplication.getInstance().getAudioManager().addCompletedAudio(BaseApplication.getInstance().getAudioManager().getPlayingPostId());
                                    BeamAudioJson.createEndedEvent();
                                    updateNotification();
                                    // With no next post, it either posts AudioAtTheEnd so another
                                    // page can be loaded or stops the player when no page can be
                                    // loaded. With a next post, prepareNext switches to it.
                                    if (BaseApplication.getInstance().getAudioManager().getNextAudioPostId(realm) == null) {
                                        if (BaseApplication.getInstance().getAudioManager().canLoadNextAudioPage()) {
                                            BaseApplication.postOnMain(new AudioAtTheEnd(BaseApplication.getInstance().getAudioManager().getPlayingPostId()));
                                            logAudioEvent("AudioPlayerService onCompletion load next page ");
                                        } else {
                                            BaseApplication.getInstance().getAudioManager().stopPlayer(false);
                                            logAudioEvent("AudioPlayerService onCompletion no next page, stop player ");
                                        }
                                        BeamAudioJson.createPausedTimelineEvent();
                                    } else {
                                        prepareNext();
                                    }
                                    realm.close();
                                } else {
                                    handleError();
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(exception);
                                logAudioEvent("AudioPlayerService onCompletion error " + exception);
                            }
                        }
                    });
                }
                realm.close();
            }
        };
        TimerTask mTimerTask = new TimerTask() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(tick);
            }
        };

        mTimer = new Timer();
        long delay = 0;
        long period = 500;
        // Starts immediately and repeats every 500 ms at a fixed rate, so runs delayed on the
        // timer thread are caught up rather than skipped.
        mTimer.scheduleAtFixedRate(mTimerTask, delay, period);
    }

    /**
     * Pushes the current post id onto the manager's history before starting the next post, so
     * preparePrevious can pop it. The playing track is paused first. Nothing happens when the next
     * post is missing or has no audio.
     */
    private void prepareNext() {
        logAudioEvent("AudioPlayerService prepareNext");
        final Realm realm = Realm.getDefaultInstance();
        Post post = BaseApplication.getInstance().getAudioManager().getNextAudioPostId(realm);
        if (post != null && post.getAudio() != null) {
            BaseApplication.getInstance().getAudioManager().getAudioQueHistory().add(mPostId);
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true, false);
            }
            start(AudioPlayerService.this, post.getId(), post.getAudio().getId(), true);
            BeamAudioJson.createNextTimelineEvent();
        }
        realm.close();
    }

    /**
     * Restarts the current track when it is prepared and past START_OFFSET: at 5000 ms it seeks to
     * 0. At 1500 ms, or when not prepared, it starts the previous post instead.
     */
    private void preparePrevious() {
        logAudioEvent("AudioPlayerService preparePrevious");
        String previousPostId = BaseApplication.getInstance().getAudioManager().getPreviousPostId();

        boolean hasPrevious = previousPostId != null;
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition() > START_OFFSET_TO_SAVE_POSITION) {
                seekToPosition(0, true);
                return;
            }
        }

        if (hasPrevious) {
            final Realm realm = Realm.getDefaultInstance();
            Post post = Post.find(realm, previousPostId);
            if (post != null && post.getAudio() != null) {
                // Drops the newest history entry, the one prepareNext pushed, so the history
                // matches the track now being started.
                BaseApplication.getInstance().getAudioManager().getAudioQueHistory().remove(BaseApplication.getInstance().getAudioManager().getAudioQueHistory().size() - 1);
                if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                    BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true, false);
                }
                start(AudioPlayerService.this, post.getId(), post.getAudio().getId(), true);
                BeamAudioJson.createPreviousTimelineEvent();
            }
            realm.close();
        }
    }

    /**
     * Looks up the stored ids in a fresh Realm. When no audio record is found nothing is prepared
     * and the prepare state stays as it was.
     */
    private void prepareAudio(boolean startTimer) {
        final Realm realm = Realm.getDefaultInstance();
        prepareAudio(Post.find(realm, mPostId), Audio.find(realm, mAudioId), startTimer);
        realm.close();
    }

    /**
     * Resets the shared player for the audio URL, sets PREPARE_IN_PROGRESS and prepares
     * asynchronously; play, pause and seeks are ignored until onPrepared sets PREPARED. The
     * completion listener, tick timer and buffering timer are stopped first so none of them acts
     * on the old track.
     */
    private void prepareAudio(Post post, Audio audio, boolean fromNetworkListener) {
        if (audio != null) {
            logAudioEvent("AudioPlayerService prepareAudio");
            BaseApplication.getInstance().getAudioManager().getMediaPlayer().setOnCompletionListener(null);
            stopAudioTimer();
            BaseApplication.getInstance().getAudioManager().stopBufferingTimer();
            // A missing playing post id is only reported, and the ids are set again on the next
            // line.
            if (BaseApplication.getInstance().getAudioManager().getPlayingPostId() == null) {
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("prepareAudio getPlayingPostId was null"));
            }
            BaseApplication.getInstance().getAudioManager().setPlayingPostId(mPostId, mAudioId);
            requestAudioFocus();
            requestWifiLock();
            MediaPlayer mediaPlayer = BaseApplication.getInstance().getAudioManager().getMediaPlayer();
            try {
                // stop followed by reset returns the player to the idle state from whatever state
                // it was in, which setDataSource requires.
                mediaPlayer.stop();
                mediaPlayer.reset();
                // A partial wake lock keeps the CPU running for playback while the screen is off.
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(audio.getUrl());
                BaseApplication.getInstance().getAudioManager().mPlayingOfflineAudio = false;
                BaseApplication.getInstance().getAudioManager().mIsPreparingAudio = State.PREPARE_IN_PROGRESS; //lock playing
                BaseApplication.postOnMain(new AudioPlaybackCallback(AudioPlaybackCallback.Type.PREPARE_CHANGE));
                BaseApplication.postOnMain(new AudioPrepareStartedCallback());
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        logAudioEvent("AudioPlayerService onPrepared");
                        if (BaseApplication.getInstance().getAudioManager().getPlayingPostId() == null) {
                            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("prepareAudio getPlayingPostId was null"));
                        }
                        BaseApplication.getInstance().getAudioManager().setPlayingPostId(mPostId, mAudioId);
                        BaseApplication.getInstance().getAudioManager().mIsPreparingAudio = State.PREPARED; //unlock playing
                        BaseApplication.getInstance().getAudioManager().setMediaPlayerPlaybackSpeed(false);
                        updateNotification();
                        final Realm realm = Realm.getDefaultInstance();
                        // The saved position is restored before deciding whether to play, so
                        // playback resumes where it was left.
                        Integer latestPosition = BaseApplication.getInstance().getAudioManager().getAudioLatestPosition(realm);
                        if (latestPosition != null) {
                            seekToPosition(latestPosition, false);
                        }
                        realm.close();
                        if (mShouldPlayAfterOpen) {
                            onPlay(true);
                        } else {
                            // Without autoplay a beam session is still created, and the player is
                            // left paused.
                            BaseApplication.getInstance().getAudioManager().createBeamSessionIfPossible();
                            BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(false, false);
                        }
                        startAudioTimer();
                        BaseApplication.postOnMain(new AudioPlaybackCallback(AudioPlaybackCallback.Type.PREPARE_CHANGE));
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        // Every error returns true, which tells MediaPlayer it was handled so the
                        // completion listener is not called. Errors whose what value is -38 are
                        // neither logged nor handled.
                        if (what != -38) {
                            logAudioEvent("AudioPlayerService onError: " + what + " extra: " + extra);
                            handleError();
                        }
                        return true;
                    }
                });
                mediaPlayer.prepareAsync();

                // When offline, the session's error state with the no-connection title is set 100
                // ms later on the calling thread's looper. The connectivity receiver prepares
                // again once the network returns.
                if (NetworkingUtils.isConnected(this) == false) {
                    final MediaSessionCompat mediaSession = BaseApplication.getInstance().getAudioManager().getMediaSession();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaSession.setPlaybackState(AudioSessionManager.getErrorState(getResources().getString(R.string.no_connection_title)));
                        }
                    }, 100);
                }
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                // A bad data source leaves the state at ERROR, so the next play or pause goes
                // through start() again.
                BaseApplication.getInstance().getAudioManager().mIsPreparingAudio = State.ERROR;
            }
        }
    }

    private void handleError() {
        // Pauses (which acts only when prepared), pushes the playback state, then prepares the
        // current ids again. onPrepared restores the saved position.
        logAudioEvent("AudioPlayerService handleError isPlaying: " + BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying());
        onPause();
        AudioSessionManager.updatePlaybackState();
        prepareAudio(false);
    }

    /**
     * Relies on mMediaNotificationManager, which onStartCommand creates before it prepares any
     * audio.
     */
    private void updateNotification() {
        loadRecommendsIfNeeded();
        mMediaNotificationManager.updateNotification();
        AudioSessionManager.updatePlaybackState();
    }

    private void loadRecommendsIfNeeded() {
    }

    /**
     * Empty marker events on EventBus, where only the type selects the subscriber.
     */
    public static class BrowserSessionCreated {
    }

    public static class PlaybackChange {
    }

    public static class PlaybackRewind {
    }

    public static class PlaybackForward {
    }

    /**
     * Writes each event both to the Crashlytics breadcrumb log, which is attached to later crash
     * reports, and to logcat under the audioEvent tag.
     */
    private static void logAudioEvent(String event) {
        FirebaseCrashlytics.getInstance().log(event);
        Log.e("audioEvent", event);
    }

    /**
     * Pauses through the callbacks when output is about to become noisy, as when headphones are
     * unplugged, but only while audio is playing.
     */
    private static class BecomingNoisyReceiver extends BroadcastReceiver {
        private final AudioManager.AudioNotificationCallbacks callbacks;

        public BecomingNoisyReceiver(AudioManager.AudioNotificationCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                    callbacks.onPause();
                }
            }
        }
    }

    /**
     * Entry point for every track change, including restarts from ERROR. With no playing timeline
     * the player is stopped instead, and an empty post id is only reported.
     */
    public static void start(Context context, String post, String audio, boolean shouldPlayAfterOpen) {
        if (BaseApplication.getInstance().getAudioManager().getPlayingTimeline() == null) {
            logAudioEvent("AudioPlayerService start stopping player because timeline is null");
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("AudioPlayerService can't start because PlayingTimeline is null"));
            BaseApplication.getInstance().getAudioManager().stopPlayer(false);
        } else if (TextUtils.isEmpty(post)) {
            logAudioEvent("AudioPlayerService start post is null");
            FirebaseCrashlytics.getInstance().recordException(new Exception("AudioPlayerService start post is null"));
        } else {
            try {
                // ERROR is set before the intent is delivered. Until prepareAudio runs, any play
                // or pause leads to another restart instead of acting on the old player.
                BaseApplication.getInstance().getAudioManager().mIsPreparingAudio = State.ERROR;
                logAudioEvent("AudioPlayerService start call post: " + post);
                Intent serviceIntent = new Intent(context, AudioPlayerService.class);
                serviceIntent.putExtra(PARAM_POST_ID, post);
                serviceIntent.putExtra(PARAM_AUDIO_ID, audio);
                serviceIntent.putExtra(PARAM_SHOULD_PLAY_AFTER_OPEN, shouldPlayAfterOpen);
                // startForegroundService requires the service to call startForeground soon after
                // starting; in this class that call is made in showNotification.
                ContextCompat.startForegroundService(context, serviceIntent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public static void stop(Context context) {
        logAudioEvent("AudioPlayerService stop call");
        Intent serviceIntent = new Intent(context, AudioPlayerService.class);
        // stopService leads to onDestroy, which does the full teardown.
        context.stopService(serviceIntent);
    }

    /**
     * Posted on the main thread to report lock, seek, preparation and post changes. postId is set
     * only by the two-argument constructor.
     */
    public static class AudioPlaybackCallback {
        public Type type;
        public String postId;

        public AudioPlaybackCallback(Type type) {
            this.type = type;
        }

        public AudioPlaybackCallback(Type type, String postId) {
            this.type = type;
            this.postId = postId;
        }

        public enum Type {
            LOCK, SEEK, PREPARE_CHANGE, POST_LOADED, RELOAD_POST
        }
    }

    public static class AudioPrepareStartedCallback {
    }

    /**
     * Tells listeners the queue ran out while more pages can still be loaded. lastPostId is the
     * post that just finished.
     */
    public static class AudioAtTheEnd {
        public String lastPostId;

        public AudioAtTheEnd(String lastPostId) {
            this.lastPostId = lastPostId;
        }
    }

    /**
     * Transient loss pauses if playing and otherwise abandons focus, and permanent loss pauses and
     * abandons. Gain calls onPlay(false), which resumes when prepared or restarts when in ERROR.
     * Other focus changes are ignored.
     */
    private android.media.AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        if (mAfChangeListener == null) {
            mAfChangeListener = new android.media.AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    try {
                        if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                                onPause();
                            } else {
                                abandonFocus();
                            }
                            logAudioEvent("AudioPlayerService onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                        } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS) {
                            onPause();
                            abandonFocus();
                            logAudioEvent("AudioPlayerService onAudioFocusChange AUDIOFOCUS_LOSS");
                        } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_GAIN) {
                            onPlay(false);
                            logAudioEvent("AudioPlayerService onAudioFocusChange AUDIOFOCUS_GAIN");
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            };
        }
        return mAfChangeListener;
    }

    /**
     * Acts only on the transition from disconnected to connected. The starting state is read when
     * the receiver is constructed in onCreate.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        private boolean lastStateWasConnected = NetworkingUtils.isConnected(AudioPlayerService.this);

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    if (!lastStateWasConnected) {
                        // connection came back while a stream was still preparing
                        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARE_IN_PROGRESS) {
                            // Offline audio needs no network, so only a stream still preparing is
                            // prepared again for the stored ids.
                            if (BaseApplication.getInstance().getAudioManager().mPlayingOfflineAudio == false) {
                                AudioSessionManager.updatePlaybackState();
                                logAudioEvent("AudioPlayerService prepare from network listener: ");
                                prepareAudio(true);
                            }
                        }
                        lastStateWasConnected = true;
                    }
                } else {
                    // Records the disconnect so that the next connected broadcast counts as the
                    // connection returning.
                    if (lastStateWasConnected) {
                        lastStateWasConnected = false;
                    }
                }
            }
        }
    }
}

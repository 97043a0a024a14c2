/*
 * Publishes the current audio item to the shared MediaSessionCompat held by the application's
 * audio manager, and routes controller commands back to playback. startSession fills in metadata,
 * playback state, flags, queue, session activity and callback, and only then activates the
 * session. Later, updateAudioMetadata and updatePlaybackState refresh parts of it. Every playback
 * state goes through createBuilder, which stamps the playing post id, the saved speed and the
 * rewind/forward custom actions. Transport, media-button and custom actions go to the
 * AudioNotificationCallbacks listener, while seeks, media-id plays and searches go straight to the
 * audio manager. Nothing is cached here; player state is read on each call.
 */
package com.zenririx.android.minutapominute.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AudioSessionManager {

    /**
     * Action names shared by setPlaybackStateCustomIcons and onCustomAction. Only rewind and
     * forward are published as custom actions; next and previous are acted on only if a controller
     * sends those names.
     */
    static final String CUSTOM_ACTION_FORWARD = "CUSTOM_ACTION_FORWARD";
    static final String CUSTOM_ACTION_REWIND = "CUSTOM_ACTION_REWIND";
    static final String CUSTOM_ACTION_NEXT = "CUSTOM_ACTION_NEXT";
    static final String CUSTOM_ACTION_PREVIOUS = "CUSTOM_ACTION_PREVIOUS";

    //region Public Methods
    public static void startSession(Context appContext, Realm userRealm, Bitmap image, String title, String publisher, String mappedPostId, String id, int duration, final AudioManager.AudioNotificationCallbacks listener) {
        MediaSessionCompat mediaSession = BaseApplication.getInstance().getAudioManager().getMediaSession();

        mediaSession.setMetadata(getMetadata(mappedPostId, image, title, publisher, duration));

        mediaSession.setPlaybackState(getState());
        // Declares that this session takes both hardware media buttons and transport-control
        // commands, which arrive in the callback installed below.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Post.find must return a post for mappedPostId, because generateQue reads its id without
        // a null check.
        mediaSession.setQueue(generateQue(appContext, userRealm, Post.find(userRealm, mappedPostId)));

        mediaSession.setSessionActivity(BaseApplication.getInstance().getAudioManager().createPlayerIntent(appContext));

        setSessionCallbackListener(appContext, listener);

        // Activation is the last step, so the session is already filled in with metadata, state,
        // queue and callback when it goes active.
        mediaSession.setActive(true);
    }

    /**
     * setCallback replaces any earlier callback, so calling this again rebinds all controller
     * commands to the new listener captured below.
     */
    public static void setSessionCallbackListener(final Context appContext, final AudioManager.AudioNotificationCallbacks listener) {
        MediaSessionCompat mediaSession = BaseApplication.getInstance().getAudioManager().getMediaSession();

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            /**
             * Used for bluetooth and android auto button callbacks
             */
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                KeyEvent ke = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                // Only key-down presses are handled here, so each press acts once. Key-up events
                // and intents without a key event fall to the superclass default.
                if ((ke == null) || (ke.getAction() != KeyEvent.ACTION_DOWN)) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                int keycode = ke.getKeyCode();

                // These calls go to this callback's own methods, so the hardware pause key also
                // passes through the isPlaying check in onPause.
                if (keycode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    onPause();
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    onPlay();
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    onFastForward();
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    onRewind();
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    // Next and previous keys act as fast-forward and rewind here rather than
                    // skipping queue items. onSkipToNext and onSkipToPrevious are reached through
                    // transport controls instead.
                    onFastForward();
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    onRewind();
                } else {
                    // Any other key, such as a combined play/pause key, falls to the superclass
                    // default handling.
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                // Returning true marks the event as consumed, so it is not handled again
                // elsewhere.
                return true;
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                super.onCustomAction(action, extras);

                // An action name that matches none of the four constants is ignored.
                if (CUSTOM_ACTION_FORWARD.equals(action)) {
                    listener.forward();
                } else if (CUSTOM_ACTION_REWIND.equals(action)) {
                    listener.rewind();
                } else if (CUSTOM_ACTION_NEXT.equals(action)) {
                    listener.next();
                } else if (CUSTOM_ACTION_PREVIOUS.equals(action)) {
                    listener.previous();
                }
            }

            @Override
            public void onPlay() {
                listener.onPlay(false);
            }

            @Override
            public void onPause() {
                // Pause is forwarded only while the player is playing, buffering included; any
                // other pause request is dropped.
                if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                    listener.onPause();
                }
            }

            @Override
            public void onSkipToNext() {
                listener.next();
            }

            @Override
            public void onSkipToPrevious() {
                listener.previous();
            }

            @Override
            public void onFastForward() {
                listener.forward();
            }

            @Override
            public void onRewind() {
                listener.rewind();
            }

            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
                // The long position is narrowed to int before it is handed to the audio manager's
                // seek.
                BaseApplication.getInstance().getAudioManager().seekToPosition((int) position, true);
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                super.onPlayFromMediaId(mediaId, extras);

                // The media id is passed through unchanged, and queue-item skips below reach the
                // same handler.
                BaseApplication.getInstance().getAudioManager().onMediaPlayedFromAndroidAuto(appContext, mediaId);
            }

            @Override
            public void onSkipToQueueItem(long id) {
                super.onSkipToQueueItem(id);

                // Queue item ids are the numeric post ids set in generateQue, so turning the id
                // back into a string gives the media id; for example, queue id 1234 becomes
                // "1234".
                BaseApplication.getInstance().getAudioManager().onMediaPlayedFromAndroidAuto(appContext, id + "");
            }

            @Override
            public void onPrepareFromSearch(String query, Bundle extras) {
                super.onPrepareFromSearch(query, extras);

                // The query is only reported to Crashlytics as a non-fatal exception. Playback
                // then starts without using it to choose audio.
                FirebaseCrashlytics.getInstance().recordException(new Exception("onPrepareFromSearch " + query));

                BaseApplication.getInstance().getAudioManager().onPlaySomeAudio(appContext);
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                super.onPlayFromSearch(query, extras);

                // This behaves the same as onPrepareFromSearch: the query is logged, not used for
                // selection.
                FirebaseCrashlytics.getInstance().recordException(new Exception("onPlayFromSearch " + query));

                BaseApplication.getInstance().getAudioManager().onPlaySomeAudio(appContext);
            }
        });
    }

    public static void updateAudioMetadata(String id, Bitmap image, String title, String subTitle, int duration) {
        MediaSessionCompat mediaSession = BaseApplication.getInstance().getAudioManager().getMediaSession();

        mediaSession.setMetadata(getMetadata(id, image, title, subTitle, duration));
    }

    /**
     * Once the audio manager reports PREPARED, the player's own duration replaces the duration
     * argument; before that, the caller's value is published. Album art is set only when an image
     * is given. The media id is the id argument, which startSession fills with the mapped post id.
     */
    private static MediaMetadataCompat getMetadata(String id, Bitmap image, String title, String subTitle, int duration) {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subTitle);

        if (image != null)
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, image);

        long audioDuration = duration;
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            audioDuration = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration();
        }

        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, audioDuration);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id);

        return metadataBuilder.build();
    }

    /**
     * The queue starts with the given post and then adds the posts from getQueFromPost in their
     * returned order. Each queue id is the post id parsed as an int, so ids must be numeric; a
     * non-numeric id throws NumberFormatException, and a null post throws NullPointerException.
     */
    private static List<MediaSessionCompat.QueueItem> generateQue(Context appContext, Realm userRealm, Post post) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();

        // Add current item
        MediaDescriptionCompat description = AndroidAutoBrowserService.createMediaDescriptionCompat(appContext, post, false);
        MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(description, Integer.parseInt(post.getId()));
        queue.add(queueItem);

        // Add all items after it (next posts)
        for (Post itemToAdd : BaseApplication.getInstance().getAudioManager().getQueFromPost(userRealm, post)) {
            description = AndroidAutoBrowserService.createMediaDescriptionCompat(appContext, itemToAdd, false);
            queueItem = new MediaSessionCompat.QueueItem(description, Integer.parseInt(itemToAdd.getId()));
            queue.add(queueItem);
        }

        return queue;
    }

    public static void updateQueIfNeeded(Context appContext, Realm userRealm, Post postToAdd) {
        // No-op
    }
    //endregion

    //region Public Methods
    // Regular updates to playback state
    public static void updatePlaybackState() {
        MediaSessionCompat mediaSession = BaseApplication.getInstance().getAudioManager().getMediaSession();

        mediaSession.setPlaybackState(getState());
    }

    // Regular updates to playback state
    static PlaybackStateCompat getState() {
        // The position stays 0 until the audio is PREPARED, because the player is not asked for
        // its position before then.
        int playbackNow = 0;
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            playbackNow = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition();
        }

        int state = BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

        // Buffering overrides playing or paused whenever audio is not prepared or the audio
        // manager's Android Auto buffering flag is set. For example, while preparing and not
        // playing, this yields STATE_BUFFERING at position 0 with ACTION_PLAY offered.
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio != State.PREPARED || BaseApplication.getInstance().getAudioManager().bufferingShowInAndroidAuto)
            state = PlaybackStateCompat.STATE_BUFFERING;

        // Only the primary action toggles: pause while playing, play otherwise. createBuilder adds
        // the skip and seek actions.
        return createBuilder(BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying() ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY, state, playbackNow).build();
    }

    // Regular updates to playback state
    static PlaybackStateCompat getTimeChangeState() {
        // Reports STATE_FAST_FORWARDING at the player's current position, which is read without
        // the PREPARED check that getState uses.
        return createBuilder(BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying() ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY, PlaybackStateCompat.STATE_FAST_FORWARDING, BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition()).build();
    }

    static PlaybackStateCompat getFinishState() {
        // A finished item is reported as STATE_STOPPED, offering play alongside the common skip
        // and seek actions.
        return createBuilder(PlaybackStateCompat.ACTION_PLAY, PlaybackStateCompat.STATE_STOPPED, BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition()).build();
    }

    static PlaybackStateCompat getErrorState(String message) {
        PlaybackStateCompat.Builder builder = createBuilder(PlaybackStateCompat.ACTION_PLAY, PlaybackStateCompat.STATE_ERROR, BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition());

        // Every error uses the unknown-error code; only the message differs.
        builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, message);

        return builder.build();
    }

    private static PlaybackStateCompat.Builder createBuilder(long action, int state, int playbackNow) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        Bundle extras = new Bundle();
        // The media id extra uses the androidx key string and is put even when no post is playing,
        // in which case its value is null.
        extras.putString("androidx.media.PlaybackStateCompat.Extras.KEY_MEDIA_ID", BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        stateBuilder.setExtras(extras);

        // The active queue item is the playing post id parsed as a long, matching the ids
        // generateQue assigns. It is left unset when nothing plays, and a non-numeric id would
        // throw.
        if (BaseApplication.getInstance().getAudioManager().getPlayingPostId() != null)
            stateBuilder.setActiveQueueItemId(Long.parseLong(BaseApplication.getInstance().getAudioManager().getPlayingPostId()));

        // Skip previous, skip next and seek are always advertised, in addition to the single play
        // or pause action.
        stateBuilder.setActions(action | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SEEK_TO);
        // The speed comes from the saved PlaybackSpeed, for example 1.5 for ONE_FIVE, so
        // controllers extrapolate the position at that rate.
        stateBuilder.setState(state, playbackNow, BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed().speed);

        setPlaybackStateCustomIcons(stateBuilder);

        return stateBuilder;
    }

    private static void setPlaybackStateCustomIcons(PlaybackStateCompat.Builder stateBuilder) {
        // Rewind is added before forward, which fixes their order in the state's custom action
        // list.
        stateBuilder.addCustomAction(CUSTOM_ACTION_REWIND, "Rewind", R.drawable.ic_audio_rewind);
        stateBuilder.addCustomAction(CUSTOM_ACTION_FORWARD, "Forward", R.drawable.ic_audio_forward);
    }
    //endregion
}

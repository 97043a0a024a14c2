/*
 * Builds the media-style playback notification for one post's audio and keeps the media session
 * metadata in step with it. The constructor first cancels the notification with the shared id.
 * When a post id is given, it reads the post, the audio and the current playing timeline from
 * Realm and derives the title, subtitle, image url and duration. It then starts a session through
 * AudioSessionManager and calls updateNotification. updateNotification shows a notification
 * without a large icon, unless a bitmap was already shown, and then loads the image with Glide.
 * When the load ends, it rebuilds the notification and pushes the same text, bitmap and duration
 * into the session metadata. Built notifications are never posted here; they are handed to the
 * callbacks' showNotification.
 */
package com.zenririx.android.minutapominute.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Audio;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;

import io.realm.Realm;

/**
 * Builds and shows the playback notification for the current audio and
 * keeps the media session metadata in sync with it.
 */
class AudioNotificationManager {
    private static final String CHANNEL_ID =
            "sk.zenririx.cz.android.minutapominuteaudio_channel";
    /**
     * The constructor cancels this id before building, so at most one playback notification under
     * it is left from earlier instances.
     */
    public static final int NOTIFICATION_ID = 412;


    private final Context mContext;
    private final NotificationManager mNotificationManager;
    /**
     * These callbacks receive every built notification and are also passed to
     * AudioSessionManager.startSession.
     */
    AudioManager.AudioNotificationCallbacks mCallbacks;

    private final NotificationCompat.Action mPlayAction;
    private final NotificationCompat.Action mPauseAction;
    private final NotificationCompat.Action mForwardAction;
    private final NotificationCompat.Action mRewindAction;
    private final NotificationCompat.Action mPreviousAction;
    private final NotificationCompat.Action mNextAction;

    /**
     * These fields are filled only when the constructor gets a non-empty post id; otherwise they
     * stay null or 0.
     */
    private String title;
    private String subtitle;
    private String image;
    private int duration;
    private String mPostId;
    private String mAudioId;
    private int mImageSize;
    /**
     * Set to true once a bitmap has been shown, so later updateNotification calls skip the bare,
     * icon-less notification. A failed load sets it back to false.
     */
    private boolean mPostImageShown;

    public AudioNotificationManager(Context context, String postId, String audioId, AudioManager.AudioNotificationCallbacks callbacks) {
        mContext = context;
        mCallbacks = callbacks;

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // All six actions are built once and reused. Each PendingIntent sends the matching media
        // button action through MediaButtonReceiver.
        mPlayAction = new NotificationCompat.Action(
                R.drawable.ic_audio_play_notif, "play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context, PlaybackStateCompat.ACTION_PLAY));
        mPauseAction = new NotificationCompat.Action(
                R.drawable.ic_audio_pause_notif, "pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context, PlaybackStateCompat.ACTION_PAUSE));
        mForwardAction = new NotificationCompat.Action(
                R.drawable.ic_audio_forward, "forward",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context, PlaybackStateCompat.ACTION_FAST_FORWARD));
        mRewindAction = new NotificationCompat.Action(
                R.drawable.ic_audio_rewind, "rewind",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context, PlaybackStateCompat.ACTION_REWIND));
        mPreviousAction = new NotificationCompat.Action(
                R.drawable.ic_audio_notif_previous, "previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        mNextAction = new NotificationCompat.Action(
                R.drawable.ic_audio_notif_next, "next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        mNotificationManager.cancel(NOTIFICATION_ID);

        // With a null or empty postId nothing is loaded and no notification is shown from the
        // constructor.
        if (!TextUtils.isEmpty(postId)) {
            mPostId = postId;
            mAudioId = audioId;

            // The Realm instance is closed in finally even if a lookup throws. Only plain strings
            // and ints are kept in fields, so they remain usable after closing.
            Realm realm = Realm.getDefaultInstance();
            try {
            Post post = Post.find(realm, mPostId);
            Audio audio = Audio.find(realm, mAudioId);

            mImageSize = context.getResources().getDimensionPixelSize(R.dimen.audio_player_image_size);
            AudioManager.PlayingTimeline timeline = BaseApplication.getInstance().getAudioManager().getPlayingTimeline();
            // When the timeline has no object, image stays null and updateNotification falls back
            // to the bundled logo.
            AuthorTagCategory authorTag = timeline.getObject(realm);
            if(authorTag != null) {
                image = authorTag.getImageUrl(mImageSize);
            }
            // The title is the short date, a bullet, and the post's HTML message turned into text.
            // Anything over 60 characters is cut to its first 60 and gets "..." added; a
            // 75-character title becomes 63 characters.
            title = post.getDateStringShort(context) + " • " + Html.fromHtml(post.getMessageHtml());
            if(title.length() > 60){
                title = title.substring(0, 60);
                title += "...";
            }
            subtitle = timeline.getTitle(context, realm);
            // Needs Audio.find to have returned a row for mAudioId.
            duration = audio.getDurationInMilis();
            mPostImageShown = false;

            // The session starts with a null bitmap while Realm is still open. The image reaches
            // the session later through updateAudioMetadata.
            AudioSessionManager.startSession(context, realm, null, title, subtitle, mPostId, mAudioId, duration, mCallbacks);
            } finally {
                realm.close();
            }
            // Runs after Realm is closed, because it uses only the copied fields.
            updateNotification();
        }
    }

    public void updateNotification(){
        // Shows a notification at once, while the image still loads, unless an image-bearing one
        // is already up.
        if(!mPostImageShown) {
            showNotification(null);
        }
        if(TextUtils.isEmpty(image)) {
            // With no image url the bundled logo is loaded instead. It is sized to the
            // notification large-icon dimensions, center-cropped, cached on disk and given a 30000
            // ms (30 s) timeout.
            Glide.with(mContext).asBitmap().timeout(30000)
                    .load(R.drawable.ic_audio_notification_logo_cz)
                    .override(mContext.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_width),
                            mContext.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_height))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // On success the notification is rebuilt with the bitmap and the same
                            // bitmap goes into the session metadata.
                            showNotification(resource);
                            AudioSessionManager.updateAudioMetadata(mPostId, resource, title, subtitle, duration);
                            mPostImageShown = true;
                        }
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On failure both the notification and the metadata are refreshed
                            // without a bitmap. Resetting the flag makes the next update show the
                            // bare notification first again.
                            showNotification(null);
                            AudioSessionManager.updateAudioMetadata(mPostId, null, title, subtitle, duration);
                            mPostImageShown = false;
                        }
                        // Nothing is done when Glide clears the target.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });

        } else {
            // Same load and callbacks as the branch above, but from the timeline image url.
            Glide.with(mContext).asBitmap().timeout(30000).load(image)
                    .override(mContext.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_width),
                            mContext.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_height))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            showNotification(resource);
                            AudioSessionManager.updateAudioMetadata(mPostId, resource, title, subtitle, duration);
                            mPostImageShown = true;
                        }
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            showNotification(null);
                            AudioSessionManager.updateAudioMetadata(mPostId, null, title, subtitle, duration);
                            mPostImageShown = false;
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    /**
     * Builds the playback notification with the media controls and hands it
     * to the callbacks to be shown.
     */
    private void showNotification(Bitmap bitmap) {
        // The channel is checked before every build on Android O and above, because a builder's
        // channel id must exist there.
        if (isAndroidOOrHigher()) {
            createChannel();
        }
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mContext, CHANNEL_ID);
        notificationBuilder
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(BaseApplication.getInstance().getAudioManager().getMediaSession().getSessionToken())
                        .setShowActionsInCompactView(1, 2, 3)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_STOP)))
                .setColor(ContextCompat.getColor(mContext, R.color.white))
                .setSmallIcon(R.drawable.ic_logo)
                .setContentIntent(BaseApplication.getInstance().getAudioManager().createPlayerIntent(mContext))
                .setContentTitle(title)
                .setContentText(subtitle)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mContext,
                        PlaybackStateCompat.ACTION_PAUSE));

        if(bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
        }

        notificationBuilder.setShowWhen(false);
        notificationBuilder.addAction(mPreviousAction);
        notificationBuilder.addAction(mRewindAction);
        // Play or pause is chosen from the player state at build time, so the notification must be
        // rebuilt when that state changes.
        notificationBuilder.addAction(BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying() ? mPauseAction : mPlayAction);
        notificationBuilder.addAction(mForwardAction);
        notificationBuilder.addAction(mNextAction);

        Notification notification = notificationBuilder.build();
        // The notification is not posted here; the callbacks decide how to show it.
        mCallbacks.showNotification(notification);
    }

    /**
     * Shows a placeholder with a fixed title and no actions or content intent. It does not read
     * any field the constructor loads, so it works even when no post id was given.
     */
    public void showDummyNotification() {
        if (isAndroidOOrHigher()) {
            createChannel();
        }
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mContext, CHANNEL_ID);
        notificationBuilder
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(BaseApplication.getInstance().getAudioManager().getMediaSession().getSessionToken())
                        .setShowCancelButton(false)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_STOP)))
                .setColor(ContextCompat.getColor(mContext, R.color.red))
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle("Sample Media")
                .setContentText("")
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        notificationBuilder.setShowWhen(false);
        Notification notification = notificationBuilder.build();
        mCallbacks.showNotification(notification);
    }

    private void createChannel() {
        // The channel is created only when it is absent, which leaves an existing channel's
        // settings as they are.
        if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // The user-visible name of the channel.
            CharSequence name = mContext.getString(R.string.notif_channel_audio_title);

            // The user-visible description of the channel.
            String description = mContext.getString(R.string.notif_channel_audio_message);


            // Low importance makes no sound, and lights and vibration are turned off as well.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            // Configure the notification channel.
            mChannel.setDescription(description);

            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    private boolean isAndroidOOrHigher()
    {
        // Notification channels exist from API 26 (O). createChannel is only called behind this
        // check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}

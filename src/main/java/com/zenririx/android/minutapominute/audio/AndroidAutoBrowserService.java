/*
 * Connects Android Auto and other media browsers to the app's audio. On creation it takes the
 * media session owned by the application's audio manager and publishes its token. It then routes
 * the session's play-by-id, queue-skip and search callbacks back into that audio manager. Browsers
 * get one fixed root, and every parent id is answered with an empty child list. Sticky EventBus
 * refresh events, delivered on the main thread, make the service tell connected browsers that the
 * Newest, Downloaded or Bookmarks folders changed. Each event is removed once it is handled, so a
 * later registration does not receive it again.
 */
package com.zenririx.android.minutapominute.audio;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.utils.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AndroidAutoBrowserService extends MediaBrowserServiceCompat {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, that is one hour.
     */
    public static final int AUDIO_LOAD_INTERVAL = 60 * 60 * 1000;
    /**
     * The root id is returned by onGetRoot and checked in onLoadChildren. The other three ids are
     * only used as notifyChildrenChanged targets by the event handlers below.
     */
    private static String MY_MEDIA_ROOT = "Root";
    private static String MY_MEDIA_ROOT_NEWEST = "Newest";
    private static String MY_MEDIA_ROOT_DOWNLOADED = "Downloaded";
    private static String MY_MEDIA_ROOT_BOOKMARKS = "Bookmarks";

    MediaBrowserCompat mediaBrowser;

    @Override
    public void onCreate() {
        super.onCreate();
        // Sticky events posted before this service existed are delivered as soon as it registers.
        // The matching unregister call is in onDestroy.
        EventBus.getDefault().register(this);
        Log.e("testosino", "MyMediaBrowserService onCreate");
        // Builds a browser client aimed at this same service component and connects it. onDestroy
        // disconnects it only if the connection was established.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, AndroidAutoBrowserService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        mediaBrowser.connect();

        // Stores the session from the getter in the audio manager's field, so this method and
        // onDestroy work on that same instance.
        BaseApplication.getInstance().getAudioManager().mMediaSession = BaseApplication.getInstance().getAudioManager().getMediaSession();
        // The token is published during onCreate, so browsers that connect reach the session
        // shared with the audio manager.
        setSessionToken(BaseApplication.getInstance().getAudioManager().mMediaSession.getSessionToken());

        // Replaces the session's callback, so transport commands from any controller land in these
        // overrides.
        BaseApplication.getInstance().getAudioManager().mMediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                super.onPlayFromMediaId(mediaId, extras);
                BaseApplication.getInstance().getAudioManager().onMediaPlayedFromAndroidAuto(AndroidAutoBrowserService.this, mediaId);
            }

            @Override
            public void onSkipToQueueItem(long id) {
                super.onSkipToQueueItem(id);
                // The queue item id is turned into a string, so 42 becomes "42". It then takes the
                // same path as a media id in onMediaPlayedFromAndroidAuto.
                BaseApplication.getInstance().getAudioManager().onMediaPlayedFromAndroidAuto(AndroidAutoBrowserService.this, id + "");
            }

            @Override
            public void onPlay() {
                super.onPlay();
                // A bare play command starts nothing here; only a non-fatal report is recorded.
                FirebaseCrashlytics.getInstance().recordException(new Exception("OnPlay called in browser service"));
            }

            @Override
            public void onPrepareFromSearch(String query, Bundle extras) {
                super.onPrepareFromSearch(query, extras);
                Log.e("googletest", "onPrepareFromSearch query " + query);
                FirebaseCrashlytics.getInstance().recordException(new Exception("onPrepareFromSearch " + query));
                // The query is not used to choose audio. Both prepare and play from search call
                // onPlaySomeAudio with the base context.
                BaseApplication.getInstance().getAudioManager().onPlaySomeAudio(getBaseContext());
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                super.onPlayFromSearch(query, extras);
                Log.e("googletest", "onPlayFromSearch query " + query);
                FirebaseCrashlytics.getInstance().recordException(new Exception("onPlayFromSearch " + query));
                BaseApplication.getInstance().getAudioManager().onPlaySomeAudio(getBaseContext());
            }
        });
        // The session is activated only after its callback is installed, so the first command it
        // receives is handled.
        BaseApplication.getInstance().getAudioManager().mMediaSession.setActive(true);

        // Posts the creation notice through BaseApplication.postOnMain, for the audio player side.
        BaseApplication.postOnMain(new AudioPlayerService.BrowserSessionCreated());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Log.e("testosino", "MyMediaBrowserService onDestroy");
        // Releases the session instance that onCreate stored in the audio manager.
        BaseApplication.getInstance().getAudioManager().mMediaSession.release();
        // Unsubscribing and disconnecting are attempted only after a completed connection.
        if (mediaBrowser.isConnected()) {
            mediaBrowser.unsubscribe(mediaBrowser.getRoot());
            mediaBrowser.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onSearch(String query, Bundle extras, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Beyond the superclass behaviour for the result, only a non-fatal report with the query
        // is recorded.
        super.onSearch(query, extras, result);
        FirebaseCrashlytics.getInstance().recordException(new Exception("Audio test onSearch " + query));
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        Log.e("testosino", "MyMediaBrowserService onGetRoot");

        // Every client gets the same root with no extras, whatever its package or uid.
        return new BrowserRoot(MY_MEDIA_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The result is sent synchronously and the list is empty for every parentId, the root
        // included.
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        Log.e("testosino", "MyMediaBrowserService onLoadChildren");

        if (MY_MEDIA_ROOT.equals(parentId)) {
            // The root currently has no children; an empty list is sent.
        }

        result.sendResult(mediaItems);
    }

    private void loadDataIfNeeded() {
    }
    private String getAudioCategoryId() {
        return null;
    }

    /**
     * Builds a browsable folder item whose extras carry content-style hint keys that media
     * browsers read to lay out its children.
     */
    private MediaBrowserCompat.MediaItem createBrowsableMediaItem(String mediaId,
                                                                  String folderTitle,
                                                                  Uri iconUri) {

        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(mediaId);
        builder.setTitle(folderTitle);
        builder.setIconUri(iconUri);
        Bundle extras = new Bundle();
        extras.putInt("android.media.browse.CONTENT_STYLE_SINGLE_ITEM_HINT", 3);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        builder.setExtras(extras);
        MediaDescriptionCompat mediaDescriptionCompat = builder.build();
        return new MediaBrowserCompat.MediaItem(mediaDescriptionCompat, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Wraps the post's description as a playable, not browsable, item.
     */
    private static MediaBrowserCompat.MediaItem createMediaItem(Context context, Post post) {
        MediaDescriptionCompat mediaDescriptionCompat = createMediaDescriptionCompat(context, post, true);
        return new MediaBrowserCompat.MediaItem(mediaDescriptionCompat, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * The media id comes from the post id and the title from the post title. The subtitle is the
     * audio duration formatted by StringUtils, so post.getAudio() must not be null. The context
     * and addTime parameters are not read.
     */
    public static MediaDescriptionCompat createMediaDescriptionCompat(Context context, Post post, boolean addTime) {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(post.getId());
        builder.setTitle(post.getTitle());
        builder.setSubtitle(StringUtils.getFormattedTime(post.getAudio().getDurationInMilis()));
        builder.setExtras(new Bundle());
        return builder.build();
    }

    /**
     * Each handler is sticky and runs on the main thread. It notifies browsers and then removes
     * its own sticky event so the refresh is not repeated.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onrefreshDownloaded(AudioAndroidAutoDownloadsListRefresh event) {
        notifyChildrenChanged(MY_MEDIA_ROOT_DOWNLOADED);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshAllAudio(AudioAndroidAutoListRefresh event) {
        // A full refresh invalidates all three folders at once.
        notifyChildrenChanged(MY_MEDIA_ROOT_NEWEST);
        notifyChildrenChanged(MY_MEDIA_ROOT_DOWNLOADED);
        notifyChildrenChanged(MY_MEDIA_ROOT_BOOKMARKS);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshBookmarks(AudioAndroidAutoBookmarksListRefresh event) {
        notifyChildrenChanged(MY_MEDIA_ROOT_BOOKMARKS);
        EventBus.getDefault().removeStickyEvent(event);
    }

    public static class AudioAndroidAutoListRefresh {

    }

    public static class AudioAndroidAutoDownloadsListRefresh {

    }

    public static class AudioAndroidAutoBookmarksListRefresh {

    }
}

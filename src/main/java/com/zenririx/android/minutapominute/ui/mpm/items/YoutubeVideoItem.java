/*
 * Binds a post's YouTube video into a recycled list row. It resets the row's long-click listener
 * and title, wires the play and share gestures, and loads the thumbnail with Glide. The title
 * comes from a YoutubeVideo record in the caller's Realm. When no record exists, the title area is
 * hidden and YoutubeVideoTitleService.loadYoutubeVideo is asked to fetch the title. The Realm
 * passed in must be open for the duration of this call.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.YoutubeVideo;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.YoutubeVideoTitleService;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import io.realm.Realm;

public class YoutubeVideoItem {
    public static void showYoutubeVideo(Realm r, final MpmItemViewHolder viewHolder, final Context context, final Post item) {
        viewHolder.videoHolder.setWidthHeight(context, true);
        viewHolder.videoPlay.setVisibility(View.VISIBLE);
        viewHolder.videoHolder.setVisibility(View.VISIBLE);
        // Cleared on every bind because the holder is reused; without this, a listener left from
        // an earlier post would share that post's link.
        viewHolder.videoPlay.setOnLongClickListener(null);
        viewHolder.videoTitle.setText("");

        viewHolder.videoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read at click time, not bind time. With a null post,
                // openSupportedScreenOrWeb sends this watch URL to its YouTube branch. That branch
                // fires an ACTION_VIEW intent and falls back to the normal web path if the intent
                // fails.
                String youtubeVideoId = item.getYoutubeVideoId();
                String youtubeVideoUrl = "https://www.youtube.com/watch?v=" + youtubeVideoId;
                DennikArticleOpenner.openSupportedScreenOrWeb(context, youtubeVideoUrl, null);

            }
        });

        // Sharing is offered only when the post has an embed link, and that embed link, not the
        // watch URL, is what gets shared.
        if (!TextUtils.isEmpty(item.getLinkEmbed())) {
            viewHolder.videoPlay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (context instanceof ShareView.ShareHandler) {
                        ((ShareView.ShareHandler) context).onShareClick(item.getLinkEmbed());
                    }
                    viewHolder.videoPlay.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    // Returning true consumes the long press, so the play click does not fire as
                    // well.
                    return true;
                }
            });
        }

        final String thumbnailUrl = NetworkingUtils.toServerUrl("http://img.youtube.com/vi/" + item.getYoutubeVideoId() + "/mqdefault.jpg");
        viewHolder.videoThumbnail.setIsYoutubeVideo(true);
        // The holder's tag stores the thumbnail URL it last loaded. When a rebind brings the same
        // URL, the image is left alone to avoid a flash of the placeholder.
        if (!thumbnailUrl.equals(viewHolder.videoHolder.getTag())) {
            // This fill and the Glide placeholder both give the white 10% tint in dark mode and
            // the black one in light mode.
            viewHolder.videoThumbnail.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.color_white_10_opacity : R.color.color_black_10_opacity);
            Glide
                    .with(context)
                    .load(thumbnailUrl)
                    .placeholder(!BaseApplication.getInstance().isDarkModeActive() ? R.color.color_black_10_opacity : R.color.color_white_10_opacity)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .dontAnimate()
                    .into(viewHolder.videoThumbnail);
        }
        viewHolder.videoHolder.setTag(thumbnailUrl);

        // Looks up the cached title record in the caller's Realm, keyed by video id.
        final YoutubeVideo video = YoutubeVideo.find(r, item.getYoutubeVideoId());

        if (video != null) {
            viewHolder.videoTitle.setText(video.realmGet$title());
            viewHolder.videoTitleHolder.setVisibility(View.VISIBLE);
        } else {
            viewHolder.videoTitle.setText(null);
            viewHolder.videoTitleHolder.setVisibility(View.GONE);
            // Requests the title using both the video id and the embed link. This bind leaves the
            // title hidden.
            YoutubeVideoTitleService.loadYoutubeVideo(context, item.getYoutubeVideoId(), item.getLinkEmbed());
        }
    }
}

/*
 * Binds one Post into an MpmItemViewHolder by calling item helpers in a fixed order. Topics and
 * main text come first. Next come the advert and the image, each shown or cleared. Last comes at
 * most one content block, chosen in priority order: YouTube video, then tweet, then link embed.
 */
package com.zenririx.android.minutapominute.ui.mpm;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.items.AdvertisingItem;
import com.zenririx.android.minutapominute.ui.mpm.items.ImageItem;
import com.zenririx.android.minutapominute.ui.mpm.items.MpmItemMainItem;
import com.zenririx.android.minutapominute.ui.mpm.items.TopicItem;
import com.zenririx.android.minutapominute.ui.mpm.items.TwitterItem;
import com.zenririx.android.minutapominute.ui.mpm.items.YoutubeVideoItem;

import io.realm.Realm;

public class MpmItemView {

  public static void showMpm(Realm realm,
      MpmItemViewHolder holder,
      Context context, Post mpmData, String topic, String adId, boolean isTimeline) {

    TopicItem.showTopics(holder, context, mpmData, topic);
    MpmItemMainItem.showMpmMainData(holder, context, mpmData);

    // An advert needs ads enabled and a non-empty adId; otherwise the holder is hidden and the
    // billboard tag cleared, so a reused row keeps no tag from an earlier advert.
    if (BaseApplication.getInstance().getAdData().isAdEnabled() && !TextUtils.isEmpty(adId)) {
      AdvertisingItem.showAdvertising(holder, context, adId);
    } else {
      holder.advertisingHolder.setVisibility(View.GONE);
      holder.advertisingBillboardHolder.setTag(null);
    }

    // Example: a timeline post with an image that may be shown but with showImageInTimeline false
    // gets its image cleared; outside the timeline the same post shows it.
    if (mpmData.containsImage() && mpmData.canImageBeShown() && (!isTimeline
        || mpmData.showImageInTimeline())) {
      ImageItem.showImage(holder, context, mpmData);
    } else {
      ImageItem.clearImage(holder);
    }

    // content - first try video, then twitter and then link
    if (!TextUtils.isEmpty(mpmData.getYoutubeVideoId())) {
      YoutubeVideoItem.showYoutubeVideo(realm, holder, context, mpmData);
    } else if (mpmData.getTwitterId() != null) {
      TwitterItem.showTwitter(holder, context, mpmData);
    } else if (!TextUtils.isEmpty(mpmData.getLinkEmbed())) {
      // If the post has no video, tweet or link embed, this method leaves the content views as
      // they were.
      MpmItemMainItem.enableHasMoreContentButton(context, mpmData, holder);
    }
  }
}

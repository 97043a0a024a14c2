/*
 * Keeps references to every subview of a post row so binding code can reach them without repeated
 * lookups. The constructor looks up each id under the root. It falls back to the root itself when
 * no mpm_holder exists and links the tag scroller to the activity's SwipeRefreshLayout if one is
 * present. clearViews returns the optional parts to a default state. setupItemPaddings and
 * setColors apply the app's padding and dark-mode settings.
 */
package com.zenririx.android.minutapominute.ui.mpm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.AutoArrangeLayout;
import com.zenririx.android.minutapominute.utils.HorizontalScrollViewWithListener;
import com.zenririx.android.minutapominute.utils.ResizableFrameLayout;
import com.zenririx.android.minutapominute.utils.ResizableImageView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class MpmItemViewHolder {

  /**
   * Only setupItemPaddings uses this view; it is the mpm_holder child, or the row root when that
   * id is absent.
   */
  private View mainHolder;

  public ImageView shareIcon;
  public View separator;
  public TextView messageTextView;
  public ResizableImageView videoThumbnail;
  public ImageView mainImageView;
  public TextView timeLabel;
  public ResizableFrameLayout videoHolder;
  public ImageView videoPlay;
  public TextView imageDescriptionLabel;
  public View importantLine;
  public ViewGroup twitterHolder;
  public LinearLayout tweetProgress;
  public TextView videoTitle;
  public View imageHolder;
  public ImageView imagePreviewIcon;
  public ProgressWheel tweetProgressBar;
  public LinearLayout videoTitleHolder;
  public View lastItemEmptySpace;
  public View unreadCircleIndicator;
  public View showMoreHolder;
  public TextView showMoreLabel;
  public LinearLayout timeShareHolder;
  public View showMoreColorView;
  public View advertisingHolder;
  public View advertisingSeparator;
  public RelativeLayout advertisingBillboardHolder;
  public View advertisingPlaceHolder;

  public LinearLayout mTagsHolder;
  public HorizontalScrollViewWithListener mTagsScroll;
  public AutoArrangeLayout mTagsAutoArrangeLayout;

  public ImageView menuIcon;

  public MpmItemViewHolder(View rootView) {
    mainHolder = rootView.findViewById(R.id.mpm_holder);
    // The fallback keeps setupItemPaddings from failing on layouts without an mpm_holder view.
    if(mainHolder == null){
      mainHolder = rootView;
    }
    shareIcon = rootView.findViewById(R.id.shareIcon);
    separator = rootView.findViewById(R.id.separator);
    messageTextView = rootView.findViewById(R.id.mpm_text);
    videoThumbnail = rootView.findViewById(R.id.thumbnail);
    mainImageView = rootView.findViewById(R.id.image);
    videoHolder = rootView.findViewById(R.id.youtubeHolder);
    videoPlay = rootView.findViewById(R.id.youtubePlay);
    imageDescriptionLabel = rootView.findViewById(R.id.image_desc);
    timeLabel = rootView.findViewById(R.id.mpm_time);
    importantLine = rootView.findViewById(R.id.mpm_importantLine);
    twitterHolder = rootView.findViewById(R.id.twitterHolder);
    tweetProgress = rootView.findViewById(R.id.mpm_tweetProgress);

    videoTitle = rootView.findViewById(R.id.youtube_title);
    videoTitleHolder = rootView.findViewById(R.id.youtube_title_holder);
    imageHolder = rootView.findViewById(R.id.imageHolder);
    imagePreviewIcon = rootView.findViewById(R.id.imagePreviewIcon);
    tweetProgressBar = rootView.findViewById(R.id.loadingProgress);

    lastItemEmptySpace = rootView.findViewById(R.id.lastItemEmptySpace);

    unreadCircleIndicator = rootView.findViewById(R.id.mpm_unread_circle_indicator);

    showMoreHolder = rootView.findViewById(R.id.show_html_holder);
    showMoreLabel = rootView.findViewById(R.id.show_html_label);
    showMoreColorView = rootView.findViewById(R.id.show_html_color_view);

    advertisingHolder = rootView.findViewById(R.id.advertisingHolder);
    advertisingSeparator = rootView.findViewById(R.id.advertisingSeparator);
    advertisingBillboardHolder = rootView.findViewById(R.id.advertisingBillboardHolder);
    advertisingPlaceHolder = rootView.findViewById(R.id.advertisingBilboardPlaceholder);

    timeShareHolder = rootView.findViewById(R.id.mpm_timeShareHolder);

    mTagsHolder = rootView.findViewById(R.id.tagsHolder);
    mTagsScroll = rootView.findViewById(R.id.tagsScrollHolder);
    mTagsAutoArrangeLayout = rootView.findViewById(R.id.tagsHolderAutoArrange);

    // The cast assumes the tag scroller's context is an AppCompatActivity, and mTagsScroll must
    // exist in the layout, or this line throws.
    SwipeRefreshLayout swipeRefreshLayout = ((AppCompatActivity)mTagsScroll.getContext()).findViewById(R.id.swipeRefresh);
    // Only screens with a swipeRefresh view get this link; the layout is passed to the tag
    // scroller's setter for use while it scrolls.
    if(swipeRefreshLayout!=null){
      mTagsScroll.setSwipeRefreshToDisableTouchWhenScrolling(swipeRefreshLayout);
    }

    menuIcon = rootView.findViewById(R.id.menuIcon);
  }

  /**
   * Hides the video, tweet, image, description, show-more, advert, preview icon, unread dot and
   * menu. It restores both separators to visible. Every one of these views must exist in the
   * layout, since any null reference throws here.
   */
  public void clearViews() {
    videoHolder.setVisibility(View.GONE);
    tweetProgress.setVisibility(View.GONE);
    twitterHolder.setVisibility(View.GONE);
    imageHolder.setVisibility(View.GONE);
    imageDescriptionLabel.setVisibility(View.GONE);
    showMoreHolder.setVisibility(View.GONE);
    // Removing the children drops tweet views added for an earlier post, so they do not pile up in
    // a reused row.
    twitterHolder.removeAllViews();
    lastItemEmptySpace.setVisibility(View.GONE);
    separator.setVisibility(View.VISIBLE);
    advertisingHolder.setVisibility(View.GONE);
    advertisingSeparator.setVisibility(View.VISIBLE);
    imagePreviewIcon.setVisibility(View.GONE);
    unreadCircleIndicator.setVisibility(View.GONE);
    menuIcon.setVisibility(View.GONE);
  }

  /**
   * Sets only the horizontal padding; top and bottom are set to zero, replacing any vertical
   * padding from the layout.
   */
  public void setupItemPaddings() {
    int paddingReducesMain =
        BaseApplication.getInstance().getPaddingData().getReducesPadding();

    mainHolder.setPadding(paddingReducesMain,
        0, paddingReducesMain, 0);
  }

  public void setColors() {
    // The separator resource is chosen by dark mode first, and tintSeparator then runs on the same
    // view.
    separator
        .setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.separator_dark : R.color.separator);
    unreadCircleIndicator.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_red_dark : R.drawable.circle_red);

    BaseApplication.getInstance().getColoringUtils().tintSeparator(separator);
    BaseApplication.getInstance().getColoringUtils().tintGrayIcon(shareIcon);
    BaseApplication.getInstance().getColoringUtils().ripple(shareIcon);
  }
}

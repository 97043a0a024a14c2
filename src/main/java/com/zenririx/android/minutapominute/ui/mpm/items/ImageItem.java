/*
 * Binds a post's image into a list row and loads the preview with Glide. A tap either opens a
 * target link or shows the photo screen, and the description is shown or hidden. The image
 * holder's tag records which preview URL is on screen: it is set only after Glide delivers the
 * image and cleared on failure, by clearImage or before a new load. Because of this, rebinding the
 * same post skips the reload. The description is rendered by the main item's HTML setup, so its
 * links use the same click spans as the message text.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.PhotoActivity;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;

public class ImageItem {

    public static void showImage(final MpmItemViewHolder vh, final Context context,
                                 final Post item) {
        vh.imageHolder.setVisibility(View.VISIBLE);

        // The load is skipped when the tag equals either the preview or the full image URL; both
        // must be non-null, because equals is called on them.
        if (!(item.getImage().getImagePreview().equals(vh.imageHolder.getTag())
                || item.getImage().getImage().equals(vh.imageHolder.getTag()))) {
            vh.imageHolder.setTag(null);
            // A theme-dependent color resource replaces the view's content at once, so a recycled
            // row does not keep the previous post's picture while the new one loads.
            vh.mainImageView.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.color_white_10_opacity : R.color.color_black_10_opacity);
            // The request times out after 10000 milliseconds, caches both source and transformed
            // data on disk, and disables Glide's default animation.
            Glide.with(context)
                    .load(item.getImage().getImagePreview())
                    .placeholder(!BaseApplication.getInstance().isDarkModeActive() ? R.color.color_black_10_opacity : R.color.color_white_10_opacity)
                    .dontAnimate()
                    .timeout(10000)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            vh.imageHolder.setTag(null);
                            // Returning false lets Glide apply its own failure handling to the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                // The tag is set to the preview URL, which satisfies the check
                                // above on the next bind. Any exception while reading the image is
                                // swallowed.
                                vh.imageHolder.setTag(item.getImage().getImagePreview());
                            } catch (Exception e) {
                            }
                            // Returning false lets Glide put the drawable into the view itself.
                            return false;
                        }

                    })
                    .into(vh.mainImageView);
        }

        // The preview icon is shown in exactly the case where a tap opens the photo screen: no
        // target link, or a link equal to the preview URL.
        if (item.getImage().getTargetLink() == null || item.getImage().getTargetLink().equals(item.getImage().getImagePreview())) {
            vh.imagePreviewIcon.setVisibility(View.VISIBLE);
        }
        vh.mainImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A target link that differs from the preview URL is opened through the article
                // opener together with the post. Otherwise the photo screen gets both the preview
                // and the full image URLs.
                if (item.getImage().getTargetLink() != null && !item.getImage().getTargetLink().equals(item.getImage().getImagePreview())) {
                    DennikArticleOpenner.openSupportedScreenOrWeb(context, item.getImage().getTargetLink(), item);
                } else {
                    PhotoActivity.start(context, item.getImage().getImagePreview(), item.getImage().getImage(), vh.mainImageView);
                }
            }

        });
        if (!TextUtils.isEmpty(item.getImage().getDescription())) {
            vh.imageDescriptionLabel.setVisibility(View.VISIBLE);

            final String description = item.getImage().getDescription();
            MpmItemMainItem.setupHtmlText(vh.imageDescriptionLabel, context, item, description);

            BaseApplication.getInstance().getColoringUtils().tintGrayText(vh.imageDescriptionLabel);
            // This pixel size is applied after setupHtmlText has set its own dip size, so it
            // overrides the message font size for the description.
            vh.imageDescriptionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.mpm_item_font_description));
        } else {
            vh.imageDescriptionLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Forgets the displayed preview, so the next showImage call reloads the image even for the
     * same post.
     */
    public static void clearImage(final MpmItemViewHolder vh) {
        vh.imageHolder.setTag(null);
    }

}

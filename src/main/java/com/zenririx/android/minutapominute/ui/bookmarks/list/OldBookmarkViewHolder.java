/*
 * Fills one bookmark row and routes its taps. The constructor looks up the row's views once and
 * sets the fixed share icon. The adapter calls showBookmark on every bind, and it resets the
 * per-day spacing, texts, image and listeners, so a recycled row shows only the current bookmark.
 * setupPaddings and updateColors take the app-wide padding and colors from BaseApplication. The
 * delete, separator and empty-space views are package-private so the adapter can change them
 * directly.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;

/**
 * One row of listitem_old_bookmark: a bookmarked web page with its site, day time and image. A tap
 * opens the page; the share icon hands its link to the handler. The adapter wires the delete
 * button.
 */
class OldBookmarkViewHolder {

    /**
     * Receives the share tap and long press with the bookmark's URL.
     */
    private OldBookmarksAdapter.BookmarkInterface handler;

    private View holder;
    private TextView title;
    private TextView description;
    private ImageView image;
    private TextView host;
    private TextView date;
    private ImageView shareIcon;

    /**
     * The adapter reads and changes these three views itself, without any method here.
     */
    View delete;
    View separator;
    View lastItemEmptySpace;

    OldBookmarkViewHolder(View row, OldBookmarksAdapter.BookmarkInterface handler) {
        this.handler = handler;
        holder = row.findViewById(R.id.holder);
        title = row.findViewById(R.id.bookmark_title);
        description = row.findViewById(R.id.bookmark_description);
        image = row.findViewById(R.id.bookmark_image);
        host = row.findViewById(R.id.bookmark_host);
        date = row.findViewById(R.id.bookmark_date);
        shareIcon = row.findViewById(R.id.shareIcon);
        delete = row.findViewById(R.id.delete);
        separator = row.findViewById(R.id.separator);
        lastItemEmptySpace = row.findViewById(R.id.lastItemEmptySpace);

        // Set only once here, because the icon is the same for every bookmark.
        shareIcon.setImageResource(R.drawable.ic_share_black);
    }

    void setupPaddings() {
        // Only the left and right padding come from the padding data; the top and bottom padding
        // stay as the layout gives them.
        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        holder.setPadding(padding, holder.getPaddingTop(), padding, holder.getPaddingBottom());
    }

    void showBookmark(final Context context, final Bookmark bookmark) {
        // The adapter changes these only for the last row of a day; a recycled row starts clean.
        lastItemEmptySpace.setVisibility(View.GONE);
        separator.setVisibility(View.VISIBLE);

        title.setText(bookmark.getTitle());
        description.setText(bookmark.getDescription());
        // TextUtils.isEmpty is also true for null, so a missing description hides the field
        // instead of leaving a blank line.
        description.setVisibility(TextUtils.isEmpty(bookmark.getDescription()) ? View.GONE : View.VISIBLE);
        host.setText(bookmark.getHost());
        date.setText(bookmark.getTimeString());

        if (TextUtils.isEmpty(bookmark.getImageUrl())) {
            // Clearing the Glide target cancels a load still pending for the row's previous
            // bookmark, so its image cannot appear late in this row.
            Glide.with(context).clear(image);
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            Glide.with(context).load(bookmark.getImageUrl()).into(image);
        }

        // Listeners are replaced on every bind so they capture this bookmark and not the one the
        // recycled row showed before.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DennikArticleOpenner.openSupportedScreenOrWeb(context, bookmark.getUrl(), null);
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onShareClick(bookmark.getUrl());
            }
        });
        shareIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                handler.onLongShareClick(bookmark.getUrl());
                // Returning true consumes the long press, so the plain click does not fire as
                // well.
                return true;
            }
        });
    }

    void updateColors() {
        BaseApplication.getInstance().getColoringUtils().ripple(holder);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(title);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(description);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(host);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(date);
        BaseApplication.getInstance().getColoringUtils().tintGrayIcon(shareIcon);
        // The cast requires R.id.delete to be a TextView in the layout; any other view type throws
        // ClassCastException.
        BaseApplication.getInstance().getColoringUtils().tintRedText((TextView) delete);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator);
    }
}

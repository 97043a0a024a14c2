/*
 * Feeds the sticky-header list with one row per bookmark, grouped under day headers keyed by each
 * bookmark's day timestamp. Rows are recycled through a view holder stored as the row's tag.
 * Tapping delete archives the bookmark through ArchiveBookmarkService, collapses the row with a
 * 200 ms height animation, then calls back into the hosting context, which must implement
 * BookmarkInterface, to redraw the list or show the no-data state. refresh swaps the list
 * reference and redraws.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.services.bookmarks.ArchiveBookmarkService;
import com.zenririx.android.minutapominute.ui.mpm.HeaderViewHolder;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OldBookmarksAdapter extends ArrayAdapter<Bookmark> implements StickyListHeadersAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Bookmark> bookmarks;
    private BookmarkInterface handler;

    OldBookmarksAdapter(Context context, int resource, List<Bookmark> bookmarks) {
        // The superclass receives no items; the list lives in bookmarks and getCount and getItem
        // are overridden to read it.
        super(context, resource);
        // The context must implement BookmarkInterface or this cast throws ClassCastException.
        handler = (BookmarkInterface) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.bookmarks = bookmarks;
    }

    void refresh(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookmarks != null ? bookmarks.size() : 0;
    }

    @Override
    public Bookmark getItem(int position) {
        // Positions past the end return null: with three bookmarks, position 3 gives null.
        if (position + 1 > getCount()) {
            return null;
        }
        return bookmarks.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows from the same day return the same timestamp, which is how the list groups them
        // under one header.
        return getItem(position).getDay().getTime();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Bookmark bookmark = getItem(position);
        return HeaderViewHolder.getHeaderView(context, inflater, convertView, parent, bookmark.isToday(), bookmark.getDateString());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Bookmark bookmark = getItem(position);
        final OldBookmarkViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_old_bookmark, parent, false);
            viewHolder = new OldBookmarkViewHolder(convertView, handler);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OldBookmarkViewHolder) convertView.getTag();
        }
        final View rowView = convertView;

        convertView.setVisibility(View.VISIBLE);
        viewHolder.setupPaddings();

        viewHolder.showBookmark(context, bookmark);
        viewHolder.updateColors();

        final boolean lastEmptySpaceShown;

        // The last row of a day group, where the next row has a different header id, gets extra
        // bottom space and a hidden separator. For days A, A, B, position 1 takes this branch;
        // position 2 does not, since it has no next row.
        if ((position + 1) < getCount() && getHeaderId(position) != getHeaderId(position + 1)) {
            lastEmptySpaceShown = true;
            viewHolder.lastItemEmptySpace.setVisibility(View.VISIBLE);
            viewHolder.separator.setVisibility(View.INVISIBLE);
        } else {
            lastEmptySpaceShown = false;
        }

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkingUtils.isConnected(context)) {
                    // The row collapses down to its group-gap height so the space between days
                    // remains, or fully to 0 when it has no gap.
                    int height = 0;
                    if (lastEmptySpaceShown) {
                        height = viewHolder.lastItemEmptySpace.getHeight();
                    }
                    // Archiving starts before the animation; when offline nothing is archived and
                    // only the error view is shown.
                    ArchiveBookmarkService.archiveBookmark(context, bookmark);
                    deleteCell(rowView, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Restores wrap-content height so the recycled row is not reused at
                            // its collapsed size.
                            rowView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            rowView.requestLayout();

                            // The adapter still counts the deleted row here, so a count of 1 means
                            // it was the only bookmark and the no-data view is shown; otherwise
                            // the list is rebuilt from stored data.
                            if (getCount() <= 1) {
                                handler.showNoData();
                            } else {
                                handler.showBookmarks();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    }, height);
                } else {
                    handler.showNetworkErrorView();
                }
            }
        });

        return convertView;
    }

    private void deleteCell(final View v, Animation.AnimationListener listener, final int emptySpaceHeight) {
        // Starting height, measured once before the animation runs.
        final int initialHeight = v.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame is skipped; the end listener restores the height.
                if (interpolatedTime == 1) {
                    return;
                }

                // Height shrinks linearly toward the target: starting at 120 with a 40 gap, at
                // half time it is 120 - 40 = 80.
                v.getLayoutParams().height = initialHeight - (int) ((initialHeight - emptySpaceHeight) * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        anim.setDuration(200);
        v.startAnimation(anim);
    }

    /**
     * Callbacks through which rows ask the hosting screen to redraw, show no data, report a
     * network error or open sharing.
     */
    public interface BookmarkInterface {
        void showNoData();

        void showBookmarks();

        void showNetworkErrorView();

        void onShareClick(String minutaLink);

        void onLongShareClick(String minutaLink);
    }
}

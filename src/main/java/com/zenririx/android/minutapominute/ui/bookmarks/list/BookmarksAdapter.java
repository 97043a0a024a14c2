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
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.bookmarks.ArchiveBookmarkService;
import com.zenririx.android.minutapominute.ui.mpm.HeaderViewHolder;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemView;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import io.realm.Realm;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Bookmarked posts under sticky day headers. Each row is the post row of the timeline, with the
 * menu icon as the archive control. Like OldBookmarksAdapter it keeps its own list; the posts are
 * read through a Realm that the adapter opens on demand and closeRealm closes.
 */
public class BookmarksAdapter extends ArrayAdapter<Bookmark> implements StickyListHeadersAdapter {

    private Context context;
    private LayoutInflater inflater;
    private BookmarkInterface handler;
    private Realm mRealm;

    List<Bookmark> bookmarks;

    /**
     * Row that is animated away on the next redraw, -1 for none. Set by the archive control and by
     * BookmarksActivity.removeBookmark.
     */
    int positionToRemoveBookmark = -1;

    BookmarksAdapter(Context context, int resource, List<Bookmark> bookmarks) {
        super(context, resource);
        // The context must implement BookmarkInterface.
        handler = (BookmarkInterface) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.bookmarks = bookmarks;
    }

    void refresh(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        notifyDataSetChanged();
    }

    void closeRealm() {
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    private Realm getRealm() {
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    @Override
    public int getCount() {
        return bookmarks != null ? bookmarks.size() : 0;
    }

    @Override
    public Bookmark getItem(int position) {
        if (position + 1 > getCount()) {
            return null;
        }
        return bookmarks.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        return getItem(position).getDay().getTime();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Bookmark bookmark = getItem(position);
        return HeaderViewHolder.getHeaderView(context, inflater, convertView, parent, bookmark.isToday(), bookmark.getDateString());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Bookmark bookmark = getItem(position);
        final MpmItemViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_mpm_item, parent, false);
            viewHolder = new MpmItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MpmItemViewHolder) convertView.getTag();
        }
        final View rowView = convertView;

        convertView.setVisibility(View.VISIBLE);
        viewHolder.clearViews();
        viewHolder.setColors();
        viewHolder.setupItemPaddings();

        // BookmarksActivity lists only bookmarks whose post is stored.
        Post post = bookmark.getPost(getRealm());
        MpmItemView.showMpm(getRealm(), viewHolder, context, post, null, null, false);
        viewHolder.timeLabel.setText(post.getDateStringShort(context));

        // The last row of a day gets extra bottom space and no separator.
        final boolean lastEmptySpaceShown;
        if ((position + 1) < getCount() && getHeaderId(position) != getHeaderId(position + 1)) {
            lastEmptySpaceShown = true;
            viewHolder.lastItemEmptySpace.setVisibility(View.VISIBLE);
            viewHolder.separator.setVisibility(View.INVISIBLE);
        } else {
            lastEmptySpaceShown = false;
        }

        viewHolder.menuIcon.setVisibility(View.VISIBLE);
        viewHolder.menuIcon.setImageResource(R.drawable.ic_mpm_detail_bookmark_black);
        BaseApplication.getInstance().getColoringUtils().tintGrayIcon(viewHolder.menuIcon);
        BaseApplication.getInstance().getColoringUtils().ripple(viewHolder.menuIcon);
        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkingUtils.isConnected(context)) {
                    handler.onArchiveStarted(bookmark.getId());
                    ArchiveBookmarkService.archiveBookmark(context, bookmark);
                    positionToRemoveBookmark = position;
                    notifyDataSetChanged();
                } else {
                    handler.showNetworkErrorView();
                }
            }
        });

        if (position == positionToRemoveBookmark) {
            positionToRemoveBookmark = -1;
            // The row collapses to its empty space, so the day gap stays visible.
            int height = lastEmptySpaceShown ? viewHolder.lastItemEmptySpace.getHeight() : 0;
            deleteCell(rowView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The row view is recycled for other items.
                    rowView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rowView.requestLayout();

                    // The activity leaves bookmarks in progress out of the new list, and shows the
                    // empty state when none is left.
                    handler.showBookmarks();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            }, height);
        }

        return convertView;
    }

    /**
     * Shrinks v from its measured height to emptySpaceHeight over 200 ms.
     */
    private void deleteCell(final View v, Animation.AnimationListener listener, final int emptySpaceHeight) {
        final int initialHeight = v.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    return;
                }

                v.getLayoutParams().height = initialHeight - (int) ((initialHeight - emptySpaceHeight) * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setAnimationListener(listener);
        anim.setDuration(200);
        v.startAnimation(anim);
    }

    /**
     * Callbacks the adapter calls on its hosting activity.
     */
    public interface BookmarkInterface {
        void showNoData();

        void showBookmarks();

        void showNetworkErrorView();

        void onArchiveStarted(String bookmarkId);
    }
}

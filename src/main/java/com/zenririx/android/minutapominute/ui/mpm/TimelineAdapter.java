package com.zenririx.android.minutapominute.ui.mpm;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Post;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Timeline rows of MainActivity, one post each, under sticky day headers. Posts are read by id
 * through a Realm that the adapter opens on demand and closeRealm closes. Rows that a refresh
 * merges in are added to the activity's unread lists.
 */
public class TimelineAdapter extends ArrayAdapter<TimelineAdapter.UiPost> implements StickyListHeadersAdapter {

    /** An ad follows every AD_INTERVAL-th post, one placement each, in the order AdData gives. */
    private static final int AD_INTERVAL = 10;

    private Context context;
    private LayoutInflater inflater;
    private TimelineAdapterInterface handler;
    private MainActivity activity;
    private StickyListHeadersListView listView;
    private Realm mRealm;

    public ArrayList<UiPost> listData = new ArrayList<>();

    public TimelineAdapter(Context context, int resource, ArrayList<String> postIds, StickyListHeadersListView listView) {
        super(context, resource);
        // The context must be the MainActivity, which implements TimelineAdapterInterface.
        handler = (TimelineAdapterInterface) context;
        activity = (MainActivity) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listView = listView;
        listData.addAll(toUiPosts(postIds));
    }

    /**
     * Rows restored from saved state; the unread lists are restored by the activity.
     */
    public void setInitialData(ArrayList<UiPost> data) {
        listData.clear();
        listData.addAll(data);
        activity.stopRemovingUnreadItemsWhileModifyingList();
        notifyDataSetChanged();
    }

    /**
     * Unread entries whose rows are gone are dropped with them.
     */
    public void replaceData(ArrayList<String> postIds) {
        listData.clear();
        listData.addAll(toUiPosts(postIds));
        activity.mUnreadItems.retainAll(listData);
        activity.mUnreadItemsForCounter.retainAll(listData);
        activity.stopRemovingUnreadItemsWhileModifyingList();
        notifyDataSetChanged();
    }

    public void addData(ArrayList<String> postIds) {
        listData.addAll(toUiPosts(postIds));
        activity.stopRemovingUnreadItemsWhileModifyingList();
        notifyDataSetChanged();
    }

    /**
     * The loaded page replaces the rows down to newestItemDate, the date of its oldest post. Older
     * rows follow from the closest one at or before that date. Page rows that were not shown
     * before become unread, and the row at the top of the screen keeps its place.
     */
    public void mergeData(ArrayList<String> postIds, Date newestItemDate) {
        ArrayList<UiPost> merged = toUiPosts(postIds);
        ArrayList<String> currentIds = new ArrayList<>();
        for (UiPost uiPost : listData) {
            currentIds.add(uiPost.itemId);
        }
        Post closestPost = Post.getClosestPost(getRealm(), currentIds, newestItemDate.getTime());
        if (closestPost != null) {
            for (int i = getPositionForMpmId(closestPost.getId()); i < listData.size(); i++) {
                if (!merged.contains(listData.get(i))) {
                    merged.add(listData.get(i));
                }
            }
        }

        for (UiPost uiPost : merged) {
            if (!listData.contains(uiPost)) {
                activity.mUnreadItems.add(uiPost);
                activity.mUnreadItemsForCounter.add(uiPost);
            }
        }

        ListView list = listView.getWrappedList();
        int firstPosition = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
        UiPost firstVisible = firstPosition >= 0 && firstPosition < listData.size() ? listData.get(firstPosition) : null;
        int top = list.getChildCount() > 0 ? list.getChildAt(0).getTop() : 0;

        listData.clear();
        listData.addAll(merged);
        activity.stopRemovingUnreadItemsWhileModifyingList();
        notifyDataSetChanged();

        if (firstVisible != null && listData.contains(firstVisible)) {
            list.setSelectionFromTop(listData.indexOf(firstVisible) + list.getHeaderViewsCount(), top);
        }
    }

    public void clearAndRefresh() {
        listData.clear();
        notifyDataSetChanged();
    }

    public void closeRealm() {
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

    /**
     * Returns -1 when the post is not in the list.
     */
    public int getPositionForMpmId(String postId) {
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).itemId.equals(postId)) {
                return i;
            }
        }
        return -1;
    }

    private static ArrayList<UiPost> toUiPosts(List<String> postIds) {
        ArrayList<UiPost> uiPosts = new ArrayList<>();
        for (String postId : postIds) {
            uiPosts.add(new UiPost(postId));
        }
        return uiPosts;
    }

    private Post getPost(int position) {
        return Post.find(getRealm(), getItem(position).itemId);
    }

    /**
     * Null for rows without an ad. Example: with two placements, rows 9 and 19 show them.
     */
    private String getAdId(int position) {
        if ((position + 1) % AD_INTERVAL != 0) {
            return null;
        }
        List<String> placements = BaseApplication.getInstance().getAdData().getAdPlacements();
        int index = (position + 1) / AD_INTERVAL - 1;
        return index < placements.size() ? placements.get(index) : null;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public UiPost getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        // Posts of the same day share one sticky header.
        return getPost(position).getDay().getTime();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Post post = getPost(position);
        return HeaderViewHolder.getHeaderView(context, inflater, convertView, parent, post.isToday(), post.getDateString());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UiPost uiPost = getItem(position);
        MpmItemViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_mpm_item, parent, false);
            viewHolder = new MpmItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MpmItemViewHolder) convertView.getTag();
        }

        viewHolder.clearViews();
        viewHolder.setupItemPaddings();
        viewHolder.setColors();

        MpmItemView.showMpm(getRealm(), viewHolder, context, getPost(position), handler.getTopicId(), getAdId(position), true);

        // MainActivity marks a row read by this tag when the row leaves the screen.
        viewHolder.shareIcon.setTag(uiPost.itemId);
        if (activity.mUnreadItems.contains(uiPost)) {
            viewHolder.unreadCircleIndicator.setVisibility(View.VISIBLE);
        }

        // The last row of a day gets extra bottom space instead of a separator.
        if ((position + 1) < getCount() && getHeaderId(position) != getHeaderId(position + 1)) {
            viewHolder.lastItemEmptySpace.setVisibility(View.VISIBLE);
            viewHolder.separator.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Callbacks the adapter calls on its hosting activity.
     */
    public interface TimelineAdapterInterface {
        /** The topic of a topic timeline, left out of the rows' topic chips; null otherwise. */
        String getTopicId();
    }

    /**
     * One timeline row, kept in saved state. Rows are equal when their post ids are.
     */
    public static class UiPost implements Parcelable {

        public String itemId;

        public UiPost(String itemId) {
            this.itemId = itemId;
        }

        protected UiPost(Parcel in) {
            itemId = in.readString();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof UiPost && itemId.equals(((UiPost) o).itemId);
        }

        @Override
        public int hashCode() {
            return itemId.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(itemId);
        }

        public static final Creator<UiPost> CREATOR = new Creator<UiPost>() {
            @Override
            public UiPost createFromParcel(Parcel in) {
                return new UiPost(in);
            }

            @Override
            public UiPost[] newArray(int size) {
                return new UiPost[size];
            }
        };
    }
}

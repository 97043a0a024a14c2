/*
 * Shows a list of trending topics read from the default Realm. onCreate builds a list of ListData
 * entries, one header followed by one entry per topic, and hands it to AuthorsTagsAdapter, which
 * picks a header or topic view holder from each entry's viewType. The colour set depends on
 * whether the screen was opened from settings, read once from the launching intent. Colours are
 * reapplied on night-mode changes by re-tinting the screen and rebinding every row. Tapping a
 * topic row calls MainActivity.startForTopic for that topic.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class TrendingTopicsActivity extends BaseActivity {

    /**
     * Intent extra key; a missing extra is read as true.
     */
    private static final String PARAM_OPENED_FROM_SETTINGS = "PARAM_OPENED_FROM_SETTINGS";

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.holder) View mColorHolder;
    @BindView(R.id.recyclerView) RecyclerView mRecycler;
    @BindView(R.id.no_connection_holder) View mEmptyStateHolder;

    private AuthorsTagsAdapter mAuthorsTagsAdapter;

    /**
     * Chooses between secondary and regular tinting in showColors; it defaults to true and is set
     * from the intent in onCreate before any colours are applied.
     */
    private boolean mOpenedFromSettings = true;


    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_trending_topics);
        ButterKnife.bind(this);

        mOpenedFromSettings = getIntent().getBooleanExtra(PARAM_OPENED_FROM_SETTINGS, true);

        // init toolbar
        setupToolbarNavigationBack(mToolbar);

        // init recycler
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mAuthorsTagsAdapter = new AuthorsTagsAdapter(this);
        mRecycler.setAdapter(mAuthorsTagsAdapter);

        // show data
        Realm realm = Realm.getDefaultInstance();
        // Each topic is copied out with copyFromRealm so the adapter's objects stay readable after
        // realm.close() below; the parent category title is also read while the Realm is still
        // open.
        RealmResults<AuthorTagCategory> topics = AuthorTagCategory.getTrendingTopics(realm);
        List<TrendingTopicsActivity.ListData> data = new ArrayList<>();
        // The header is always the first entry, so data holds at least one element.
        data.add(ListData.createHeader(getString(R.string.trending_topics_title)));
        for (AuthorTagCategory topic : topics) {
            String parentCategory = topic.getParentCategoryTitle();
            data.add(ListData.createItem(realm.copyFromRealm(topic), parentCategory));
        }
        mAuthorsTagsAdapter.setData(data);

        // A size of one means only the header was added, i.e. zero topics, so the empty-state view
        // is shown with trending-topic texts and icon and no retry button. With two topics the
        // size is 3 and the list is shown instead.
        if (data.size() <= 1) {
            mEmptyStateHolder.setVisibility(View.VISIBLE);
            mToolbarSeparator.setVisibility(View.INVISIBLE);
            mMainNoConnectionRetry.setVisibility(View.GONE);
            mMainNoConnectionIcon.setImageResource(R.drawable.ic_trend_up_black);
            mMainNoConnectionTitle.setText(R.string.trending_topics_no_data_title);
            mMainNoConnectionMessage.setText(R.string.trending_topics_no_data_message);
        } else {
            mEmptyStateHolder.setVisibility(View.GONE);
            handleToolbarElevation(mRecycler, getString(R.string.trending_topics_title));
        }
        realm.close();

        // Colours are applied after the adapter exists, so showColors also refreshes the rows.
        showColors();
        updatePadding();
    }


    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }


    private void showColors() {
        if (mOpenedFromSettings) {
            BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
            BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mColorHolder);
            BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(mToolbarSeparator);
        } else {
            BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
            BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
            BaseApplication.getInstance().getColoringUtils().tintSeparator(mToolbarSeparator);
        }

        // Rebinding makes each holder's show method re-tint its views with the current colours;
        // the null check covers a call made before onCreate has created the adapter.
        if (mAuthorsTagsAdapter != null) {
            mAuthorsTagsAdapter.notifyDataSetChanged();
        }
    }


    private void updatePadding() {
        // Horizontal padding comes from the app's shared padding data, the top is zero and the
        // bottom uses the default padding dimension.
        int reducesPadding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        mRecycler.setPadding(reducesPadding, 0, reducesPadding, bottomPadding);
    }


    @Override
    public String getScreenName() {
        return "OTHER";
    }


    @Override
    public boolean isSecondaryScreen() {
        return true;
    }


    /**
     * Builds the explicit intent carrying the settings flag; its static two-argument signature
     * overloads Activity.getIntent() rather than replacing it.
     */
    private static Intent getIntent(Context context, boolean openedFromSettings) {
        Intent intent = new Intent(context, TrendingTopicsActivity.class);
        intent.putExtra(PARAM_OPENED_FROM_SETTINGS, openedFromSettings);
        return intent;
    }


    /**
     * Entry point for callers; pass false to get the regular rather than the secondary colours.
     */
    public static void start(FragmentActivity activity, boolean openedFromSettings) {
        activity.startActivity(getIntent(activity, openedFromSettings));
    }


    /**
     * One list row: header rows use only title, topic rows use topic and parentCategory, and
     * viewType tells the adapter which fields are set.
     */
    public static class ListData {
        String title;
        AuthorTagCategory topic;
        String parentCategory;
        int viewType;

        public static ListData createHeader(String title) {
            ListData listData = new ListData();
            listData.title = title;
            listData.viewType = AuthorsTagsAdapter.VIEW_TYPE_HEADER;
            return listData;
        }

        public static ListData createItem(AuthorTagCategory topic, String parentCategory) {
            ListData listData = new ListData();
            listData.topic = topic;
            listData.parentCategory = parentCategory;
            listData.viewType = AuthorsTagsAdapter.VIEW_TYPE_TOPIC;
            return listData;
        }
    }


    /**
     * Adapter over a list of ListData whose order is the display order; setData keeps the caller's
     * list by reference.
     */
    public class AuthorsTagsAdapter extends RecyclerView.Adapter {
        public static final int VIEW_TYPE_HEADER = 0;
        public static final int VIEW_TYPE_TOPIC = 1;

        private final Context mContext;
        private List<ListData> mData;


        public AuthorsTagsAdapter(Context context) {
            mContext = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Any viewType other than VIEW_TYPE_HEADER gets a topic row holder.
            if (viewType == VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(mContext).inflate(HeaderViewHolder.LAYOUT_RES, parent, false);
                viewHolder = new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(TrendingTopicViewHolder.LAYOUT_RES, parent, false);
                viewHolder = new TrendingTopicViewHolder(view);
            }
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast below relies on getItemViewType having returned this same entry's viewType
            // when the holder was created.
            ListData data = mData.get(position);
            if (data.viewType == VIEW_TYPE_HEADER) {
                ((HeaderViewHolder) holder).show(data.title);
            } else {
                ((TrendingTopicViewHolder) holder).show(mContext, data.topic, data.parentCategory);
            }
        }


        @Override
        public int getItemViewType(int position) {
            return mData.get(position).viewType;
        }


        @Override
        public int getItemCount() {
            // A null list, as before setData or after clearData, counts as empty, so RecyclerView
            // shows no rows.
            if (mData != null) {
                return mData.size();
            }
            return 0;
        }


        /**
         * Replaces the whole list and redraws every row; there is no per-item change notification.
         */
        public void setData(List<ListData> data) {
            mData = data;
            notifyDataSetChanged();
        }


        public void clearData() {
            mData = null;
            notifyDataSetChanged();
        }
    }


    /**
     * Holder for the title row; ButterKnife fills title through the binding class in the
     * constructor.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public static final int LAYOUT_RES = R.layout.listitem_header;

        @BindView(R.id.title) TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        public void show(String titleText) {
            // Tinting on every bind lets a colour change followed by notifyDataSetChanged reach
            // reused holders.
            BaseApplication.getInstance().getColoringUtils().tintBlackText(title);

            title.setText(titleText);
        }
    }


    public static class TrendingTopicViewHolder extends RecyclerView.ViewHolder {
        public static final int LAYOUT_RES = R.layout.listitem_trending_topic;

        @BindView(R.id.trending_topic_name) TextView trendingTopicName;
        @BindView(R.id.trending_topic_label) TextView trendingTopicLabel;
        @BindView(R.id.trending_topic_arrow) ImageView arrow;
        @BindView(R.id.trending_topic_separator) View separator;
        @BindView(R.id.holder) View mHolder;

        public TrendingTopicViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        /**
         * Sets texts and tints, then installs a fresh click listener on each bind; the listener
         * captures this topic, so a recycled holder opens the topic it was last bound to.
         */
        public void show(Context context, AuthorTagCategory topic, String parentCategory) {
            trendingTopicName.setText(topic.getName());
            trendingTopicLabel.setText(parentCategory);

            BaseApplication.getInstance().getColoringUtils().tintBlackText(trendingTopicName);
            BaseApplication.getInstance().getColoringUtils().tintGrayText(trendingTopicLabel);
            BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(separator);
            BaseApplication.getInstance().getColoringUtils().tintGrayIcon(arrow);
            BaseApplication.getInstance().getColoringUtils().ripple(mHolder);

            mHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.startForTopic(context, topic.getObjectId(), null, topic.getName());
                }
            });
        }
    }
}

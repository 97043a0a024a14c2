/*
 * Shows the topics the user follows for notifications, sorted by name, and below them the
 * recommended topics not yet followed, each row showing its current notification setting. Topic
 * ids are requested from NotificationsTopicsService and arrive as sticky EventBus events on the
 * main thread while the activity is between onResume and onPause; each id is then resolved to an
 * AuthorTagCategory through Realm. Tapping a row opens the picker dialog, and its choice either
 * updates the row at once or starts a request, whose FollowResponse later clears the row's spinner
 * or rolls back an optimistic move. Rows are children of mTopicsHolder in a fixed order: header,
 * followed rows or the no-data view, optional login label, recommended header, recommended rows.
 * Insert positions are computed from that order.
 */
package com.zenririx.android.minutapominute.ui;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.services.NotificationsTopicsService;
import com.zenririx.android.minutapominute.services.TopicFollowUnfollowService;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationTypePickerDialog;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationTopicsActivity extends BaseActivity {

    private static final String BUNDLE_TOPICS = "BUNDLE_TOPICS";
    private static final String BUNDLE_TOPIC_IDS_IN_PROGRESS = "BUNDLE_TOPIC_IDS_IN_PROGRESS";
    private static final String BUNDLE_TOPIC_IDS_ADDED = "BUNDLE_TOPIC_IDS_ADDED";
    /**
     * Request code for the login screen; onActivityResult reloads on it whatever the result code
     * is.
     */
    private static final int ACTIVITY_LOGIN = 1;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.loadingProgressBar)
    ProgressWheel mLoadingProgressBar;
    @BindView(R.id.loadingProgressHolder)
    View mLoadingHolder;
    @BindView(R.id.scrollView)
    ObservableScrollView mScrollView;
    @BindView(R.id.topicsHolder)
    LinearLayout mTopicsHolder;
    @BindView(R.id.holder)
    View mColorHolder;
    @BindView(R.id.notification_types_dialog)
    NotificationTypePickerDialog mNotificationTypePicker;
    @BindView(R.id.limit_error_holder)
    LinearLayout mLimitErrorHolder;
    @BindView(R.id.paddingHolder)
    LinearLayout mPaddingHolder;
    /**
     * Followed topic ids; null means they have not been loaded yet, which loadOrShowData uses to
     * decide between fetching and rendering.
     */
    private ArrayList<String> mTopicIds;
    /**
     * Ids with a follow or unfollow request still pending; rows for them show the spinner instead
     * of the value label.
     */
    private ArrayList<String> mTopicIdsInProgress = new ArrayList<>();
    /**
     * Recommended ids moved into mTopicIds before the server confirmed; a failed FollowResponse
     * for one of them removes it again.
     */
    private ArrayList<String> mTopicIdsAddedOptimistically = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notification_topics);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle.setText(getString(R.string.notification_topics_title));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Error panels start hidden. showColors here only tints, because mTopicIds is still null
        // until onPostCreate restores or loads it.
        mBottomNoConnectionHolder.setVisibility(View.GONE);
        mMainNoConnectionHolder.setVisibility(View.GONE);
        mLimitErrorHolder.setVisibility(View.GONE);
        showColors();
        updatePadding();

        if (bundle != null) {
            // onSaveInstanceState always writes these keys, so after a restore these lists are
            // never null.
            mTopicIdsInProgress = bundle.getStringArrayList(BUNDLE_TOPIC_IDS_IN_PROGRESS);
            mTopicIdsAddedOptimistically = bundle.getStringArrayList(BUNDLE_TOPIC_IDS_ADDED);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                }
            });
        }

        handleToolbarElevation(mScrollView, getString(R.string.notification_topics_title));
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle bundle) {
        super.onPostCreate(bundle);
        // Restoring the ids lets a recreated activity render at once without a new request; with
        // no saved ids, loadOrShowData fetches them.
        if (bundle != null && bundle.containsKey(BUNDLE_TOPICS)) {
            mTopicIds = bundle.getStringArrayList(BUNDLE_TOPICS);
        }

        loadOrShowData();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (mTopicIds != null) {
            bundle.putStringArrayList(BUNDLE_TOPICS, mTopicIds);
        }
        bundle.putStringArrayList(BUNDLE_TOPIC_IDS_IN_PROGRESS, mTopicIdsInProgress);
        bundle.putStringArrayList(BUNDLE_TOPIC_IDS_ADDED, mTopicIdsAddedOptimistically);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing here means sticky responses posted while the screen was paused are delivered
        // as soon as it resumes.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any exception from unregistering is logged to Crashlytics instead of propagating out
            // of onPause.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTopicsHolder.removeAllViews();
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    @Override
    public String getScreenName() {
        return "OTHER";
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        // The full-screen error's refresh button repeats the topics request.
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == ACTIVITY_LOGIN) {
            loadOrShowData();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTopicsLoaded(NotificationsTopicsService.TopicsResponse response) {
        // On success the ids replace any current list and the whole list is rebuilt. On failure,
        // null is passed for a network error and the server message otherwise.
        if (response.isOk()) {
            mTopicIds = response.getTopics();
            showTopics();
        } else {
            if (response.isNetworkError()) {
                showMainNetworkErrorView(null);
            } else {
                showMainNetworkErrorView(response.getErrorMessage());
            }
        }
        // The event is sticky, so it is removed once handled; otherwise registering again in the
        // next onResume would deliver it a second time.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOnTopicFollowUnfollow(TopicFollowUnfollowService.FollowResponse response) {
        // Limit state may have changed with this request, so the banner is refreshed first.
        updateLimitError();
        // Pending state is cleared before any row is redrawn, so the redrawn row shows its value
        // instead of the spinner. remove returns true only if the id was there, which tells
        // whether this topic was moved optimistically.
        mTopicIdsInProgress.remove(response.getTopicId());
        boolean addedOptimistically = mTopicIdsAddedOptimistically.remove(response.getTopicId());
        if (response.isOk()) {
            // A confirmed unfollow-and-delete drops the row and may reinsert it among the
            // recommended topics; any other confirmed action just redraws that row's value.
            if (response.getAction() == NotificationTypePickerDialog.Action.UNFOLLOW_AND_DELETE) {
                topicRemovedFromMainList(response.getTopicId());
            } else {
                updateProgress(response.getTopicId());
            }
        } else {
            if (response.isNetworkError()) {
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(response.getErrorMessage());
            }
            // On failure an optimistically added topic is taken out of the followed list, and the
            // full rebuild below puts it back in the recommended section. The null check covers a
            // response arriving before the ids are loaded.
            if (addedOptimistically && mTopicIds != null) {
                mTopicIds.remove(response.getTopicId());
            }
            showTopics();
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    private void loadOrShowData() {
        // Renders already known ids, otherwise starts a request whose result arrives in
        // onTopicsLoaded.
        if (mTopicIds != null) {
            showTopics();
        } else {
            loadData();
        }
    }

    private void showColors() {
        // Row tints are applied when rows are inflated, so a colour change rebuilds all rows once
        // ids are known.
        if (mTopicIds != null) {
            showTopics();
        }
        mNotificationTypePicker.showColors();
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mColorHolder);
        BaseApplication.getInstance().getColoringUtils().tintProgressView(mLoadingProgressBar);
    }

    private void loadData() {
        // The request result comes back as a TopicsResponse event; until then the spinner replaces
        // the list and any earlier error is hidden.
        NotificationsTopicsService.getTopics(this);
        showHideLoading(true);
        hideNetworkErrorView();
    }

    private void showHideLoading(boolean isLoading) {
        if (isLoading) {
            mTopicsHolder.setVisibility(View.GONE);
            mLoadingHolder.setVisibility(View.VISIBLE);
        } else {
            mTopicsHolder.setVisibility(View.VISIBLE);
            mLoadingHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the full-screen error with the given text and hides the loading spinner.
     */
    protected void showMainNetworkErrorView(String message) {
        setFullscreenErrorLabels(message);
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        showHideLoading(false);
    }

    private void hideNetworkErrorView() {
        mMainNoConnectionHolder.setVisibility(View.GONE);
    }

    private void showTopics() {
        // Animations are off for full rebuilds so the rows don't animate in one by one;
        // hideTopicRow and addTopicToList turn them on for single-row changes.
        turnLayoutAnimations(false);
        showHideLoading(false);
        hideNetworkErrorView();

        mTopicsHolder.removeAllViews();

        inflateTopics();
    }

    /**
     * Adds children in the order the index arithmetic in addTopicToList and
     * addRecommendedTopicIfNeeded relies on. The Realm stays open until every row is built,
     * because recommended rows are read from live results while inflating.
     */
    private void inflateTopics() {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<AuthorTagCategory> sortedTopics = getSortedTopics(realm);
        updateLimitError();

        if (!sortedTopics.isEmpty()) {
            inflateHeader(R.string.notification_topics_header, false);
            for (int i = 0; i < sortedTopics.size(); i++) {
                inflateTopic(sortedTopics.get(i), (i == sortedTopics.size() - 1), false, null);
            }
        } else {
            inflateNoDataView();
        }

        if (showLoginLabel()) {
            inflateNotLoggedUserInfoLabel();
        }

        List<AuthorTagCategory> notFollowedRecommended = getNotFollowedRecommendedTopics(realm);

        if (!notFollowedRecommended.isEmpty()) {
            inflateHeader(R.string.notification_topics_header_recommended, true);
            for (int i = 0; i < notFollowedRecommended.size(); i++) {
                inflateTopic(notFollowedRecommended.get(i), (i == notFollowedRecommended.size() - 1), true, null);
            }
        }

        realm.close();
    }

    /**
     * Needs mTopicIds to be non-null. Each id is looked up as a "tag" category and copied out of
     * Realm so the list stays usable after the instance is closed, then sorted case-insensitively
     * by getNameForComparator, e.g. "beta", "Alpha" becomes "Alpha", "beta".
     */
    @NonNull
    private ArrayList<AuthorTagCategory> getSortedTopics(Realm realm) {
        ArrayList<AuthorTagCategory> topics = new ArrayList<>();
        for (String topicId : mTopicIds) {
            AuthorTagCategory found = AuthorTagCategory.find(realm, topicId, "tag");
            topics.add(realm.copyFromRealm(found));
        }

        Collections.sort(topics, new Comparator<AuthorTagCategory>() {
            @Override
            public int compare(AuthorTagCategory o1, AuthorTagCategory o2) {
                return o1.getNameForComparator().compareToIgnoreCase(o2.getNameForComparator());
            }
        });
        return topics;
    }

    @NonNull
    private List<AuthorTagCategory> getNotFollowedRecommendedTopics(Realm realm) {
        List<AuthorTagCategory> notFollowedRecommended = new ArrayList<>();
        RealmResults<AuthorTagCategory> allRecommended = AuthorTagCategory
                .getRecommendedTopics(realm);

        if (!allRecommended.isEmpty()) {
            for (int i = 0; i < allRecommended.size(); i++) {
                AuthorTagCategory recommendedTopic = allRecommended.get(i);
                if (!mTopicIds.contains(recommendedTopic.getObjectId())) {
                    notFollowedRecommended.add(recommendedTopic);
                }
            }
        }
        return notFollowedRecommended;
    }

    private boolean showLoginLabel() {
        // The login prompt appears only for a logged-out user who already follows at least one
        // topic.
        return !BaseApplication.getInstance().isUserLoggedIn() && !mTopicIds.isEmpty();
    }

    private void inflateHeader(int title, boolean isRecommended) {
        View holder = getLayoutInflater().inflate(R.layout.listitem_notification_topic_header, mTopicsHolder, false);
        TextView header = holder.findViewById(R.id.header);
        View separator = holder.findViewById(R.id.separator);

        BaseApplication.getInstance().getColoringUtils().tintBlackText(header);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(separator);

        header.setText(title);

        // The recommended header gets an extra top margin to separate it from the followed section
        // above.
        if (isRecommended) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.default_padding);
            header.setLayoutParams(params);
        }
        mTopicsHolder.addView(holder);
    }

    private void inflateNoDataView() {
        // The view is inflated without attaching, added, and then tinted as a whole.
        View holder = getLayoutInflater().inflate(R.layout.listitem_no_more_data, mTopicsHolder, false);
        ImageView icon = holder.findViewById(R.id.noDataIcon);
        TextView noData = holder.findViewById(R.id.noData);
        TextView noDataSublabel = holder.findViewById(R.id.noDataSublabel);

        noData.setText(R.string.notification_topics_no_data_title);
        noDataSublabel.setText(R.string.notification_topics_no_data_subtitle);

        icon.setImageResource(R.drawable.ic_notif_full_black);

        mTopicsHolder.addView(holder);
        BaseApplication.getInstance().getColoringUtils().tintNoDataView(holder);
    }

    /**
     * position null appends the row; otherwise it is inserted at that child index of
     * mTopicsHolder.
     */
    private void inflateTopic(AuthorTagCategory topic, boolean isLast, boolean isRecommend, Integer position) {
        View holder = getLayoutInflater().inflate(R.layout.listitem_notification_topic, mTopicsHolder, false);
        // The topic id tag is how findTopicRowView locates this row later.
        holder.setTag(topic.getObjectId());
        View row = holder.findViewById(R.id.topicClickHolder);
        TextView name = holder.findViewById(R.id.topicName);
        TextView value = holder.findViewById(R.id.topicValue);
        ProgressWheel topicProgressBar = holder.findViewById(R.id.topicProgress);
        View separator = holder.findViewById(R.id.separator);

        name.setText(topic.getName());
        showNotificationValue(topic.getName(), topic.getObjectId(), row, value, topicProgressBar, isRecommend);

        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(row);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(name);
        BaseApplication.getInstance().getColoringUtils().ripple(row);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(separator);

        if (position == null) {
            mTopicsHolder.addView(holder);
        } else {
            mTopicsHolder.addView(holder, position);
        }
    }

    /**
     * Linear scan over the children; headers, the label and the no-data view carry no tag, so they
     * never match. Returns the first matching row or null.
     */
    private View findTopicRowView(String topicId) {
        for (int i = 0; i < mTopicsHolder.getChildCount(); i++) {
            View topicRow = mTopicsHolder.getChildAt(i);
            if (topicId.equals(topicRow.getTag())) {
                return topicRow;
            }
        }
        return null;
    }

    /**
     * Redraws an existing row with isRecommend false, so a refreshed row gets followed-list labels
     * and click behaviour.
     */
    private void updateProgress(String topicId) {
        View topicRow = findTopicRowView(topicId);

        if (topicRow != null) {
            View row = topicRow.findViewById(R.id.topicClickHolder);
            TextView name = topicRow.findViewById(R.id.topicName);
            TextView value = topicRow.findViewById(R.id.topicValue);
            ProgressWheel topicProgressBar = topicRow.findViewById(R.id.topicProgress);
            showNotificationValue(name.getText().toString(), topicId, row, value, topicProgressBar, false);
        }
    }

    private void hideTopicRow(String topicId) {
        // Animations are turned on so the single removal is animated.
        turnLayoutAnimations(true);
        View topicRow = findTopicRowView(topicId);
        if (topicRow != null) {
            mTopicsHolder.removeView(topicRow);
        }
    }

    /**
     * Picks the label from stored settings: enabled with NOTIFICATION_TAG_ALL shows "on all",
     * enabled otherwise shows "only important", disabled shows red "subscribe" for recommended
     * rows and grey "off" for followed ones. It also replaces the row's click listener each time
     * it runs.
     */
    private void showNotificationValue(final String topicName, final String topicId, final View row,
                                       final TextView value, final ProgressWheel topicProgressBar, final boolean isRecommend) {
        if (mTopicIdsInProgress.contains(topicId)) {
            value.setVisibility(View.GONE);
            topicProgressBar.setVisibility(View.VISIBLE);
        } else {
            value.setVisibility(View.VISIBLE);
            topicProgressBar.setVisibility(View.GONE);
        }

        if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled(topicId)) {
            if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicNotificationValue(topicId) == NotificationData.NOTIFICATION_TAG_ALL) {
                value.setText(R.string.notifications_value_on_all);
            } else {
                value.setText(R.string.notifications_value_only_important);
            }
            BaseApplication.getInstance().getColoringUtils().tintGrayText(value);
        } else {
            if (isRecommend) {
                value.setText(R.string.notifications_value_subsribe);
                BaseApplication.getInstance().getColoringUtils().tintRedText(value);
            } else {
                value.setText(R.string.notifications_value_off);
                BaseApplication.getInstance().getColoringUtils().tintGrayText(value);
            }
        }

        row.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                mNotificationTypePicker.show(topicName, topicId, new NotificationTypePickerDialog.NotificationTypePickerListener() {
                    @Override
                    public void onNotificationTypePicked(NotificationTypePickerDialog.Action action, boolean updating) {
                        // When updating is true, the id is marked pending and the row shows the
                        // spinner until onOnTopicFollowUnfollow handles the FollowResponse.
                        if (updating) {
                            mTopicIdsInProgress.add(topicId);
                            topicProgressBar.setVisibility(View.VISIBLE);
                            value.setVisibility(View.GONE);

                            // Marking the id pending before the move means the row that
                            // addTopicToList inflates already shows the spinner.
                            // removeTopicFromList finds nothing in mTopicIds for a recommended id,
                            // so it only removes the recommended row.
                            if (isRecommend && action != NotificationTypePickerDialog.Action.UNFOLLOW) {
                                removeTopicFromList(topicId);
                                addTopicToList(topicId);
                                mTopicIdsAddedOptimistically.add(topicId);
                            }
                        } else {
                            // With no request pending, the same move or removal happens right
                            // away, and other choices just redraw this row, which also sets a new
                            // click listener.
                            if (isRecommend) {
                                if (action != NotificationTypePickerDialog.Action.UNFOLLOW) {
                                    removeTopicFromList(topicId);
                                    addTopicToList(topicId);
                                }
                            } else {
                                if (action == NotificationTypePickerDialog.Action.UNFOLLOW_AND_DELETE) {
                                    topicRemovedFromMainList(topicId);
                                } else {
                                    showNotificationValue(topicName, topicId, row, value, topicProgressBar, isRecommend);
                                }
                            }
                        }
                        updateLimitError();
                    }
                }, !isRecommend, !isRecommend);
            }
        });
    }

    /**
     * Drops the row from the followed section, then reinserts it among the recommended topics if
     * it is one.
     */
    private void topicRemovedFromMainList(String topicId) {
        removeTopicFromList(topicId);
        addRecommendedTopicIfNeeded(topicId);
    }

    private void removeTopicFromList(String topicId) {
        mTopicIds.remove(topicId);
        // An empty list needs a full rebuild to show the no-data view and drop the login label;
        // otherwise only this row is removed, with animation.
        if (mTopicIds.isEmpty()) {
            showTopics();
        } else {
            hideTopicRow(topicId);
        }
    }

    private void addTopicToList(String topicId) {
        // From an empty list a full rebuild is needed, because the no-data view must be replaced
        // by the header and the row.
        if (mTopicIds.isEmpty()) {
            mTopicIds.add(topicId);
            showTopics();
        } else {
            mTopicIds.add(topicId);
            turnLayoutAnimations(true);
            Realm realm = Realm.getDefaultInstance();

            // The row is inserted at its sorted position plus one for the header at child 0, e.g.
            // followed [A, C] plus B sorts to [A, B, C], index 1, inserted at child 2 after the
            // header and A. If the id is missing, index stays 0, giving child 1.
            AuthorTagCategory topic = AuthorTagCategory.find(realm, topicId, "tag");
            ArrayList<AuthorTagCategory> topics = getSortedTopics(realm);

            int index = 0;
            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i).getObjectId().equals(topicId)) {
                    index = i;
                }
            }

            inflateTopic(realm.copyFromRealm(topic), false, false, index + 1);

            realm.close();
        }
    }

    private void addRecommendedTopicIfNeeded(String topicId) {
        // With an empty followed list, removeTopicFromList has already rebuilt everything, so
        // nothing is inserted here.
        if (!mTopicIds.isEmpty()) {
            Realm realm = Realm.getDefaultInstance();

            List<AuthorTagCategory> recommended = getNotFollowedRecommendedTopics(realm);
            int index = -1;
            for (int i = 0; i < recommended.size(); i++) {
                if (recommended.get(i).getObjectId().equals(topicId)) {
                    index = i;
                }
            }

            if (index != -1) {
                // If this is the only recommended topic left, the recommended header does not
                // exist yet, so the list is rebuilt.
                if (recommended.size() == 1) {
                    showTopics();
                } else {
                    AuthorTagCategory topic = AuthorTagCategory.find(realm, topicId, "tag");
                    // Child index is the recommended index plus followed rows plus two headers
                    // plus the login label if shown. With 3 followed, logged out and recommended
                    // index 1 this gives 1 + 3 + 2 + 1 = 7, right after the first recommended row
                    // at child 6.
                    index = index + mTopicIds.size() + 2; // one for each header
                    if (showLoginLabel()) {
                        index += 1;
                    }
                    inflateTopic(topic, false, true, index);
                }

            }

            realm.close();
        }
    }

    private void updatePadding() {
        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        // Only horizontal padding is applied; top and bottom are zero.
        mPaddingHolder.setPadding(padding, 0, padding, 0);
    }

    private void turnLayoutAnimations(boolean turnOn) {
        if (turnOn) {
            // A new LayoutTransition animates later add and remove calls on the holder; null turns
            // animation off.
            mTopicsHolder.setLayoutTransition(new LayoutTransition());
        } else {
            mTopicsHolder.setLayoutTransition(null);
        }
    }

    private void inflateNotLoggedUserInfoLabel() {
        View bottomInfoHolder = getLayoutInflater().inflate(R.layout.listitem_notification_topic_info, mTopicsHolder, false);
        TextView bottomInfo = bottomInfoHolder.findViewById(R.id.topicsInfo);
        ImageView bottomInfoIcon = bottomInfoHolder.findViewById(R.id.topicsInfoIcon);
        BaseApplication.getInstance().getColoringUtils().tintGrayLightText(bottomInfo);
        BaseApplication.getInstance().getColoringUtils().tintGrayLightIcon(bottomInfoIcon);

        String part1 = getString(R.string.notification_topics_label);
        String part2 = getString(R.string.notification_topics_label_login);

        // The span covers only part2; it starts at part1.length() + 1 to skip the joining space,
        // e.g. part1 of 10 chars makes it cover 11 up to 11 + part2.length().
        SpannableString spannable = new SpannableString(part1 + " " + part2);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opening login with ACTIVITY_LOGIN makes onActivityResult reload the list on
                // return.
                RegisterLauncherActivity.startActivity(NotificationTopicsActivity.this, ACTIVITY_LOGIN);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        spannable.setSpan(clickableSpan, part1.length() + 1, part1.length() + 1 + part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(
                        getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red)),
                part1.length() + 1, part1.length() + 1 + part2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomInfo.setText(spannable);
        // LinkMovementMethod is what lets the ClickableSpan receive taps in a TextView.
        bottomInfo.setMovementMethod(LinkMovementMethod.getInstance());
        mTopicsHolder.addView(bottomInfoHolder);
    }

    /**
     * Re-styles the banner on every call so the current dark or light mode is used, then shows it
     * only when the stored limit flag is set.
     */
    private void updateLimitError() {
        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();

        View bottomErrorHolder = mLimitErrorHolder.findViewById(R.id.no_connection_bottom_holder);
        TextView bottomTitle = mLimitErrorHolder.findViewById(R.id.no_connection_bottom_title);
        TextView bottomMessage = mLimitErrorHolder.findViewById(R.id.no_connection_bottom_message);
        ImageView bottomIcon = mLimitErrorHolder.findViewById(R.id.no_connection_bottom_icon);
        View bottomOffsetView = mLimitErrorHolder.findViewById(R.id.no_connection_bottom_offset_view);

        bottomOffsetView.setVisibility(View.GONE);
        bottomIcon.setImageResource(R.drawable.ic_notif_full_black);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(bottomTitle);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(bottomMessage);
        bottomErrorHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.no_connection_background_dark : R.drawable.no_connection_background);
        bottomIcon.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_red_dark : R.drawable.circle_red);
        BaseApplication.getInstance().getColoringUtils().tintAlwaysWhiteIcon(bottomIcon);

        LinearLayout.LayoutParams bottomHolderParam = (LinearLayout.LayoutParams) bottomErrorHolder.getLayoutParams();
        bottomHolderParam.leftMargin = padding;
        bottomHolderParam.rightMargin = padding;
        bottomErrorHolder.setLayoutParams(bottomHolderParam);

        if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isLimitReached()) {
            mLimitErrorHolder.setVisibility(View.VISIBLE);

            // limit is how many tags exceed the allowed count, e.g. 23 tags with a limit of 20
            // gives 3. Exactly 1 uses the "one" string, any other value up to 4, including zero or
            // negative, uses "two", and 5 or more uses "more".
            int limit = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getOnesignalTagsCount() - BaseApplication.getInstance().getSharedPrefsData().getNotifLimit();
            String tag;
            if (limit == 1) {
                tag = getString(R.string.notif_limit_error_tag_one);
            } else if (limit <= 4) {
                tag = getString(R.string.notif_limit_error_tag_two);
            } else {
                tag = getString(R.string.notif_limit_error_tag_more);
            }
            bottomTitle.setText(getString(R.string.notif_limit_error_title, limit, tag));
            bottomMessage.setText(R.string.notif_limit_error_message);
        } else {
            mLimitErrorHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Plain explicit intent with no extras; the screen loads its data itself.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, NotificationTopicsActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(getIntent(context));
    }
}

/*
 * Builds the topic chips under a post, leaving out the topic whose id matches excludedTopicId.
 * showTopics first clears and resets the tag containers, so a recycled row starts empty. It then
 * fills only the auto-arranging layout, which becomes visible once at least one chip is added.
 * inflateTopic creates each chip with its label, theme and click handling. Its isScrollable flag
 * gives the chip wrap-content size and a right margin, but showTopics always passes false.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class TopicItem {

    public static void showTopics(final MpmItemViewHolder vh, final Context context,
                                  final Post item, final String excludedTopicId) {
        vh.mTagsScroll.setVisibility(View.GONE);
        vh.mTagsAutoArrangeLayout.setVisibility(View.GONE);
        // Both containers are emptied before reuse, though only the auto-arrange layout is filled
        // below.
        vh.mTagsAutoArrangeLayout.setGravityRight();
        vh.mTagsAutoArrangeLayout.removeAllViews();
        vh.mTagsAutoArrangeLayout.reset();

        vh.mTagsHolder.removeAllViews();

        if (item.getTags() != null && item.getTags().size() > 0) {
            List<AuthorTagCategory> modifiedTopics = new ArrayList<>(item.getTags());
            List<AuthorTagCategory> normalTopics = new ArrayList<>();

            for (AuthorTagCategory topic : modifiedTopics) {
                // A null or empty excludedTopicId keeps every topic; otherwise the topics whose
                // object id equals it are dropped.
                if (TextUtils.isEmpty(excludedTopicId) || !excludedTopicId.equals(topic.getObjectId())) {
                    normalTopics.add(topic);
                }
            }

            boolean addedTopic = false;
            for (int position = 0; position < normalTopics.size(); position++) {
                final AuthorTagCategory topic = normalTopics.get(position);
                if (TextUtils.isEmpty(excludedTopicId) || !excludedTopicId.equals(topic.getObjectId())) {
                    TopicItem.inflateTopic(context, vh.mTagsAutoArrangeLayout, topic, false);
                    addedTopic = true;
                }
            }

            // If every topic was excluded, the layout stays GONE as set at the start.
            if (addedTopic) {
                vh.mTagsAutoArrangeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void inflateTopic(final Context context, final LinearLayout vg,
                                    final AuthorTagCategory topic, final boolean isScrollable) {
        // attachToRoot is false, so the parent's layout params are applied, but the chip joins the
        // parent only through the addView call at the end.
        final LinearLayout topicModule = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mpm_topic, vg, false);
        final TextView topicLabel = topicModule.findViewById(R.id.topicTitle);

        topicLabel.setText(topic.getName());
        if (isScrollable) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.topic_right_margin), 0);
            topicModule.setLayoutParams(params);
        }
        BaseApplication.getInstance().getColoringUtils().tintTopicLabel(topicLabel);
        topicModule.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.topic_border_black_selector : R.drawable.topic_border_selector);

        // A topic without an object id has nothing to open, so its chip is shown disabled and gets
        // no click listener.
        if (!TextUtils.isEmpty(topic.getObjectId())) {
            topicModule.setEnabled(true);
            topicModule.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void onSingleClick(View view) {
                    MainActivity.startForTopic(context, topic.getObjectId(), null, topic.getName());
                }

            });
        } else {
            topicModule.setEnabled(false);
        }
        vg.addView(topicModule);
    }

}

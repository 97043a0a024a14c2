/*
 * Builds the share sheet as a view that stays in the layout and is shown or hidden by animation.
 * open stores the URL, message, item id and content type in fields that every later step reads,
 * fills the preview text and asks the package manager for activities that handle a plain-text
 * ACTION_SEND. TargetsAdapter lists those activities plus a final chooser row. A tap on an app
 * goes through shareTo, which sets analytics fields and sends an explicit intent; the chooser row
 * goes through shareWithChooser, and the copy row puts only the URL on the clipboard. mIsOpened
 * decides whether open and hideShare animate.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.data.FirebaseTracker;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.utils.UrlIdResolver;
import com.zenririx.android.minutapominute.utils.ShareUtils;
import com.zenririx.android.minutapominute.utils.ShortAnimationListener;
import com.zenririx.android.minutapominute.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app share sheet: a dimmed background and a panel with the shared text, a "copy link" row and
 * the apps that take plain text. A tap on an app sends the text straight to it; the last row opens
 * the system chooser through ShareUtils.
 */
public class ShareView extends FrameLayout {

    /**
     * Milliseconds for both the background fade and the panel slide, so the two end together.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * Apps per grid row; for example, six apps plus the chooser row make seven items, filling one
     * row of four and a second row of three.
     */
    private static final int COLUMNS = 4;

    // Content types as ShareUtils reports them to analytics
    private static final String CONTENT_POST = "text";
    private static final String CONTENT_URL = "www";
    /**
     * Only this type routes the chooser row to shareBookmarkUrl; the URL type falls to shareUrl.
     */
    private static final String CONTENT_BOOKMARK = "bookmark";

    /**
     * Recipient of the error-report mail built in shareErrorInMpm.
     */
    private static final String FEEDBACK_EMAIL = "feedback@dailynews.example";

    /**
     * These view fields are never assigned in this class; initialize relies on them being set once
     * new ShareView_ViewBinding(this) returns, since it reads mHandle right after.
     */
    View mBackground;
    View mHandle;
    TextView mTitle;
    TextView mText;
    View mCopyHolder;
    ImageView mCopyIcon;
    TextView mCopyText;
    View separator;
    RecyclerView mRecycler;

    /** The sliding panel, parent of the handle. */
    private View mSheet;
    private TargetsAdapter mAdapter;
    /**
     * True from the start of open until hideShare starts; it is not tied to the animations
     * finishing.
     */
    private boolean mIsOpened = false;

    private String mUrl;
    /** Text shared before the link, null for a plain link. */
    private String mMessage;
    /**
     * Set only for posts, where it is used as the analytics item id; null for URLs and bookmarks.
     */
    private String mItemId;
    /**
     * One of the three content constants; it picks both the analytics id and the ShareUtils call.
     */
    private String mContentType;

    /**
     * Each constructor ends in initialize, so code and XML inflation build the same sheet.
     */
    public ShareView(Context context) {
        super(context);
        initialize();
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // View.inflate with this as root attaches the layout's views as children of this
        // FrameLayout.
        inflate(getContext(), R.layout.view_share, this);
        new ShareView_ViewBinding(this);
        // The panel is found as the handle's parent, so the layout must keep the handle a direct
        // child of the panel; padding, background and slide animations all go to that parent.
        mSheet = (View) mHandle.getParent();
        // Taps on the panel must not reach the background, which closes the sheet.
        mSheet.setClickable(true);

        mTitle.setText(R.string._share);
        mCopyIcon.setImageResource(R.drawable.ic_copy_small_white);

        mAdapter = new TargetsAdapter();
        mRecycler.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        mRecycler.setAdapter(mAdapter);

        mBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShare();
            }
        });
        mCopyHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink();
            }
        });

        // Hidden until open; the first color and width pass runs here, and both methods are public
        // for later calls.
        setVisibility(GONE);
        updateColors();
        updateWidth();
    }

    /*************** OPEN / HIDE ***************/

    public boolean isOpened() {
        // Turns false as soon as hideShare starts, while the panel may still be sliding out.
        return mIsOpened;
    }

    public void openShare(String url) {
        open(url, null, null, CONTENT_URL);
    }

    public void openShare(Post post) {
        // The post's HTML becomes plain text; for example, "<p>Hi</p>" gives "Hi" once trim
        // removes the paragraph's trailing line breaks.
        open(post.getUrlForItem(), Html.fromHtml(post.getMessageHtml()).toString().trim(), post.getId(), CONTENT_POST);
    }

    public void openShareForBookmark(String url) {
        open(url, null, null, CONTENT_BOOKMARK);
    }

    private void open(String url, String message, String itemId, String contentType) {
        mUrl = url;
        mMessage = message;
        mItemId = itemId;
        mContentType = contentType;

        // Text and targets are refreshed even when the sheet is already open, so a second open
        // swaps the content without replaying the animation.
        mText.setText(getShareText());
        // Targets are the activities that resolve the same intent that shareTo later sends, so
        // every listed app can take it.
        mAdapter.setTargets(getContext().getPackageManager().queryIntentActivities(getShareIntent(), 0));
        // A new list starts at its first row, not where the last one was scrolled.
        mRecycler.scrollToPosition(0);

        if (mIsOpened) {
            return;
        }
        mIsOpened = true;
        setVisibility(VISIBLE);

        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(ANIMATION_DURATION);
        mBackground.startAnimation(fadeIn);

        // Distances are relative to the panel's height, which is known only once it is laid out.
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        slideIn.setDuration(ANIMATION_DURATION);
        mSheet.startAnimation(slideIn);
    }

    public void hideShare() {
        if (!mIsOpened) {
            // A second close, for example from a quick double tap, does nothing instead of
            // replaying the slide.
            return;
        }
        // Cleared at once rather than at the animation's end, which is what lets the end listener
        // see a reopen.
        mIsOpened = false;

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(ANIMATION_DURATION);
        mBackground.startAnimation(fadeOut);

        TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        slideOut.setDuration(ANIMATION_DURATION);
        slideOut.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // A share opened again during the animation keeps the view shown.
                if (!mIsOpened) {
                    setVisibility(GONE);
                }
            }
        });
        mSheet.startAnimation(slideOut);
    }

    /*************** LOOK ***************/

    /**
     * The panel takes the app-wide side padding, which is wider in landscape and on tablets.
     */
    public void updateWidth() {
        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        // Only the left and right padding change; top and bottom keep the layout's values.
        mSheet.setPadding(padding, mSheet.getPaddingTop(), padding, mSheet.getPaddingBottom());
    }

    public void updateColors() {
        // The panel's background drawable is swapped by dark mode rather than tinted.
        mSheet.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_dialog_dark : R.drawable.bckg_dialog);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(mHandle);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mText);
        BaseApplication.getInstance().getColoringUtils().ripple(mCopyHolder);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mCopyIcon);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mCopyText);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator);
        // Rebinding the rows lets onBindViewHolder apply the current tints to them too.
        mAdapter.notifyDataSetChanged();
    }

    /*************** SHARING ***************/

    /**
     * The same text ShareUtils puts into its share intent.
     */
    private String getShareText() {
        // For example, message "Hi" and URL U give "Hi U"; a null or empty message gives U alone,
        // with no leading space.
        return (!TextUtils.isEmpty(mMessage) ? mMessage + " " : "") + mUrl;
    }

    private Intent getShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getShareText());
        return intent;
    }

    private void copyLink() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the URL is copied, without the message, and the sheet closes after the toast.
        clipboard.setPrimaryClip(ClipData.newPlainText("mpm", mUrl));
        Toast.makeText(getContext(), R.string.toast_link_copied, Toast.LENGTH_SHORT).show();
        hideShare();
    }

    /**
     * Sends to the picked app. The analytics fields are the ones ShareUtils sets, and the share is
     * logged as ShareBroadcastReceiver logs a pick in the system chooser.
     */
    private void shareTo(ResolveInfo target) {
        FirebaseTracker tracker = BaseApplication.getInstance().getAnalyticsTrackers();
        // Posts are tracked by their item id; other content is tracked by the article id when
        // UrlIdResolver recognizes the URL, and otherwise by its host.
        if (CONTENT_POST.equals(mContentType)) {
            tracker.shareMpmItemId = mItemId;
        } else {
            tracker.shareMpmItemId = UrlIdResolver.isDnArticleUrl(mUrl) ? UrlIdResolver.getDnArticleId(mUrl) : StringUtils.getHost(mUrl);
        }
        tracker.shareContentType = mContentType;
        // The analytics fields must be set before logShareEvent, which is given only the package
        // name.
        tracker.logShareEvent(target.activityInfo.packageName);

        Intent intent = getShareIntent();
        // Naming the exact activity skips the system chooser and sends straight to the picked app.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        getContext().startActivity(intent);
        hideShare();
    }

    private void shareWithChooser() {
        // Each content type has its own ShareUtils call; the URL type, and any other value, uses
        // shareUrl.
        if (CONTENT_POST.equals(mContentType)) {
            ShareUtils.shareMpmItem(getContext(), mUrl, mMessage, mItemId);
        } else if (CONTENT_BOOKMARK.equals(mContentType)) {
            ShareUtils.shareBookmarkUrl(getContext(), mUrl);
        } else {
            ShareUtils.shareUrl(getContext(), mUrl);
        }
        hideShare();
    }

    /**
     * Opens an e-mail to the editors about an error in the post.
     */
    public static void shareErrorInMpm(Context context, Post post) {
        // ACTION_SENDTO with a bare mailto: URI lets only e-mail apps resolve it; with none
        // installed, startActivity throws ActivityNotFoundException, and a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_EMAIL});
        // The subject is the app name followed by the post's URL without its ref part.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + ": " + post.getUrlForItemWithoutRef());
        intent.putExtra(Intent.EXTRA_TEXT, post.getShareText());

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string._no_email_client, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Screens whose rows offer sharing; rows reach it by casting their context.
     */
    public interface ShareHandler {
        void onShareClick(String url);

        void onShareClick(Post post);

        void onLongShareClick(String url);

        void onLongShareClick(Post post);
    }

    /*************** TARGETS ***************/

    /**
     * The apps that take the text, then one row for the system chooser.
     */
    private class TargetsAdapter extends RecyclerView.Adapter<TargetViewHolder> {

        /**
         * Starts empty, so before the first open the grid has only the chooser row; setTargets
         * keeps the given list rather than copying it.
         */
        private List<ResolveInfo> mTargets = new ArrayList<>();

        void setTargets(List<ResolveInfo> targets) {
            mTargets = targets;
            notifyDataSetChanged();
        }

        @Override
        public TargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TargetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_share_target, parent, false));
        }

        @Override
        public void onBindViewHolder(TargetViewHolder holder, int position) {
            // Holders are reused between app rows and the chooser row, so every bind resets the
            // ripple, the label tint and the click listener.
            BaseApplication.getInstance().getColoringUtils().ripple(holder.itemView);
            BaseApplication.getInstance().getColoringUtils().tintBlackText(holder.label);

            // Positions below the list size are apps, and the one equal to it is the chooser row;
            // for example, with three apps, 0 to 2 are apps and 3 is the chooser.
            if (position < mTargets.size()) {
                final ResolveInfo target = mTargets.get(position);
                PackageManager packageManager = getContext().getPackageManager();
                // Clears a tint left by a chooser-row bind so the app's own icon colors show.
                holder.icon.clearColorFilter();
                holder.icon.setImageDrawable(target.loadIcon(packageManager));
                holder.label.setText(target.loadLabel(packageManager));
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTo(target);
                    }
                });
            } else {
                holder.icon.setImageResource(R.drawable.ic_share_black);
                BaseApplication.getInstance().getColoringUtils().tintBlackIcon(holder.icon);
                holder.label.setText(R.string._share);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareWithChooser();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One more than the app count, for the chooser row.
            return mTargets.size() + 1;
        }
    }

    /**
     * Static, so it holds no reference to the sheet; its views are found once per holder.
     */
    static class TargetViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        TargetViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_target_icon);
            label = itemView.findViewById(R.id.share_target_label);
        }
    }
}

/*
 * Lets the user pick the timeline font size with a seek bar and previews it on two sample posts.
 * Every progress change saves the size to shared preferences at once and rebuilds both previews,
 * so there is no separate save step. The bar works on an offset range: progress 0 to 20 maps to
 * sizes 10 to 30. Reset restores the normal size. An analytics event carrying the chosen size as a
 * percentage of the range is logged when dragging stops or on reset. Night mode changes re-tint
 * the screen and rebuild the previews.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.data.TimelineFontSize;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemView;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.util.ArrayList;
import java.util.Calendar;

public class FontSizeActivity extends BaseActivity {

    /**
     * Bounds of the font size range; the seek bar max is their difference because its progress
     * starts at zero.
     */
    private static final int SEEKBAR_MAX = 30;
    private static final int SEEKBAR_MIN = 10;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.holder)
    View mHolder;
    @BindView(R.id.font_size_mpm_one)
    View mMpmOne;
    @BindView(R.id.font_size_mpm_two)
    View mMpmTwo;
    @BindView(R.id.about_title)
    TextView mTitle;
    @BindView(R.id.scrollView)
    ObservableScrollView mScrollView;
    @BindView(R.id.font_size__snaps_holder)
    LinearLayout mSnapsHolder;
    @BindView(R.id.font_size_seekbar_snap_one)
    View mSeekbarSnapOne;
    @BindView(R.id.font_size_seekbar_snap_two)
    View mSeekbarSnapTwo;
    @BindView(R.id.font_size_seekbar_snap_three)
    View mSeekbarSnapThree;
    @BindView(R.id.font_size_reset)
    TextView mReset;
    @BindView(R.id.font_size_icon_right)
    ImageView mTextIconRight;
    @BindView(R.id.font_size_icon_left)
    ImageView mTextIconLeft;
    @BindView(R.id.font_size_bottom_bar)
    View mBottomBar;
    @BindView(R.id.font_size_bottom_bar_padding_holder)
    View mBottomBarPaddingHolder;

    @BindView(R.id.bottomBarTopSeparator)
    View mBottomBarTopSeparator;

    @BindView(R.id.font_size_bottom_bar_seekbar)
    AppCompatSeekBar mSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_font_size);
        // Must run right after setContentView so every bound field is set before the calls below
        // use them.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.font_size_title), mTitle);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The previews and the seek bar read the stored size, so they show the saved value when
        // the screen opens.
        showMpmItems();
        showColors();
        showSeekBar();
        updatePadding();
        handleToolbarElevation(mScrollView, null);
    }

    @Override
    protected void changeNightModeColors() {
        // showMpmItems calls setColors on fresh holders, so the previews also pick up the new mode
        // after the screen is tinted.
        super.changeNightModeColors();
        showColors();
        showMpmItems();
    }

    @OnClick(R.id.font_size_reset)
    public void onReset() {
        int normalFontSize = TimelineFontSize.NORMAL.size;
        // Saved before redrawing so that showMpmItems and showSeekBar both read the normal size.
        BaseApplication.getInstance().getSharedPrefsData().saveFontSize(normalFontSize);

        showMpmItems();
        // The listener from the earlier call is still attached, so moving the bar here can fire
        // onProgressChanged, which saves the same size again and redraws.
        showSeekBar();
        logFontSizeValue(normalFontSize);
    }


    /**
     * Builds both previews from fake posts on the existing views, clearing each holder first so
     * content from the previous render does not remain.
     */
    private void showMpmItems() {
        // 1st item
        MpmItemViewHolder holder = new MpmItemViewHolder(mMpmOne);
        holder.clearViews();
        holder.setupItemPaddings();
        holder.setColors();
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are set, so the sample time is today at 13:20 with the current
        // seconds; the same calendar is reused for 12:08 below.
        calendar.set(Calendar.HOUR_OF_DAY, 13);
        calendar.set(Calendar.MINUTE, 20);
        ArrayList<String> authorsList = new ArrayList<>();
        authorsList.add(getString(R.string.font_size_mpm_zenririx));
        MpmItemView.showMpm(null, holder, this, Post.createFakeMpmItem(getString(R.string.font_size_mpm_one), calendar.getTime(), true, authorsList),null, null, false);

        // 2nd item
        holder = new MpmItemViewHolder(mMpmTwo);
        holder.clearViews();
        holder.setupItemPaddings();
        holder.setColors();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 8);
        authorsList = new ArrayList<>();
        authorsList.add(getString(R.string.font_size_mpm_editors));
        MpmItemView.showMpm(null,holder, this, Post.createFakeMpmItem(getString(R.string.font_size_mpm_two), calendar.getTime(), false, authorsList), null, null, false);
        // The second preview is the last one on screen, so its separator is hidden.
        holder.separator.setVisibility(View.GONE);
    }

    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mHolder);
        // Each drawable is picked by the dark mode flag; the third snap's negated test gives the
        // same choice as the first two.
        mSeekBar.setThumb(getResources().getDrawable(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_thumb_night : R.drawable.seekbar_thumb));
        mSeekBar.setProgressDrawable(getResources().getDrawable(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_night : R.drawable.seekbar));
        mSeekbarSnapOne.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_circle_night : R.drawable.seekbar_circle);
        mSeekbarSnapTwo.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_circle_night : R.drawable.seekbar_circle);
        mSeekbarSnapThree.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_circle : R.drawable.seekbar_circle_night);

        BaseApplication.getInstance().getColoringUtils().tintSeparator(mBottomBarTopSeparator);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintRedText(mReset);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mTextIconLeft);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mTextIconRight);
    }

    private void updatePadding() {
        int mainPadding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        mBottomBarPaddingHolder.setPadding(mainPadding, 0, mainPadding, 0);
        // The cast requires the title's parent to be a LinearLayout; setLayoutParams is needed for
        // the changed margins to take effect.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        params.leftMargin = mainPadding;
        params.rightMargin = mainPadding;
        mTitle.setLayoutParams(params);
    }

    private void showSeekBar(){
        // With min 10 and max 30 the bar runs 0 to 20, and a stored 16 sets progress 6. SeekBar
        // clamps progress to that range, so a stored size outside 10 to 30 shows at one end.
        mSeekBar.setMax(SEEKBAR_MAX - SEEKBAR_MIN);
        mSeekBar.setProgress(BaseApplication.getInstance().getSharedPrefsData().getFontSize() - SEEKBAR_MIN);
        // The listener is attached after setProgress, so the first setup does not trigger a save.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for every step while dragging, so the size is saved and the previews
                // redrawn continuously.
                int fontSize = SEEKBAR_MIN + progress;
                BaseApplication.getInstance().getSharedPrefsData().saveFontSize(fontSize);
                showMpmItems();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Logging only when the drag ends sends one event per gesture rather than one per
                // step.
                int fontSize = SEEKBAR_MIN + seekBar.getProgress();
                logFontSizeValue(fontSize);
            }
        });
    }

    private void logFontSizeValue(int value){
        // Maps the size onto 0 to 100 of the range; 16 gives 6 / 20.0 * 100 = 30, and the double
        // cast keeps the division from truncating to 0.
        int percent = (int) (((value - SEEKBAR_MIN) / ((double) (SEEKBAR_MAX - SEEKBAR_MIN))) * 100);
        BaseApplication.getInstance().getAnalyticsTrackers().logEventWithValue("zmena_ve\u013ekosti_textu", "" + percent);
    }

    /**
     * Started for a result, so the caller receives the given request code once this screen closes.
     */
    public static void startActivity(AppCompatActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FontSizeActivity.class), requestCode);
    }


    @Override
    public String getScreenName() {
        return "OTHER";
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }
}

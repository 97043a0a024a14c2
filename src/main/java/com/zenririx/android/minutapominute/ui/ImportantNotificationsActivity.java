/*
 * Shows a screen of switches, one for each category id listed in the setup data, that turn
 * notifications on or off for that category. Switching one on adds the id to the notification data
 * and asks the application to show its notification-permission dialog; switching it off removes
 * the id. onCreate binds the views, sets up the toolbar, then calls showColors, which both
 * rebuilds the rows and tints the screen. A night-mode change repeats that rebuild. showCategories
 * is static and takes any holder, and its fullWidth flag decides how each row's separator is
 * drawn.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import io.realm.Realm;

import java.util.List;

public class ImportantNotificationsActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.color_holder)
    View mColorHolder;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.paddingHolder)
    LinearLayout mPaddingHolder;
    @BindView(R.id.scrollView)
    ObservableScrollView mScrollView;
    @BindView(R.id.important_notif_categories_holder)
    LinearLayout mImportantCategoriesHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_important_notifications);
        // Binding has to follow setContentView because the bound views are looked up in that
        // content. The annotated fields stay null until this call.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTitle.setText(R.string.important_notifications_title);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Builds the category rows and tints the screen before padding and toolbar-elevation
        // handling are applied.
        showColors();

        updatePadding();

        handleToolbarElevation(mScrollView, getString(R.string.important_notifications_title));
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();

        // showColors rebuilds the rows as well, so rows created by an earlier call are replaced
        // and the new ones are tinted with the current colours.
        showColors();
    }

    /**
     * The holder is cleared first, so repeated calls never duplicate rows. Ids with no matching
     * category in Realm are skipped without a row. The Realm instance is only read inside the loop
     * and is closed at the end.
     */
    public static void showCategories(Context context, LinearLayout holder, boolean fullWidth) {
        holder.removeAllViews();
        Realm realm = Realm.getDefaultInstance();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> ids = BaseApplication.getInstance().getSharedPrefsData().getSetupData().getNotifyCategories();
        for (int i = 0; i < ids.size(); i++) {
            final String categoryId = ids.get(i);
            AuthorTagCategory category = AuthorTagCategory.find(realm, categoryId, "category");

            if (category != null) {
                View switchesLayout = inflater.inflate(R.layout.listitem_item_with_switch, holder, false);
                TextView label = switchesLayout.findViewById(R.id.item_label);
                SwitchCompat aSwitch = switchesLayout.findViewById(R.id.item_switch);
                View separator = switchesLayout.findViewById(R.id.item_separator);
                // The checked state is set before the listener is attached. That way the initial
                // value does not add or remove the category or open the permission dialog.
                aSwitch.setChecked(BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isCategoryEnabled(categoryId));
                aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // The listener captures only the id string, not the Realm object, so it still
                    // works after the Realm instance is closed below.
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addCategory(categoryId);
                            BaseApplication.getInstance().showNotificationPermissionDialog(context);
                        } else {
                            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeCategory(categoryId);
                        }
                    }
                });
                label.setText(category.getName());
                // With fullWidth the separator stays visible with its left and right margins set
                // to 0. Otherwise the separator is hidden.
                if (fullWidth) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) separator.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = 0;
                    separator.setLayoutParams(layoutParams);
                } else {
                    separator.setVisibility(View.GONE);
                }

                // Each row is added to the holder before it is tinted.
                holder.addView(switchesLayout);
                BaseApplication.getInstance().getColoringUtils().tintSwitch(aSwitch);
                BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(separator);
                BaseApplication.getInstance().getColoringUtils().tintBlackText(label);
            }
        }
        realm.close();
    }

    private void showColors() {
        showCategories(this, mImportantCategoriesHolder, true);

        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);

        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mColorHolder);

        BaseApplication.getInstance().getColoringUtils().tintBlackText(findViewById(R.id.header_1));

        BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(findViewById(R.id.separator_1));
    }

    private void updatePadding() {
        // The padding is applied only horizontally, so top and bottom padding are set to 0.
        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        mPaddingHolder.setPadding(padding, 0, padding, 0);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ImportantNotificationsActivity.class);
        context.startActivity(intent);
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

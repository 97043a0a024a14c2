/*
 * Shows the app's name and installed version on a secondary screen with a back-navigating toolbar.
 * onCreate finds the views, fills the texts and tints them. changeNightModeColors runs the same
 * tinting again after the base class's own work, so the colors follow a night-mode switch.
 */
package com.zenririx.android.minutapominute.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

/**
 * About the app: its name and the installed version, read from the package manager.
 */
public class AboutActivity extends BaseActivity {

    private Toolbar mToolbar;
    private View mActivityBackground;
    private TextView mTitle;
    private TextView mAppName;
    private TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binds the BaseActivity views; this screen looks up its own.
        ButterKnife.bind(this);

        // Views are looked up by id here, so each must exist in the activity_about layout, or its
        // field stays null.
        mToolbar = findViewById(R.id.toolbar);
        mActivityBackground = findViewById(R.id.activity_background);
        mTitle = findViewById(R.id.about_title);
        mAppName = findViewById(R.id.about_app_name);
        mVersion = findViewById(R.id.about_version);

        setupToolbarNavigationBack(mToolbar);

        mAppName.setText(R.string.app_name);
        mVersion.setText(getVersion());

        showColors();
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mActivityBackground);
        // mToolbarSeparator is inherited from BaseActivity and is not looked up in this class.
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mAppName);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mVersion);
    }

    /**
     * Version name and code, e.g. "2.2.5 (2250)".
     */
    private String getVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The flag 0 asks for no extra package details; only the two version fields are read.
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // Without the package info, the version line is left empty rather than failing the
            // screen.
            return "";
        }
    }

    /**
     * A plain start with no extras; the screen reads nothing from its Intent.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    public String getScreenName() {
        return "O aplikacii";
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }
}

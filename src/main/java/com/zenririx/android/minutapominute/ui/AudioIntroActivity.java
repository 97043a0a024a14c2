/*
 * Introduces the timeline's audio version on a secondary screen that either the toolbar's back
 * action or the close button dismisses. onCreate finds the views, wires the close button and
 * clears the shared-prefs flag, then tints. changeNightModeColors repeats the tinting after the
 * base class's work.
 */
package com.zenririx.android.minutapominute.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

/**
 * One-time introduction of the audio version of the timeline. Once shown, it is not shown again.
 */
public class AudioIntroActivity extends BaseActivity {

    private Toolbar mToolbar;
    private View mActivityBackground;
    private TextView mTitle;
    private TextView mText;
    private TextView mCloseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_intro);
        // Binds the BaseActivity views; this screen looks up its own.
        ButterKnife.bind(this);

        mToolbar = findViewById(R.id.toolbar);
        mActivityBackground = findViewById(R.id.activity_background);
        mTitle = findViewById(R.id.audio_intro_title);
        mText = findViewById(R.id.audio_intro_text);
        mCloseButton = findViewById(R.id.audio_intro_close);

        setupToolbarNavigationBack(mToolbar);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() returns to the screen below; the flag is already cleared, so leaving by
                // back has the same effect.
                finish();
            }
        });

        // Cleared at creation, not on close, so the intro counts as seen even if the button is
        // never pressed; re-creation on rotation just writes false again.
        BaseApplication.getInstance().getSharedPrefsData().setShowAudioIntro(false);

        showColors();
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mActivityBackground);
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mText);
        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mCloseButton);
        // The close button gets white text on a rounded red background, while the other texts use
        // the black and gray tints.
        BaseApplication.getInstance().getColoringUtils().tintRedBackgroundWithRadius(mCloseButton);
    }

    /**
     * Starts the screen; callers decide when to show it, and this class only clears the flag.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AudioIntroActivity.class));
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public String getScreenName() {
        return "Audio intro";
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }
}

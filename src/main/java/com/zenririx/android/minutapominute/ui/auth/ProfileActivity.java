/*
 * Shows the profile screen of a signed-in user, with a button that opens a subscriptions web page
 * and a sign-out link. Sign-out takes two steps. onLogout opens a choice dialog tagged
 * DIALOG_LOGOUT. Then onDialogResult, on that dialog's positive button, logs out through the app
 * data, returns RESULT_LOGGED_OUT and closes the screen. Colors are applied in onCreate and
 * applied again whenever night mode changes. Callers launch the screen for a result so they can
 * react to a sign-out.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;

public class ProfileActivity extends BaseActivity {

    /**
     * Value 2 differs from the platform's RESULT_OK (-1) and RESULT_CANCELED (0). The caller's
     * onActivityResult can therefore tell a sign-out from leaving by back or up, which sets no
     * result here.
     */
    public static final int RESULT_LOGGED_OUT = 2;
    /**
     * Dialog id passed to showDialog and checked in onDialogResult, so results from any other
     * dialog are not treated as a sign-out.
     */
    private static final int DIALOG_LOGOUT = 1;

    @SuppressWarnings("unused")
    @BindView(R.id.screenBackground)
    View mScreenBackground;
    @SuppressWarnings("unused")
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.profile_title)
    TextView mTitle;
    @BindView(R.id.profile_subtitle)
    TextView mSubtitle;
    @BindView(R.id.profile_button)
    TextView mButton;
    @BindView(R.id.profile_image)
    ImageView mProfileImage;
    @BindView(R.id.logout)
    TextView mLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here rather than null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.settings_profile_screen_title);
        // The up arrow behaves exactly like back: the screen closes without setting a result.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mSubtitle.setText(getString(R.string.settings_profile_subtitle, "Newsroom.example"));
        mButton.setText(getString(R.string.settings_profile_button, "Newsroom.example"));
        mProfileImage.setImageResource(R.drawable.shooty_profile_settings_cz);
        setPlaceholderImageHeight(mProfileImage);

        showColors();
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    @Override
    public void onDialogResult(int id, int result) {
        // Base handling runs first for every dialog; only the logout dialog's confirming choice is
        // acted on here.
        super.onDialogResult(id, result);

        // result 1 is the confirming choice of the choice dialog
        if (id == DIALOG_LOGOUT && result == ChoiceBottomDialog.BUTTON_POSITIVE) {
            BaseApplication.getInstance().getAppData().logout();
            setResult(RESULT_LOGGED_OUT);
            finish();
        }
    }

    @OnClick(R.id.profile_button)
    @SuppressWarnings("EmptyMethod")
    void onProfileClick() {
    }

    @OnClick(R.id.profile_button)
    void onWebClick() {
        HtmlActivity.startActivityForUrl(this, "https://predplatne.newsroom.example/subscriptions/subscriptions/my");
    }

    @OnClick(R.id.logout)
    void onLogout() {
        // The id DIALOG_LOGOUT travels with the dialog and comes back in onDialogResult, which is
        // where the logout actually happens.
        getChoiceDialog().showDialog(DIALOG_LOGOUT, getString(R.string.signout_dialog_title),
                getString(R.string.signout_dialog_message, "Example News"),
                getString(R.string.signout_dialog_signout),
                true);
    }

    /**
     * Tints every bound view from the shared coloring utilities. It is called from both onCreate
     * and changeNightModeColors, so it can run several times during one screen's life.
     */
    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mScreenBackground);

        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintGrayText( mSubtitle);

        BaseApplication.getInstance().getColoringUtils().tintRedBackgroundWithRadius(mButton);
        BaseApplication.getInstance().getColoringUtils().tintRedText(mLogout);

        BaseApplication.getInstance().getColoringUtils().ripple(mLogout);
    }

    public static Intent getIntent(AppCompatActivity activity) {
        return new Intent(activity, ProfileActivity.class);
    }

    /**
     * Uses startActivityForResult so RESULT_LOGGED_OUT reaches the caller's onActivityResult under
     * the given requestCode.
     */
    public static void startActivity(AppCompatActivity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity), requestCode);
    }

    @Override
    public String getScreenName() {
        return "OTHER";
    }
}

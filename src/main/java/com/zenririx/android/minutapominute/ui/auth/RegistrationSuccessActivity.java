/*
 * Shows the confirmation screen after a registration and reports the user's choice back to the
 * activity that started it. The email arrives as an intent extra and is formatted into the second
 * subtitle with two-tone coloring. Colors are applied once on creation and again on each
 * night-mode switch. The done button returns RESULT_OK, while the go-back button logs the user out
 * and returns RESULT_CANCELED. Callers should launch it through startActivity with a request code,
 * because only a launch for result delivers these codes.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.StringUtils;

public class RegistrationSuccessActivity extends BaseActivity {

    /**
     * Intent extra key; getIntent writes it and onCreate reads it, so both must use this same
     * constant.
     */
    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    /**
     * Request code matched in onActivityResult, where an OK result for it also closes this screen
     * with RESULT_OK and passes the success on to this screen's own caller.
     */
    private static final int ACTIVITY_LOGIN_WITH_PASS = 1;

    @BindView(R.id.registration_success_title) TextView mTitle;
    @BindView(R.id.registration_success_subtitle) TextView mSubtitle;
    @BindView(R.id.registration_success_subtitle_two) TextView mSubtitleTwo;
    @BindView(R.id.registration_success_button) TextView mButton;
    @BindView(R.id.registration_success_button_two) TextView mButtonTwo;
    @BindView(R.id.image) ImageView mImage;

    /**
     * Null when the intent has no email extra; getString then formats it into the subtitle as the
     * text null.
     */
    private String mEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_success);
        // Binding must follow setContentView so the layout views exist; until then every @BindView
        // field is null.
        ButterKnife.bind(this);

        // Read before showColors, which formats this email into the second subtitle.
        mEmail = getIntent().getStringExtra(PARAM_EMAIL);

        showColors();

        mImage.setImageResource(R.drawable.shooty_login_cz);
        FontLineHeightFixSpan.setText(mSubtitle, getString(R.string.register_success_subtitle));
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        // Reapplying colors also rebuilds the colored email subtitle with the new palette.
        showColors();
    }

    @OnClick(R.id.registration_success_button)
    void onDoneClick() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @OnClick(R.id.registration_success_button_two)
    void onGoBackClick() {
        // Logging out before finishing means the caller receives RESULT_CANCELED with no logged-in
        // user left.
        BaseApplication.getInstance().getAppData().logout();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_LOGIN_WITH_PASS:
                // Any other result for this request keeps the screen open.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mSubtitle);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mSubtitleTwo);
        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mButton);
        BaseApplication.getInstance().getColoringUtils().tintRedBackgroundWithRadius(mButton);

        BaseApplication.getInstance().getColoringUtils().ripple(mButtonTwo);

        // The email is inserted through the string's format argument, and the text is then split
        // between the gray and black text colors.
        StringUtils.showColoredText(mSubtitleTwo, getString(R.string.register_success_subtitle_two, mEmail),
                BaseApplication.getInstance().getColoringUtils().getGrayTextColor(),
                BaseApplication.getInstance().getColoringUtils().getBlackTextColor());
    }

    /**** Action ****/

    public static Intent getIntent(AppCompatActivity activity, String email) {
        Intent intent = new Intent(activity, RegistrationSuccessActivity.class);
        intent.putExtra(PARAM_EMAIL, email);
        return intent;
    }

    /**
     * startActivityForResult is what lets the RESULT_OK or RESULT_CANCELED set by the button
     * handlers reach the caller's onActivityResult under requestCode.
     */
    public static void startActivity(AppCompatActivity activity, String email, int requestCode) {
        activity.startActivityForResult(getIntent(activity, email), requestCode);
    }

    @Override
    public String getScreenName() {
        // Returns a fixed screen name for this screen.
        return "Uspesna registracia";
    }
}

/*
 * Offers two ways to sign in with a known email: sending a login link by email through
 * SendMagicLinkService, or opening LoginWithPassActivity. When launched with a token, it instead
 * passes that token to MagicLinkLoginService right away on first creation. Both services answer
 * with sticky EventBus events, handled on the main thread while the activity is between onResume
 * and onPause; each handler hides the progress dialog and removes its event. A successful password
 * login is passed back as RESULT_OK, and a successful token login just finishes.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zenririx.android.minutapominute.services.newauth.auth.MagicLinkLoginService;
import com.zenririx.android.minutapominute.services.newauth.auth.SendMagicLinkService;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.minutapominute.utils.IntentUtils;
import com.zenririx.android.minutapominute.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagicLinkActivity extends BaseActivity {

    // EXTRAS
    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    private static final String PARAM_TOKEN_TO_LOGIN_WITH = "PARAM_TOKEN_TO_LOGIN_WITH";

    /**
     * Dialog id for the link-sent confirmation, matched in onDialogResult; it has the same value
     * as ACTIVITY_LOGIN_WITH_PASS, but that is a request code and is compared only in
     * onActivityResult.
     */
    private static final int DIALOG_MAGIC_LINK_SUCCESS = 1;

    private static final int ACTIVITY_LOGIN_WITH_PASS = 1;

    // VIEWS
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.colorHolder)
    View mColorHolder;
    @BindView(R.id.magic_link_title)
    TextView mTitle;
    @BindView(R.id.magic_link_subtitle)
    TextView mSubitle;
    @BindView(R.id.magic_link_button)
    TextView mButton;
    @BindView(R.id.magic_link_login_with_pass)
    TextView mLoginWithPass;
    @BindView(R.id.magic_link_image)
    ImageView mMagicLinkImage;

    // EXTRAS
    private String mEmail;
    /**
     * Both extras are read from the intent on every creation, including recreation, so the
     * handlers and onBackPressed can use them; either is null when its extra is absent.
     */
    private String mTokenToLoginWith;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_link);
        ButterKnife.bind(this);
        mEmail = getIntent().getStringExtra(PARAM_EMAIL);
        mTokenToLoginWith = getIntent().getStringExtra(PARAM_TOKEN_TO_LOGIN_WITH);
        // The token login runs only on first creation, so recreating the activity does not send
        // the token again; a null or empty token skips it.
        if (savedInstanceState == null && !TextUtils.isEmpty(mTokenToLoginWith))
            loginWithToken(mTokenToLoginWith);
        setupToolbarNavigationBack(mToolbar);
        setTitle(R.string.login_screen_title);
        showColors();
        mMagicLinkImage.setImageResource(R.drawable.shooty_magic_cz);
    }

    @Override
    public String getScreenName() {
        return "Magic link";
    }

    @Override
    public void onBackPressed() {
        // Runs after the default back handling; only a token launch goes on to the registration
        // launcher with the email, while a plain launch just goes back.
        super.onBackPressed();
        if (!TextUtils.isEmpty(mTokenToLoginWith))
            startActivity(RegisterLauncherActivity.getIntent(this, mEmail));
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful password login closes this screen too and passes RESULT_OK on to whatever
        // started it; any other result leaves the user here.
        if (requestCode == ACTIVITY_LOGIN_WITH_PASS && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDialogResult(int dialogId, int choice) {
        super.onDialogResult(dialogId, choice);
        // The positive button of the link-sent dialog opens an email app so the user can follow
        // the link.
        if (dialogId == DIALOG_MAGIC_LINK_SUCCESS && choice == ChoiceBottomDialog.BUTTON_POSITIVE) {
            IntentUtils.openEmailApp(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribed only while resumed; sticky responses posted in the meantime arrive when the
        // activity registers again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.magic_link_button)
    void onSendMagicLinkClick() {
        // Sends the email taken from the intent, which this screen never edits; the progress
        // dialog stays open until onMagicLinkSend.
        SendMagicLinkService.sendMagicLink(this, mEmail);
        showProgressDialog();
    }

    @OnClick(R.id.magic_link_login_with_pass)
    void onLoginWithPassClick() {
        // Passes ACTIVITY_LOGIN_WITH_PASS as the request code so that onActivityResult can close
        // this screen on success.
        LoginWithPassActivity.startActivity(this, mEmail, ACTIVITY_LOGIN_WITH_PASS);
    }

    /**
     * On success shows a confirmation whose positive button opens the email app; on failure shows
     * a network error. Removing the sticky event prevents a second delivery on the next resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMagicLinkSend(SendMagicLinkService.SendMagicLinkResponse response) {
        hideProgressDialog();

        if (response.isOk()) {
            getChoiceDialog().showDialog(DIALOG_MAGIC_LINK_SUCCESS, getString(R.string.magic_link_success_title), getString(R.string.magic_link_success_message), getString(R.string.magic_link_success_button), true);
        } else {
            response.showNetworkError(this);
        }

        EventBus.getDefault().removeStickyEvent(response);
    }

    /**
     * Result of the token login started in onCreate; success closes this screen without setting a
     * result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMagicLoginResponse(MagicLinkLoginService.MagicLinkLoginResponse response) {
        hideProgressDialog();

        if (response.isOk())
            finish();
        else {
            response.showNetworkError(this);
        }

        EventBus.getDefault().removeStickyEvent(response);
    }

    // *********************************************************************************************
    // PRIVATE METHODS
    // *********************************************************************************************

    private void loginWithToken(String token) {
        // The progress dialog covers the request until onMagicLoginResponse hides it.
        MagicLinkLoginService.login(this, token);
        showProgressDialog();
    }

    /**
     * Applies the current theme colours and rebuilds the subtitle from the formatted subtitle
     * string with the email inserted, using the gray and black text colours; called from onCreate
     * and again when night mode changes.
     */
    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, null);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mSubitle);
        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mButton);
        BaseApplication.getInstance().getColoringUtils().tintRedBackgroundWithRadius(mButton);
        BaseApplication.getInstance().getColoringUtils().tintRedText(mLoginWithPass);
        BaseApplication.getInstance().getColoringUtils().ripple(mLoginWithPass);

        StringUtils.showColoredText(mSubitle, getString(R.string.magic_link_subtitle, mEmail), BaseApplication.getInstance().getColoringUtils().getGrayTextColor(), BaseApplication.getInstance().getColoringUtils().getBlackTextColor());
    }

    // *********************************************************************************************
    // STATIC METHODS
    // *********************************************************************************************

    public static Intent getIntent(AppCompatActivity activity, String email, String tokenToLoginWith) {
        // Both extras are added even when null; a null or empty token gives the plain send-link
        // screen.
        Intent intent = new Intent(activity, MagicLinkActivity.class);
        intent.putExtra(PARAM_EMAIL, email);
        intent.putExtra(PARAM_TOKEN_TO_LOGIN_WITH, tokenToLoginWith);
        return intent;
    }

    /**
     * Plain start with no result expected, as used by the link entry activity.
     */
    public static void startActivity(AppCompatActivity activity, String email, String tokenToLoginWith) {
        activity.startActivity(getIntent(activity, email, tokenToLoginWith));
    }


    /**
     * Start for a result; the caller gets RESULT_OK only when the password login path succeeds.
     */
    public static void startActivity(AppCompatActivity activity, String email, String tokenToLoginWith, int requestCode) {
        activity.startActivityForResult(getIntent(activity, email, tokenToLoginWith), requestCode);
    }
}

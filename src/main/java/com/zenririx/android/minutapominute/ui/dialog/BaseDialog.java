package com.zenririx.android.minutapominute.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.ShortAnimationListener;

/**
 * Base of pop-up dialogs
 */
public abstract class BaseDialog extends LinearLayout {
    // Constants
    private static final int ANIMATION_DURATION = 200;
    /**
     * Marks "no pending request". It is also the initial value of mRequestCode. Restore re-shows
     * the dialog only when the saved code differs from this.
     */
    private static final int CLEAR_REQUEST_CODE = -1;
    // Bundle constants
    private static final String STATE_SUPER_CLASS = "super";
    private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";
    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static final String BUNDLE_CANCELABLE = "BUNDLE_CANCELABLE";
    private static final String BUNDLE_IS_SHOWN = "BUNDLE_IS_SHOWN";
    /**
     * Dim over whole fragment
     */
    private View mDimView;
    /**
     * Holder for whole dialog
     */
    private View mDialogHolder;
    /**
     * Close icon/button on top of the dialog
     */
    private ImageView mCloseImage;
    /**
     * Dialog title
     */
    protected TextView mTitleView;
    /**
     * Holds data of the dialog
     */
    private LinearLayout mDataHolder;
    /**
     * Logo on the top of dialog
     */
    private FrameLayout mLogoHolder;
    /**
     * Logo image
     */
    private ImageView mLogo;
    /**
     * Notification icon on the logo
     */
    private ImageView mLogoIcon;
    /**
     * Request code of the dialog
     */
    protected Integer mRequestCode = CLEAR_REQUEST_CODE;

    // States
    /**
     * Can be dialog canceled with pressing on dimming or not
     */
    private boolean mCancelableOnTouchOutside = true;
    /**
     * Dialog is visible or not
     */
    private boolean mIsShown = false;

    /**
     * Constructor of the dialog
     */
    public BaseDialog(Context context) {
        super(context);
        initialize(context, null);
    }

    public BaseDialog(Context c, AttributeSet attrs) {
        super(c, attrs);
        initialize(c, attrs);
    }

    public BaseDialog(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initialize(c, attrs);
    }

    public BaseDialog(Context c, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(c, attrs, defStyleAttr, defStyleRes);
        initialize(c, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // The View's own state is nested under its own key, so that onRestoreInstanceState can
        // hand exactly that Parcelable back to super.
        bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());
        // The code is nullable. When it is null, no key is written and restore keeps the current
        // field value.
        if (mRequestCode != null) {
            bundle.putInt(BUNDLE_REQUEST_CODE, mRequestCode);
        }
        // Only the plain text is kept. Spans are dropped and rebuilt by FontLineHeightFixSpan on
        // restore.
        bundle.putString(BUNDLE_TITLE, mTitleView.getText().toString());
        bundle.putBoolean(BUNDLE_CANCELABLE, mCancelableOnTouchOutside);
        bundle.putBoolean(BUNDLE_IS_SHOWN, mIsShown);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            // Super must receive the nested Parcelable, not this Bundle.
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER_CLASS));
            mCancelableOnTouchOutside = bundle.getBoolean(BUNDLE_CANCELABLE);
            if (bundle.containsKey(BUNDLE_REQUEST_CODE)) {
                mRequestCode = bundle.getInt(BUNDLE_REQUEST_CODE);
            }
            FontLineHeightFixSpan.setText(mTitleView, bundle.getString(BUNDLE_TITLE));
            // Visibility after restore follows the request code, not BUNDLE_IS_SHOWN. A dialog
            // shown with a null code comes back hidden.
            if (mRequestCode != null && mRequestCode != CLEAR_REQUEST_CODE) {
                mDimView.setVisibility(VISIBLE);
                mDialogHolder.setVisibility(VISIBLE);
                mIsShown = bundle.getBoolean(BUNDLE_IS_SHOWN);
            }
            // Only the cancelable flag decides this. A hideCloseLogo() call is not saved and does
            // not survive restore.
            mCloseImage.setVisibility(mCancelableOnTouchOutside ? VISIBLE : GONE);
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Initializes local variables
     */
    private void initialize(Context c, AttributeSet attrs) {
        // This runs inside the constructor, so subclass overrides (getLayoutXml, referenceViews,
        // showColors) execute before the subclass's own field initializers and constructor body.
        inflate(getContext(), R.layout.dialog_base_view, this);
        mDialogHolder = findViewById(R.id.dialog_holder);
        mDimView = findViewById(R.id.dim_view);
        mTitleView = findViewById(R.id.dialogTitle);
        mCloseImage = findViewById(R.id.dialogCloseImage);
        mDataHolder = findViewById(R.id.dialog_view_holder);
        mLogoHolder = findViewById(R.id.dialogLogoHolder);
        mLogo = findViewById(R.id.dialogLogo);
        mLogoIcon = findViewById(R.id.dialogLogoIcon);
        // Subclass content goes into the data holder, which must exist before referenceViews looks
        // up its views.
        LayoutInflater.from(getContext()).inflate(getLayoutXml(), mDataHolder);
        mDimView.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the holder laid out, so getHeight() gives a real slide
        // distance on the first show.
        mDialogHolder.setVisibility(INVISIBLE);
        // Dim onClick
        mDimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the dialog is not cancelable, dim taps are swallowed and do not reach views
                // behind it.
                if (mCancelableOnTouchOutside) {
                    hide();
                }
            }
        });
        // Close image onClick
        mCloseImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This always hides. The cancelable rule is kept by hiding the icon instead.
                hide();
            }
        });
        // References data views
        referenceViews(mDataHolder);
        // Runs after referenceViews, because subclasses tint their own views here.
        showColors();
        updatePadding();

        mLogoHolder.setVisibility(GONE);
    }

    public void updatePadding(){
        // Only the left and right sides take the app-wide padding. Top and bottom are forced to
        // zero.
        int reducesPadding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        this.mDialogHolder.setPadding(reducesPadding, 0, reducesPadding, 0);
    }

    /**
     * Each subclass should reference their own view via this method
     */
    public abstract void referenceViews(View rootView);

    /**
     * Each subclass inflates it's content to the holder
     */
    abstract public int getLayoutXml();


    public void showColors(){
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitleView);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mCloseImage);

        // Dark mode is read at call time. Call showColors again after a theme change.
        mDialogHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_dialog_dark : R.drawable.bckg_dialog);

        mLogo.setImageResource(R.drawable.ic_logo_cz);
        mLogoIcon.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_intro_dialog_logo_notif_dark : R.drawable.ic_intro_dialog_logo_notif);

    }

// **********************************************************
// * D  I  A  L  O  G     P  U  B  L  I  C     M  E  T  H  *
// **********************************************************

    /**
     * Shows dialog with title and data
     * @param requestCode - internal code for caller to get callback with data
     * @param title - title of dialog
     * @param cancelableOnTouchOutside - can dialog be canceled
     */
    public void show(Integer requestCode, String title, boolean cancelableOnTouchOutside) {
        // The logo is reset on every show, so showTopLogo() must be called after show().
        mLogoHolder.setVisibility(GONE);
        mCancelableOnTouchOutside = cancelableOnTouchOutside;
        // Saves 'state'
        mRequestCode = requestCode;
        // Title and data
        FontLineHeightFixSpan.setText(mTitleView, title);
        // Set on every show, so hideCloseLogo() must come after show().
        mCloseImage.setVisibility(mCancelableOnTouchOutside ? VISIBLE : GONE);
        // Fades in dimming over parent
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.00f);
        fadeIn.setDuration(ANIMATION_DURATION);
        fadeIn.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The dim is made visible when the fade begins, so the alpha animation is actually
                // drawn.
                mDimView.setVisibility(VISIBLE);
            }
        });
        mDimView.startAnimation(fadeIn);
        // Shows dialog holder moving it up
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, mDialogHolder.getHeight(), 0f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mDialogHolder.setVisibility(VISIBLE);
                // Dim taps are disabled while sliding in, so a quick tap cannot start hide()
                // during show.
                mDimView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                mDimView.setEnabled(true);
            }
        });
        mDialogHolder.startAnimation(animation);
        // Sets shown flag
        mIsShown = true;
    }

    /**
     * Hides dialog and clears state
     */
    public void hide() {
        // Cleared before animating, so a state save during the fade-out will not re-show the
        // dialog.
        mRequestCode = CLEAR_REQUEST_CODE;
        // Fades out dimming over parent
        AlphaAnimation fadeOut = new AlphaAnimation(1.00f, 0f);
        fadeOut.setDuration(ANIMATION_DURATION);
        fadeOut.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                // Blocks repeated dim taps from starting another hide() during the fade.
                mDimView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDimView.setVisibility(GONE);
                mDimView.setEnabled(true);
            }
        });
        mDimView.startAnimation(fadeOut);
        // Hides dialog holder moving it down
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, mDialogHolder.getHeight());
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new ShortAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The holder ends GONE here, unlike its initial INVISIBLE state.
                mDialogHolder.setVisibility(GONE);
            }
        });
        mDialogHolder.startAnimation(animation);
        // Hides
        mIsShown = false;
    }

// **********************************************************
// *  S  P  E  C  I  F  I  C     P  U  B  L  I  C    M  E  T  H  O  D  S  *
// **********************************************************

    public void showTopLogo(){
        mLogoHolder.setVisibility(VISIBLE);
    }

    public void hideCloseLogo() {
        mCloseImage.setVisibility(GONE);
    }

// **********************************************************
// *  G  E  T  T  E  R  S  *
// **********************************************************

    @Override
    public boolean isShown() {
        // Returns the dialog flag, not View's visibility-chain check.
        return mIsShown;
    }

    public boolean canBeHiddenOnBackPress() {
        // One flag governs both dim taps and back press.
        return mCancelableOnTouchOutside;
    }
}

package com.zenririx.android.minutapominute.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;

/**
 * Dialog with two buttons on the bottom panel
 */
public class ChoiceBottomDialog extends BaseDialog {

    // Constants
    public static final int BUTTON_POSITIVE = 1;
    /**
     * Passed as the second argument of BaseActivity.onDialogResult.
     */
    public static final int BUTTON_NEGATIVE = 2;
    // Bundle constants
    private static final String STATE_SUPER_CLASS = "super";
    private static final String BUNDLE_MESSAGE = "BUNDLE_MESSAGE";
    private static final String BUNDLE_POSITIVE = "BUNDLE_POSITIVE";
    private static final String BUNDLE_NEGATIVE = "BUNDLE_NEGATIVE";
    // Data
    private String mMessage, mButtonPositive, mButtonNegative;
    // Views

    private TextView mMessageView, mPositiveButtonView, mNegativeButtonView;


    public ChoiceBottomDialog(Context context) {
        super(context);
    }

    public ChoiceBottomDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoiceBottomDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChoiceBottomDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // The base state (request code, title, flags) is nested so the base class restores its own
        // keys.
        bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());
        bundle.putString(BUNDLE_MESSAGE, mMessage);
        bundle.putString(BUNDLE_POSITIVE, mButtonPositive);
        bundle.putString(BUNDLE_NEGATIVE, mButtonNegative);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            // The base state is restored first, then the texts. Label alignment is not saved and
            // falls back to the layout default.
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER_CLASS));
            mMessage = bundle.getString(BUNDLE_MESSAGE);
            mButtonPositive = bundle.getString(BUNDLE_POSITIVE);
            mButtonNegative = bundle.getString(BUNDLE_NEGATIVE);
            showData();
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void referenceViews(View rootView) {
        // Called from the BaseDialog constructor, before this class's constructor runs. Only views
        // are usable here.
        mMessageView = rootView.findViewById(R.id.choice_dialog_message);
        mPositiveButtonView = rootView.findViewById(R.id.choice_dialog_positive);
        mNegativeButtonView = rootView.findViewById(R.id.choice_dialog_negative);

        // Positive click
        mPositiveButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(BUTTON_POSITIVE);
            }
        });

        // Negative click
        mNegativeButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(BUTTON_NEGATIVE);
            }
        });
    }

    @Override
    public void showColors(){
        super.showColors();
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mMessageView);

        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mPositiveButtonView);
        BaseApplication.getInstance().getColoringUtils().tintRedBackgroundWithRadius(mPositiveButtonView);
        BaseApplication.getInstance().getColoringUtils().tintRedText(mNegativeButtonView);
        BaseApplication.getInstance().getColoringUtils().ripple(mNegativeButtonView);

        // On the constructor call mMessage is still null, so the message view starts out GONE.
        showMessage();
    }

    @Override
    public int getLayoutXml() {
        return R.layout.dialog_choice;
    }

// **********************************************************
// * C  H  O  I  C  E     B  O  T  T  O  M     D  I  A  L  O  G     M  E  T  H  O  D  S  *
// **********************************************************

    /**
     * Shows data to ui
     */
    private void showData() {
        // Message
        showMessage();
        // Positive button
        mPositiveButtonView.setText(mButtonPositive);
        // Negative button
        mNegativeButtonView.setText(mButtonNegative);
        // A null or empty label removes the negative button. This is how the one-button overload
        // works.
        if (TextUtils.isEmpty(mButtonNegative)) {
            mNegativeButtonView.setVisibility(GONE);
        } else {
            mNegativeButtonView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows messaage on the screem
     */
    private void showMessage() {
        // A null or empty message hides the view instead of leaving a blank gap.
        if(!TextUtils.isEmpty(mMessage)){
            FontLineHeightFixSpan.setText(mMessageView, mMessage);
            mMessageView.setVisibility(VISIBLE);
        } else {
            mMessageView.setVisibility(GONE);
        }
    }

    /**
     * Shows dialog with positive button only
     * @param requestCode - internal code for caller to get callback with data
     * @param title - title of dialog
     * @param message - message text if not empty
     * @param buttonPositive - names of positive button
     * @param cancelableOnBackPress - can dialog be canceled
     */
    public void showDialog(Integer requestCode, String title, String message, String buttonPositive, boolean cancelableOnBackPress) {
        // A null negative label gives a single-button dialog.
        showDialog(requestCode, title, message, buttonPositive, null, cancelableOnBackPress);
    }

    /**
     * Shows dialog with positive and negative button
     * @param requestCode - internal code for caller to get callback with data
     * @param title - title of dialog
     * @param message - message text if not empty
     * @param buttonPositive - names of positive button
     * @param buttonNegative - names of negative button
     * @param cancelableOnBackPress - can dialog be canceled
     */
    public void showDialog(Integer requestCode, String title, String message, String buttonPositive, String buttonNegative, boolean cancelableOnBackPress) {
        mMessage = message;
        mButtonPositive = buttonPositive;
        mButtonNegative = buttonNegative;
        // Shows data
        showData();
        // Alignment resets to left on every show. Call setLabelsCentered(true) after showDialog.
        setLabelsCentered(false);
        // Calls super
        super.show(requestCode, title, cancelableOnBackPress);
    }

    /**
     * On choice button clicked
     */
    private void onButtonClick(int buttonType) {
        // If the context is appropriate, send back request
        if (getContext() instanceof BaseActivity && mRequestCode != null) {
            ((BaseActivity)getContext()).onDialogResult(mRequestCode, buttonType);
        }
        // Either button closes the dialog, even when it is not cancelable.
        hide();
    }

    public void setLabelsCentered(boolean centeredVertical){
        mMessageView.setGravity(centeredVertical ? Gravity.CENTER : Gravity.LEFT);
        mTitleView.setGravity(centeredVertical ? Gravity.CENTER : Gravity.LEFT);
    }

}

/*
 * Applies the app's light or dark palette to windows, toolbars, text, icons, switches and other
 * views. Each method reads BaseApplication's dark-mode flag at the moment it is called and picks
 * one of two drawable, color or style resources, resolving colors through the stored context's
 * Resources. Some methods reach the app-wide ColoringUtils returned by BaseApplication instead of
 * this instance, so the flag and that shared instance both come from the application singleton.
 * Nothing here listens for a mode change: a view keeps the colors it was given until it is tinted
 * again.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.MpmPhotoActivity;
import com.zenririx.android.minutapominute.ui.PhotoActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Field;

public class ColoringUtils {

    /**
     * Used only to reach Resources for color lookups; the light or dark choice comes from
     * BaseApplication's flag, not from this context's configuration.
     */
    private Context context;

    public ColoringUtils(Context context) {
        this.context = context;
    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Read fresh on every call with no caching, so a mode switch affects every tint applied after
     * it.
     */
    private boolean isDarkModeActive() {
        return BaseApplication.getInstance().isDarkModeActive();
    }

    /**
     * Returns drawable resource ID
     */
    public int getRedBackgroundWithRadius() {
        // Returns a drawable resource id rather than a color, so callers must pass it to
        // setBackgroundResource, as tintRedBackgroundWithRadius does.
        return isDarkModeActive() ? R.drawable.bckg_red_with_rounded_corners_selector_dark : R.drawable.bckg_red_with_rounded_corners_selector;
    }

    /**
     * Returns color int
     */
    public int getGrayTextColor() {
        // Returns a resolved color int; tintEditText uses it for hint text.
        return getResources().getColor(isDarkModeActive() ? R.color.gray_text_dark : R.color.gray_text);
    }

    public int getBlackTextColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.message_color_dark : R.color.message_color);
    }

    public int getPrimaryRedColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.red_dark : R.color.red);
    }

    public int getScreenBackgroundColor() {
        return getResources().getColor(isDarkModeActive() ? R.color.bckg_black : R.color.bckg_white);
    }

    /**
     * Sets theme to activity according to the dark mode setting
     */
    public void setTheme(AppCompatActivity activity, boolean isSecondarySet) {
        // Only dark mode distinguishes the secondary theme; in light mode both branches give
        // AppTheme. Activity.setTheme affects views created afterwards, so this belongs before the
        // content view is inflated.
        if (isSecondarySet) {
            activity.setTheme(isDarkModeActive() ? R.style.AppThemeDarkSecondary : R.style.AppTheme);
        } else
            activity.setTheme(isDarkModeActive() ? R.style.AppThemeDark : R.style.AppTheme);
    }

    /**
     * Static so an activity can call it without an instance; for that reason it reads the flag
     * from BaseApplication directly.
     */
    public static void setupStatusBarAndNavigationBarColors(AppCompatActivity activity) {
        Window window = activity.getWindow();
        // Without this flag the window does not draw the bar backgrounds, and the status and
        // navigation bar colors set below would not appear.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (BaseApplication.getInstance().isDarkModeActive()) {
            // Dark mode clears only the two light-bar bits and keeps every other visibility flag
            // already set on the decor view.
            int newUiOptions = window.getDecorView().getSystemUiVisibility();
            newUiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            newUiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            window.getDecorView().setSystemUiVisibility(newUiOptions);
            window.setStatusBarColor(activity.getResources().getColor(R.color.bckg_black));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bckg_black));
        } else {
            // The light branch replaces the whole visibility value with the two light-bar bits, so
            // any other flags already on the decor view are dropped, unlike in the dark branch.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.setStatusBarColor(activity.getResources().getColor(R.color.bckg_white));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bckg_white));
        }

        // Photo screens keep their own window background; the bars above have already been colored
        // before this return.
        if (activity instanceof PhotoActivity || activity instanceof MpmPhotoActivity) {
            return;
        }
        window.setBackgroundDrawableResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_black : R.color.bckg_white);
    }

    /**
     * Tints background and text colors of an EditText.
     */
    public void tintEditText(EditText editText) {
        // Sets the field background, then the gray hint through the shared instance, then the main
        // text color through tintBlackText.
        editText.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.edittext_dark : R.drawable.edittext);
        editText.setHintTextColor(BaseApplication.getInstance().getColoringUtils().getGrayTextColor());
        tintBlackText(editText);
    }

    /**
     * Tints ProgressWheel loader
     */
    public void tintProgressView(ProgressWheel progressWheel) {
        progressWheel.setBarColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.progress_dark : R.color.progress));
    }

    /**
     * Tints ProgressWheel loader
     */
    public void tintProgressViewRed(ProgressWheel progressWheel) {
        progressWheel.setBarColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red));
    }

    /**
     * Tints content of toast
     */
    public void tintToast(View toastLayout) {

        ImageView toastIcon = toastLayout.findViewById(R.id.toast_icon);
        TextView toastLabel = toastLayout.findViewById(R.id.toast_label);
        toastLayout.findViewById(R.id.toast_color_holder).setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.toast_view_bckg_dark : R.drawable.toast_view_bckg);

        // Icon and label both get the color opposite the mode, black in dark mode and white in
        // light, matching the mode-specific holder background set above.
        int iconColor = getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.black : R.color.white);
        toastIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        int textColor = getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.black : R.color.white);
        toastLabel.setTextColor(textColor);
    }

    public void tintNoDataView(View rootView) {
        TextView noData = rootView.findViewById(R.id.noData);
        TextView noDataSublabel = rootView.findViewById(R.id.noDataSublabel);
        ImageView ivIcon = rootView.findViewById(R.id.noDataIcon);
        // Each of the three views is looked up by id and may be absent from a layout; a missing
        // one is skipped, not treated as an error.
        if (noData != null)
            BaseApplication.getInstance().getColoringUtils().tintBlackText(noData);
        if (noDataSublabel != null)
            BaseApplication.getInstance().getColoringUtils().tintGrayText(noDataSublabel);
        if (ivIcon != null) {
            BaseApplication.getInstance().getColoringUtils().tintRedIcon(ivIcon);
            // The icon also gets a circular bordered background in addition to the red color
            // filter.
            ivIcon.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_border_gray_dark : R.drawable.circle_border_gray);
        }
    }

    public void tintSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        // Access private field "mCircleView" from SwipeRefreshLayout

        try {
            Field mCircleView;
            // getDeclaredField searches only the class it is asked on, so it is asked on
            // SwipeRefreshLayout itself: the app's layouts are subclasses of it.
            mCircleView = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            mCircleView.setAccessible(true);
            // If the field lookup or access throws, the exception is printed and neither the
            // circle background nor the color scheme is applied, because both calls sit inside
            // this try.
            ImageView imgView = (ImageView) mCircleView.get(swipeRefreshLayout);
            imgView.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_swipe_refresh_dark : R.drawable.circle_white);
            // The spinner color contrasts with the circle: white in dark mode, black in light
            // mode.
            swipeRefreshLayout.setColorSchemeColors(BaseApplication.getInstance().isDarkModeActive() ? Color.WHITE : Color.BLACK);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints switch accordingly
     */
    public void tintSwitch(SwitchCompat switchCompat) {
        // ColorStateList picks the first state set that matches, so index 0 in every color array
        // below pairs with unchecked and index 1 with checked; the arrays must keep this order.
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}, // ckecked
        };
        // The checked thumb uses this same red in both modes; only the unchecked thumb and both
        // track colors differ between the light and dark arrays.
        final int redColor = getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red);
        final int[] thumbColors = new int[]{
                Color.parseColor("#f1f1f1"), // OFF COLOR
                redColor // ON
        };

        final int[] trackColors = new int[]{
                Color.parseColor("#c6c5c5"), // OFF COLOR
                Color.parseColor("#de8392") // ON
        };

        if (BaseApplication.getInstance().isDarkModeActive()) {
            final int[] darkthumbColors = new int[]{
                    Color.parseColor("#bdbdbd"), // OFF COLOR
                    redColor // ON
            };

            final int[] darktrackColors = new int[]{
                    Color.parseColor("#595959"), // OFF COLOR
                    Color.parseColor("#7d0b1f") // ON
            };
            // Dark mode tints the wrapped thumb and track drawables with the dark arrays; the
            // light branch below does the same with the light arrays.
            DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getThumbDrawable()), new ColorStateList(states, darkthumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getTrackDrawable()), new ColorStateList(states, darktrackColors));
        } else {
            DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getThumbDrawable()), new ColorStateList(states, thumbColors));
            DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getTrackDrawable()), new ColorStateList(states, trackColors));
        }
    }

    public void tintRadioButton(AppCompatRadioButton radioButton) {
        // Keyed on enabled rather than checked: disabled buttons are black, and enabled ones are
        // red whether checked or not.
        radioButton.setButtonTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        Color.BLACK,
                        getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red)
                }
        ));
    }

    /**
     * Set ripple selectors to view background
     */
    public void ripple(View view) {
        // Replaces the view's whole background with the mode's ripple drawable.
        view.setBackgroundResource(isDarkModeActive() ? R.drawable.ripple_dark : R.drawable.ripple);
    }

    /**
     * Tints toolbars elements & sets background color
     */
    public void tintToolbar(Context context, Toolbar toolbar, View shadow) {
        // The navigation icon gets the color opposite the mode. The title and subtitle styles are
        // switched along with the background, and the shadow view may be null, in which case it is
        // skipped.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.white : R.color.black), PorterDuff.Mode.SRC_IN);
        toolbar.setBackgroundColor(getResources().getColor(isDarkModeActive() ? R.color.bckg_black : R.color.bckg_white));
        toolbar.setTitleTextAppearance(context, BaseApplication.getInstance().isDarkModeActive() ? R.style.ToolbarTitleDark : R.style.ToolbarTitle);
        toolbar.setSubtitleTextAppearance(context, BaseApplication.getInstance().isDarkModeActive() ? R.style.ToolbarSubtitleDark : R.style.ToolbarSubtitle);

        if (shadow != null)
            shadow.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.separator_dark : R.color.separator);
    }

    /**
     * Tints toolbars elements & sets background color
     */
    public void tintToolbarSecondary(Context context, Toolbar toolbar, View shadow) {
        // Differs from tintToolbar only in dark mode, where the background and separator use the
        // secondary shades; in light mode the result is identical.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.white : R.color.black), PorterDuff.Mode.SRC_IN);
        toolbar.setBackgroundColor(getResources().getColor(isDarkModeActive() ? R.color.bckg_black_secondary : R.color.bckg_white));
        toolbar.setTitleTextAppearance(context, BaseApplication.getInstance().isDarkModeActive() ? R.style.ToolbarTitleDark : R.style.ToolbarTitle);
        toolbar.setSubtitleTextAppearance(context, BaseApplication.getInstance().isDarkModeActive() ? R.style.ToolbarSubtitleDark : R.style.ToolbarSubtitle);

        if (shadow != null)
            shadow.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.separator_dark_secondary : R.color.separator);
    }

    /**
     * Tints icons according to theme colors
     */
    public void tintGrayIcon(ImageView grayIcon) {
        // SRC_IN keeps the icon's shape from its alpha and replaces every drawn pixel with the
        // chosen color.
        grayIcon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.gray_icon_color_dark : R.color.gray_icon_color), PorterDuff.Mode.SRC_IN);
    }

    public void tintGrayLightIcon(ImageView grayIcon) {
        grayIcon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.gray_light_dark : R.color.gray_light), PorterDuff.Mode.SRC_IN);
    }

    public void tintWhiteIcon(ImageView whiteIcon) {
        // "White" icons invert to black in dark mode; tintAlwaysWhiteIcon keeps white in both
        // modes.
        whiteIcon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.black : R.color.white), PorterDuff.Mode.SRC_IN);
    }

    public void tintRedIcon(ImageView redIcon) {
        redIcon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.red_dark : R.color.red), PorterDuff.Mode.SRC_IN);
    }

    public void tintBlackIcon(ImageView blackIcon) {
        blackIcon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.white : R.color.black), PorterDuff.Mode.SRC_IN);
    }

    public void tinWhiteIcon(ImageView whiteIcon) {
        // Produces the same result as tintWhiteIcon.
        whiteIcon.setColorFilter(getResources().getColor(isDarkModeActive() ? R.color.black : R.color.white), PorterDuff.Mode.SRC_IN);
    }

    public void tintAlwaysWhiteIcon(ImageView whiteIcon) {
        whiteIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tints views accordingly
     */
    public void tintRedBackgroundWithRadius(View view) {
        // Resolves the drawable id through the app-wide instance, which picks the dark or light
        // rounded selector.
        view.setBackgroundResource(BaseApplication.getInstance().getColoringUtils().getRedBackgroundWithRadius());
    }

    public void tintSeparator(View separator) {
        separator.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.separator_dark : R.color.separator);
    }

    public void tintSeparatorSecondary(View separator) {
        // Light mode uses the same separator color as tintSeparator; only dark mode has a
        // secondary shade.
        separator.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.separator_dark_secondary : R.color.separator);
    }

    public void tintSeparatorLive(View separator) {
        separator.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.separator_live_dark : R.color.separator_live);
    }

    public void tintScreenBackground(View screenBackground) {
        screenBackground.setBackgroundResource(isDarkModeActive() ? R.color.bckg_black : R.color.bckg_white);
    }

    public void tintScreenBackgroundSecondary(View screenBackground) {
        // As with the separators, only dark mode has a distinct secondary background; light mode
        // stays bckg_white.
        screenBackground.setBackgroundResource(isDarkModeActive() ? R.color.bckg_black_secondary : R.color.bckg_white);
    }

    /**
     * Tints texts accordingly
     */
    public void tintTopicLabel(TextView topicLabel) {
        topicLabel.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.topic_text_dark : R.color.topic_text));
    }

    public void tintBlackText(TextView blackLabel) {
        blackLabel.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.message_color_dark : R.color.message_color));
    }

    public void tintGrayText(TextView grayLabel) {
        grayLabel.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.gray_text_dark : R.color.gray_text));
    }

    public void tintGrayLightText(TextView grayLabel) {
        grayLabel.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.gray_light_dark : R.color.gray_light));
    }

    public void tintRedText(TextView redLabel) {
        redLabel.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red));
    }

    public void tintWhiteText(TextView whiteLabel) {
        // Like tintWhiteIcon, this inverts to black in dark mode.
        whiteLabel.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.black : R.color.white));
    }

    public void tintTextAlwaysWhite(TextView whiteLabel) {
        // Uses the platform's android.R.color.white, not the app's R.color.white, and has no dark
        // variant.
        whiteLabel.setTextColor(getResources().getColor(android.R.color.white));
    }

    public void tintIntroSubtitle(TextView subtitle) {
        subtitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.intro_subtitle_color_dark : R.color.intro_subtitle_color));
    }


}

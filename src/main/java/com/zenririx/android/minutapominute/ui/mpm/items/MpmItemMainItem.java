/*
 * Renders the main part of a post row: the HTML message, share actions, time label, importance
 * marker and an optional "show more" button with custom colors. setupHtmlText sets the font size
 * and colors and installs a fresh movement method, then hands off to setTextViewHTML. That method
 * parses the HTML, trims leading and trailing newlines, replaces bullet spans with themed ones,
 * and turns every non-empty link into a click span bound to the post. Font sizes come from the
 * saved preference, scaled here. MyBulletSpan moves each bullet's drawing top down by a set
 * margin.
 */
package com.zenririx.android.minutapominute.ui.mpm.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.BulletSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.InternalWebViewActivity;
import com.zenririx.android.minutapominute.ui.ShareView.ShareHandler;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.ui.mpm.utils.MpmClicableSpan;
import com.zenririx.android.minutapominute.ui.mpm.utils.MpmTextMovementMethod;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.HtmlTagHandler;

public class MpmItemMainItem {

    /**
     * The share icon does something only when the context implements ShareHandler; for other
     * contexts its listeners have no effect.
     */
    public static void showMpmMainData(final MpmItemViewHolder vh, final Context context,
                                       final Post item) {
        setupHtmlText(vh.messageTextView, context, item, item.getMessageHtml());

        // Posts without an id get their share listeners cleared, since the view holder is reused
        // and may still carry listeners bound to an earlier post.
        if (!TextUtils.isEmpty(item.getIdString())) {
            vh.shareIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (context instanceof ShareHandler) {
                        ((ShareHandler) context).onShareClick(item);
                    }
                }

            });
            vh.shareIcon.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    vh.shareIcon.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    if (context instanceof ShareHandler) {
                        ((ShareHandler) context).onShareClick(item);
                    }
                    // Returning true consumes the long press, so a normal click does not follow
                    // it.
                    return true;
                }

            });
        } else {
            vh.shareIcon.setOnClickListener(null);
            vh.shareIcon.setOnLongClickListener(null);
        }

        vh.timeLabel.setText(item.getTimeString());
        vh.timeLabel.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.gray_text_dark : R.color.gray_text));

        // INVISIBLE rather than GONE keeps the line's space in the layout, so the row's layout is
        // the same for important and normal posts.
        if (item.isImportant()) {
            vh.importantLine.setVisibility(View.VISIBLE);
            vh.importantLine.setBackgroundColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red));
        } else {
            vh.importantLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * item.getEmbed() must be non-null. A tap opens internal links in the in-app web view and
     * other links through the article opener, with no post passed.
     */
    public static void enableHasMoreContentButton(final Context context, final Post item,
                                                  final MpmItemViewHolder vh) {
        vh.showMoreHolder.setVisibility(View.VISIBLE);
        vh.showMoreHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.getEmbed().isDnInternalLink()) {
                    InternalWebViewActivity.start(context, item.getEmbed().getLink());
                } else {
                    DennikArticleOpenner.openSupportedScreenOrWeb(context, item.getEmbed().getLink(), null);
                }
            }

        });
        vh.showMoreHolder.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (context instanceof ShareHandler) {
                    final ShareHandler shareHandler = (ShareHandler) context;
                    // Without custom action text, the long press shares the post's own URL; with
                    // action text, it shares the embed link.
                    if (TextUtils.isEmpty(item.getEmbed().getActionText())) {
                        shareHandler.onLongShareClick(item.getUrlForItem());
                    } else {
                        shareHandler.onLongShareClick(item.getEmbed().getLink());
                    }
                    return true;
                } else {
                    return false;
                }
            }

        });

        if (TextUtils.isEmpty(item.getEmbed().getActionText())) {
            vh.showMoreLabel.setText(R.string.show_whole_message);
        } else {
            vh.showMoreLabel.setText(item.getEmbed().getActionText());
        }
        // The default selector, the text color and a transparent color view are applied first, so
        // a recycled row does not keep a previous post's custom color.
        vh.showMoreLabel.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.read_more_black_selector : R.drawable.read_more_selector);
        vh.showMoreLabel.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.white : R.color.red));
        vh.showMoreColorView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        String colorHex = null;

        // Only the color for the current theme is used; a post in dark mode that has only a light
        // color gets no custom background.
        if (BaseApplication.getInstance().isDarkModeActive() && !TextUtils.isEmpty(item.getEmbed().getBackgroundColorDark())) {
            colorHex = item.getEmbed().getBackgroundColorDark();
        } else if (!BaseApplication.getInstance().isDarkModeActive() && !TextUtils.isEmpty(item.getEmbed().getBackgroundColorLight())) {
            colorHex = item.getEmbed().getBackgroundColorLight();
        }
        if (!TextUtils.isEmpty(colorHex)) {
            Integer color = null;
            // Color.parseColor throws on malformed input; the exception is swallowed and the
            // default look stays.
            try {
                color = Color.parseColor(colorHex);
            } catch (Exception e) {
            }
            if (color != null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(color);
                drawable.setCornerRadius(context.getResources().getDimension(R.dimen.show_more_button_corner_radius));
                vh.showMoreColorView.setBackgroundDrawable(drawable);

                // The custom-color selector variant is used only after parsing succeeds, together
                // with the drawable set on the color view.
                vh.showMoreLabel.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.read_more_black_selector_for_custom_color : R.drawable.read_more_selector_for_custom_color);
            }
        }


    }

    public static void setupHtmlText(final TextView targetTextView, final Context context,
                                     final Post item, final String html) {
        setFontSizeForMpmTextView(targetTextView, item.isImportant());
        targetTextView.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.message_color_dark : R.color.message_color));
        targetTextView.setLinkTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.message_color_dark : R.color.red));

        // The old MpmTextMovementMethod drops its long-click handler before a new one is
        // installed, because the TextView is reused across binds.
        final MovementMethod oldMovementMethod = targetTextView.getMovementMethod();
        if (oldMovementMethod != null && oldMovementMethod instanceof MpmTextMovementMethod) {
            ((MpmTextMovementMethod) oldMovementMethod).removeLongClickHandler();
        }
        targetTextView.setMovementMethod(new MpmTextMovementMethod(targetTextView.isTextSelectable()));

        MpmItemMainItem.setTextViewHTML(targetTextView, html, item, context);
    }

    public static float getMpmFontSize() {
        // Scales the stored preference by 1.09: a stored size of 16 gives 17.44, and the important
        // size is then 17.44 × 1.2 = 20.928.
        return (float) (BaseApplication.getInstance().getSharedPrefsData().getFontSize() * 1.09);
    }

    public static float getMpmImportantFontSize() {
        return (float) (getMpmFontSize() * 1.2);
    }

    public static void setFontSizeForMpmTextView(final TextView textView,
                                                 final boolean isImportantArticle) {
        float fontSize = getMpmFontSize();
        if (isImportantArticle) {
            fontSize = getMpmImportantFontSize();
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        // The extra line spacing is 0.55 of the font size, converted from dip to pixels. For 17.44
        // dip it adds 9.592 dip, and the 1.0 multiplier leaves only this fixed addition.
        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (fontSize * 0.55), textView.getResources().getDisplayMetrics()), 1.0f);
    }

    public static void setTextViewHTML(final TextView text, final String html, final Post item,
                                       final Context context) {
        // Null or empty HTML clears the text and hides the view, so a reused view shows no stale
        // content.
        if (TextUtils.isEmpty(html)) {
            text.setText(null);
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            CharSequence sequence;

            // On API 24 and later, list items are separated by single line breaks; older versions
            // use the legacy parser with the same tag handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sequence = Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM, null, new HtmlTagHandler());
            } else {
                sequence = Html.fromHtml(html, null, new HtmlTagHandler());
            }
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

            // Line-height spans are added before trimming, and SpannableStringBuilder shifts
            // existing spans as characters are deleted.
            FontLineHeightFixSpan.setLineSizeSpan(text, strBuilder, sequence.length());

            strBuilder = trimSpannable(strBuilder);

            // Each bullet is replaced over the same range. On API 28 and later it becomes a
            // MyBulletSpan with themed color, radius and top offsets; otherwise it becomes a plain
            // BulletSpan with only the gap width.
            BulletSpan[] bullets = strBuilder.getSpans(0, sequence.length(), BulletSpan.class);
            for (final BulletSpan span : bullets) {
                int start = strBuilder.getSpanStart(span);
                int end = strBuilder.getSpanEnd(span);
                strBuilder.removeSpan(span);

                BulletSpan bulletSpan;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    int color = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.message_color_dark : R.color.message_color);
                    bulletSpan = new MyBulletSpan(context.getResources().getDimensionPixelSize(R.dimen.bullet_span_margin), color, context.getResources().getDimensionPixelSize(R.dimen.bullet_span_radius), context.getResources().getDimensionPixelSize(R.dimen.bullet_span_top_margin), context.getResources().getDimensionPixelSize(R.dimen.bullet_span_top_margin_small));
                } else {
                    bulletSpan = new BulletSpan(context.getResources().getDimensionPixelSize(R.dimen.bullet_span_margin));
                }
                strBuilder.setSpan(bulletSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // loop through all spans and make all href clickable
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            // Links with an empty URL lose their span and show as plain text; every other link
            // becomes a click span tied to the post.
            for (final URLSpan span : urls) {
                if (!TextUtils.isEmpty(span.getURL())) {
                    makeLinkClickable(strBuilder, span, item, context);
                } else {
                    strBuilder.removeSpan(span);
                }
            }

            text.setText(strBuilder);
        }
    }

    /**
     * Counts leading newlines on a string copy, then trailing ones on what is left, and deletes
     * both ranges from the builder in place, which keeps the remaining spans. For "\n\nText\n" it
     * removes 2 characters at the start and 1 at the end. Text made only of newlines is emptied by
     * the first loop alone.
     */
    private static SpannableStringBuilder trimSpannable(final SpannableStringBuilder sb) {
        // Remove first empty lines
        int trimmedFromStart = 0;
        String str = sb.toString();
        while (str.length() > 0 && str.startsWith("\n")) {
            str = str.substring(1);
            trimmedFromStart++;
        }

        // Remove last empty lines
        int trimmedFromEnd = 0;
        while (str.length() > 0 && str.endsWith("\n")) {
            str = str.substring(0, str.length() - 1);
            trimmedFromEnd++;
        }

        // Delete leading and trailing new lines
        return sb.delete(0, trimmedFromStart).delete(sb.length() - trimmedFromEnd, sb.length());
    }

    /**
     * The start, end and flags are read while the URLSpan is still attached. The click span is set
     * over the same range before the original is removed.
     */
    protected static void makeLinkClickable(final SpannableStringBuilder strBuilder,
                                            final URLSpan span, final Post item,
                                            final Context context) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        MpmClicableSpan clicable = new MpmClicableSpan(span, item, context);
        strBuilder.setSpan(clicable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * The five-argument constructor relies on the BulletSpan overload with a radius, which is why
     * the caller creates this class only on API 28 and later.
     */
    public static class MyBulletSpan extends BulletSpan {

        int topMargin;

        int topMarginSmall;

        public MyBulletSpan() {
            super();
        }

        public MyBulletSpan(int gapWidth, int color, int bulletRadius, int topMargin, int topMarginSmall) {
            super(gapWidth, color, bulletRadius);
            this.topMargin = topMargin;
            this.topMarginSmall = topMarginSmall;
        }

        public MyBulletSpan(int gapWidth, int color) {
            super(gapWidth, color);
        }

        public MyBulletSpan(int gapWidth) {
            super(gapWidth);
        }

        public int getLeadingMargin(boolean first) {
            return super.getLeadingMargin(first);
        }

        public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
            // Moves the top passed to the platform drawing down by topMarginSmall for the
            // paragraph that ends the text and by topMargin for every other one. The other
            // constructors leave both at 0, which gives the stock position.
            super.drawLeadingMargin(canvas, paint, x, dir, top + ((end == text.length()) ? topMarginSmall : topMargin), baseline, bottom, text, start, end, first, layout);
        }
    }

}

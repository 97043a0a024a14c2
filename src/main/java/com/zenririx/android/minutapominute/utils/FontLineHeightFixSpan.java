package com.zenririx.android.minutapominute.utils;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LineHeightSpan;
import android.widget.TextView;

/**
 * Gives every line the height of the text view's font. The app font reports a larger top and
 * bottom than ascent and descent, which otherwise makes the first and last lines taller than the
 * others, and spans in the text (bold, links) can change a line's height too.
 */
public class FontLineHeightFixSpan implements LineHeightSpan {

    private final int mHeight;

    public FontLineHeightFixSpan(TextView textView) {
        Paint.FontMetricsInt fm = textView.getPaint().getFontMetricsInt();
        mHeight = fm.descent - fm.ascent;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        int height = fm.descent - fm.ascent;
        if (height > 0) {
            // Ascent and descent keep their proportion
            fm.descent = Math.round(fm.descent * (float) mHeight / height);
            fm.ascent = fm.descent - mHeight;
        }
        fm.top = fm.ascent;
        fm.bottom = fm.descent;
    }

    public static void setText(TextView textView, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        setLineSizeSpan(textView, builder, builder.length());
        textView.setText(builder);
    }

    public static void setLineSizeSpan(TextView textView, SpannableStringBuilder builder, int length) {
        builder.setSpan(new FontLineHeightFixSpan(textView), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
}

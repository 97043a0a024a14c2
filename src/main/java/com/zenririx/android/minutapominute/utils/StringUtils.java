package com.zenririx.android.minutapominute.utils;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.widget.TextView;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers shared by the models and screens.
 */
public class StringUtils {

    /**
     * The server's timestamps, e.g. "2026-12-17T09:30:00+01:00".
     */
    private static final String SERVER_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private static final Pattern HTML_ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);");

    /**
     * Decodes HTML entities ("&amp;amp;", "&amp;#8211;") and leaves tags and the rest of the text
     * as they are. Null stays null.
     */
    public static String unescape(String text) {
        if (text == null) {
            return null;
        }

        Matcher matcher = HTML_ENTITY.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // Html knows every named entity; an unknown one comes back as it was
            matcher.appendReplacement(result, Matcher.quoteReplacement(Html.fromHtml(matcher.group()).toString()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Millis of a server timestamp, or null when the text is null or not in that format.
     */
    public static Long parseStringTimestampToDate(String timestamp) {
        if (timestamp == null) {
            return null;
        }

        try {
            return new SimpleDateFormat(SERVER_TIMESTAMP_FORMAT, Locale.US).parse(timestamp).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "https://www.example.com:8080/a?b" gives "www.example.com". Null for text that is no URL.
     */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True only for one or more digits, so "", "-1" and "1.5" are not numeric.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /**
     * Shows the text in baseColor and its bold parts in highlightColor. The string resource marks
     * the highlighted part (the inserted e-mail) as &lt;b&gt;%s&lt;/b&gt;, escaped so that
     * getString keeps the tags.
     */
    public static void showColoredText(TextView textView, String text, int baseColor, int highlightColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(text));
        for (StyleSpan span : builder.getSpans(0, builder.length(), StyleSpan.class)) {
            builder.setSpan(new ForegroundColorSpan(highlightColor), builder.getSpanStart(span), builder.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setTextColor(baseColor);
        textView.setText(builder);
    }

    /**
     * Duration as "m:ss", or "h:mm:ss" from an hour on. For example 90000 gives "1:30".
     */
    public static String getFormattedTime(Integer millis) {
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}

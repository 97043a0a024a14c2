package com.zenririx.android.minutapominute.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the tags that Html leaves out: before Android 7 the list tags, whose items become
 * bullets on lines of their own. Other unknown tags are dropped with their text kept.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * Marks where an open list item starts.
     */
    private static class ListItem {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            startNewLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            startNewLine(output);
            if (opening) {
                output.setSpan(new ListItem(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {
                ListItem[] items = output.getSpans(0, output.length(), ListItem.class);
                if (items.length > 0) {
                    ListItem item = items[items.length - 1];
                    int start = output.getSpanStart(item);
                    output.removeSpan(item);
                    if (start < output.length()) {
                        output.setSpan(new BulletSpan(), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    private static void startNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}

/*
 * Lists three timeline font sizes, each pairing a size value, a position index and a label string
 * resource, and maps a stored position back to its constant.
 */
package com.zenririx.android.minutapominute.data;

import com.zenririx.android.minutapominute.R;

public enum TimelineFontSize {
    SMALL(14, 0, R.string.font_size_small),
    NORMAL(16, 1, R.string.font_size_normal),
    BIG(18, 2, R.string.font_size_big);

    public int size;
    public int position;
    public int stringResource;

    TimelineFontSize(int fontSize, int position, int stringResource) {
        this.size = fontSize;
        this.position = position;
        this.stringResource = stringResource;
    }

    public static TimelineFontSize getFontSize(int position) {
        // Linear search by position: 2 gives BIG, while any unmatched value such as -1 or 3 falls
        // back to NORMAL.
        for(TimelineFontSize fontSetting : TimelineFontSize.values()) {
            if (fontSetting.position == position) {
                return fontSetting;
            }
        }

        // default to normal font size
        return TimelineFontSize.NORMAL;
    }
}

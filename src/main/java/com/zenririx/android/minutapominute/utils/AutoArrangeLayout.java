/*
 * Flows child views into rows. onMeasure measures each visible child, starts a new row when the
 * next child would overflow the width, and stores each row's width and height. onLayout repeats
 * the same breaks against those stored widths and places the children row by row. It therefore
 * relies on the most recent measure pass. With setGravityRight, each row moves right by the width
 * it leaves unused.
 */
package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Places its children side by side and wraps them onto a new row where the width runs out. Rows
 * start at the left, or at the right after setGravityRight.
 */
public class AutoArrangeLayout extends LinearLayout {

    /**
     * False by default, and no method sets it back, so right alignment stays once set.
     */
    private boolean mGravityRight;
    /**
     * Width and height of each row, from the last measure; onLayout places the children by them.
     */
    private final List<Integer> mRowWidths = new ArrayList<>();
    private final List<Integer> mRowHeights = new ArrayList<>();

    public AutoArrangeLayout(Context context) {
        super(context);
    }

    public AutoArrangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoArrangeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGravityRight() {
        mGravityRight = true;
        requestLayout();
    }

    /**
     * Forgets the rows of the previous children.
     */
    public void reset() {
        mRowWidths.clear();
        mRowHeights.clear();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width there is no limit to wrap at, so all visible children stay on
        // one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxRowWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        mRowWidths.clear();
        mRowHeights.clear();

        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are skipped here and in onLayout, so they take no space and cannot
            // cause a row break.
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int childWidth = getChildWidth(child);
            // The rowWidth > 0 check stops a child wider than the limit from leaving an empty row;
            // it starts a row of its own. Example: a limit of 100 and children 60, 50 and 30 wide
            // give rows of 60 and 80.
            if (rowWidth > 0 && !unbounded && rowWidth + childWidth > maxRowWidth) {
                mRowWidths.add(rowWidth);
                mRowHeights.add(rowHeight);
                rowWidth = 0;
                rowHeight = 0;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            rowWidth += childWidth;
            // A row is as tall as its tallest child, margins included.
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        // The last row is stored here; with no visible children both lists stay empty and the
        // content size is 0.
        if (rowWidth > 0) {
            mRowWidths.add(rowWidth);
            mRowHeights.add(rowHeight);
        }

        int width = 0;
        int height = 0;
        for (int i = 0; i < mRowWidths.size(); i++) {
            width = Math.max(width, mRowWidths.get(i));
            height += mRowHeights.get(i);
        }
        // The content width is the widest row and the height is the sum of all row heights;
        // resolveSize then fits each to its measure spec.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Used only for right gravity, to find each row's unused width.
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int row = 0;
        int rowWidth = 0;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount() && row < mRowWidths.size(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = getChildWidth(child);
            // The same break as in onMeasure: a row is full once its measured width is used
            if (rowWidth > 0 && rowWidth + childWidth > mRowWidths.get(row)) {
                y += mRowHeights.get(row);
                row++;
                rowWidth = 0;
                // Children left after the last recorded row are not placed.
                if (row == mRowWidths.size()) {
                    break;
                }
            }
            // Example: with an inner width of 200 and a row width of 80, the row starts 120 pixels
            // in from the left padding.
            int x = getPaddingLeft() + rowWidth + (mGravityRight ? innerWidth - mRowWidths.get(row) : 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The left and top margins offset the child inside its slot; its size is the size from
            // the measure pass.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            rowWidth += childWidth;
        }
    }

    /**
     * Both passes count the same margins, so onLayout breaks rows exactly where onMeasure did.
     */
    private static int getChildWidth(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }
}

/*
 * Measures every child to the layout's own exact size and lays the children out in a row, one
 * width apart. It scrolls so that CurScreen fills the view. snapToScreen changes the page at once,
 * with no animation.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Horizontal pager: each child is one screen of the layout's full size, side by side; one screen
 * shows at a time.
 */
public class MyScrollLayout extends ViewGroup {
    int CurScreen = 0;

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int W = r - l;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(i * W, 0, (i + 1) * W, b - t);
        // The scroll is applied again after each layout, so the right page stays in view when the
        // width changes. For W = 1080, screen 2's child sits at 2160 and the scroll goes there.
        scrollTo(CurScreen * W, 0);
    }

    public int GetCurrScreen() {
        return CurScreen;
    }

    public void snapToScreen(int Screen) {
        // Clamped to the pages that exist. With no children the upper bound is -1, and the max
        // with 0 leaves 0.
        CurScreen = Math.max(0, Math.min(Screen, getChildCount() - 1));
        scrollTo(CurScreen * getWidth(), 0);
    }
}

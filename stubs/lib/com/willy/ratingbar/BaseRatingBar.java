// Stands in for com.willy.ratingbar.BaseRatingBar of the outside SimpleRatingBar library (no
// registry serves it): five stars in a row, the filled drawable clipped over the empty one up to
// the rating.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {
    private int EmptyRes;
    private int FilledRes;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 5; i++) addView(new ImageView(context));
    }

    public void setEmptyDrawableRes(int res) {
        EmptyRes = res;
    }

    public void setFilledDrawableRes(int res) {
        FilledRes = res;
    }

    // Star i shows the part of the rating above i, from none to whole.
    public void setRating(float rating) {
        for (int i = 0; i < 5; i++) {
            Drawable filled = new ClipDrawable(getContext().getDrawable(FilledRes), Gravity.START, ClipDrawable.HORIZONTAL);
            ImageView star = (ImageView) getChildAt(i);
            star.setImageDrawable(new LayerDrawable(new Drawable[]{getContext().getDrawable(EmptyRes), filled}));
            star.setImageLevel((int) (Math.max(0, Math.min(1, rating - i)) * 10000));
        }
    }
}

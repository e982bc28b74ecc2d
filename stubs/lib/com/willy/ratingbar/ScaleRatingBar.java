// Stands in for com.willy.ratingbar.ScaleRatingBar of the outside SimpleRatingBar library (no
// registry serves it): the rating bar without its scale animation.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleRatingBar extends BaseRatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

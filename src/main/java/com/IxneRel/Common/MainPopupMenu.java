/*
 * Inflates the layout as the popup's content, sized to wrap it, and wires a click handler on each
 * listed id. It is focusable, so it takes touches and key events.
 */
package com.IxneRel.Common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup of the given layout; a click on one of ItemIds closes it and hands the item's view to
 * the listener. A touch outside closes it too.
 */
public class MainPopupMenu extends PopupWindow {
    public MainPopupMenu(Activity A, int LayoutId, int[] ItemIds, final View.OnClickListener Listener) {
        super(A.getLayoutInflater().inflate(LayoutId, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable must be set for touches outside to dismiss the popup. The
        // transparent one keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        for (int Id : ItemIds) {
            // Every id must exist in the layout, or findViewById returns null here.
            getContentView().findViewById(Id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the listener runs, so the popup is already gone when the
                    // listener acts.
                    dismiss();
                    Listener.onClick(v);
                }
            });
        }
    }
}

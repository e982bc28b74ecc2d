/*
 * A key hook; returning true marks the key event as handled.
 */
package com.IxneRel.Common;

import android.view.KeyEvent;

public interface OnKeyDownListener {
    boolean onKeyDown(int keyCode, KeyEvent event);
}

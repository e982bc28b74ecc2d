/*
 * Adds nothing to ProgressDialog; it only narrows construction to a context.
 */
package net.oschina.app.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

//等待框：转圈加一行消息
public class WaitDialog extends ProgressDialog {
    public WaitDialog(Context context) {
        super(context);
    }
}

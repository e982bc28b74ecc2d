// Stands in for the HUD (progress message) dialog of the outside library com.zf.iosdialog (no
// registry serves it): a plain Android Dialog built in code holding one message.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.TextView;

public class HudDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txt_msg;

    public HudDialog(Context context) {
        this.context = context;
    }

    public HudDialog builder() {
        txt_msg = new TextView(context);
        txt_msg.setTextColor(Color.WHITE);
        txt_msg.setBackgroundColor(Color.parseColor("#cc333333"));
        txt_msg.setPadding(40, 30, 40, 30);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(txt_msg);
        return this;
    }

    public HudDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    // ms > 0 closes it after ms milliseconds; -1 keeps it until dismiss().
    public void show(int ms) {
        dialog.show();
        if (ms > 0) txt_msg.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, ms);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

/*
 * Full-screen user-agreement prompt shown inside an ActivityFullScreenCommon host. CreateNew
 * stores the callback and the parent activity and hands this object to the host, which takes the
 * layout from GetLayoutId and calls Init to wire the views. 同意 closes the host and runs the
 * callback. 不同意 closes the host and the parent, then ends the process. The two tip views open the
 * bundled agreement and privacy pages.
 */
package com.IxneRel.Main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CWebDialog;
import com.IxneRel.R;

import java.lang.ref.WeakReference;

public class UserProtocolDialog implements ActivityFullScreenCommonFunc {
    /**
     * Weak so this object does not keep the host alive; the click handlers return early once it is
     * gone.
     */
    WeakReference<ActivityFullScreenCommon> MyActivity;
    boolean IsForce = false;
    Runnable Rbl;
    Activity Parent;
    boolean IsFirstResume = true;

    public static void CreateNew(Activity activity, Runnable rbl) {
        UserProtocolDialog ad = new UserProtocolDialog();
        ad.Rbl = rbl;
        ad.Parent = activity;
        ActivityFullScreenCommon.CreateNew(activity, ad);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_userprotocol;
    }

    @Override
    public void Init(ActivityFullScreenCommon activity) {
        MyActivity = new WeakReference<>(activity);
        // BACK would leave the splash screen waiting behind: only 同意 or 不同意 close the dialog.
        activity.NotFinishOnKeyBack = true;

        TextView textView = activity.findViewById(R.id.BtnCancel);
        // BtnCancel is looked up with a null check, while BtnOK below is used without one.
        if (textView != null)
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyActivity.get() == null)
                        return;

                    MyActivity.get().finish();
                    Parent.finish();
                    // After both activities are finished, the process exits, so startup cannot
                    // continue.
                    System.exit(0);
                }
            });
        textView = activity.findViewById(R.id.BtnOK);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyActivity.get() == null)
                    return;
                // The host is finished before the callback runs; in StartupActivity that callback
                // stores the agreement and goes on with startup.
                MyActivity.get().finish();
                Rbl.run();
            }
        });

        activity.findViewById(R.id.Tips1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CWebDialog.Show(v.getContext(), "file:///android_asset/agreement.html", "用户协议");
            }
        });
        activity.findViewById(R.id.Tips2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CWebDialog.Show(v.getContext(), "file:///android_asset/privage.html", "隐私政策");
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {
        // The first resume is skipped; later resumes only read the weak reference.
        if (IsFirstResume) {
            IsFirstResume = false;
            return;
        }
        MyActivity.get();
    }

    @Override
    public void onPause() {

    }
}

/*
 * Shows a full-screen sound page from the main_esound layout: Init binds a CESoundFunc helper to
 * the frameLayout2 view and queries it once, and the helper is told about pause and destroy. The
 * status bar is made black while the page is open and set back to the light #ECECEC style on the
 * parent activity when it closes.
 */
package com.IxneRel.VehicleDynamicResult;

import android.app.Activity;
import android.view.KeyEvent;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.OnKeyDownListener;
import com.IxneRel.ESound.CESoundFunc;
import com.IxneRel.R;

import java.lang.ref.WeakReference;

public class CESoundDialog implements ActivityFullScreenCommonFunc {
    CESoundFunc ESoundFunc = new CESoundFunc();
    Activity ParentActivity;
    /**
     * The parent activity is stored before the page is created because onDestroy uses it to
     * restore that activity's status bar.
     */
    public static void CreateNew(Activity ParentActivity)
    {
        CESoundDialog cedialog = new CESoundDialog();
        cedialog.ParentActivity = ParentActivity;
        ActivityFullScreenCommon.CreateNew(cedialog);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.main_esound;
    }

    @Override
    public void Init(ActivityFullScreenCommon That) {
        this.that = new WeakReference<ActivityFullScreenCommon>(That);
        CFuncCommon.InitTransStatusBar(That,"#000000",false);

        ESoundFunc.Init(That.findViewById(R.id.frameLayout2));
        ESoundFunc.Query();
        // Returns false for every key, so this page intercepts no keys; the comment in
        // CListCommonDialog marks true as intercepting.
        That.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return false;
            }
        });

    }
    WeakReference <ActivityFullScreenCommon> that;
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        ESoundFunc.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onDestroy() {
        ESoundFunc.onDestroy();
        // Uses the same color and flag that CListCommonDialog's Init applies, so the parent looks
        // as it did before this page opened.
        CFuncCommon.InitTransStatusBar(this.ParentActivity,"#ECECEC",true);
    }
}

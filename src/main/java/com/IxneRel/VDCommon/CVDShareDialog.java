/*
 * Confirmation screen hosted by ActivityFullScreenCommon. CreateNew stores the share action and
 * hands this object over, and Init wires BtnOK and BtnCancel from the vd_share_dialog layout. The
 * lifecycle hooks are empty because nothing here needs saving or releasing.
 */
package com.IxneRel.VDCommon;

import android.view.View;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.R;

//询问是否分享截图，选“分享”时关闭并运行OnShare
public class CVDShareDialog implements ActivityFullScreenCommonFunc {
    Runnable OnShare;

    public static void CreateNew(Runnable OnShare) {
        CVDShareDialog dialog = new CVDShareDialog();
        dialog.OnShare = OnShare;
        ActivityFullScreenCommon.CreateNew(dialog);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.vd_share_dialog;
    }

    @Override
    public void Init(final ActivityFullScreenCommon A) {
        A.findViewById(R.id.BtnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is finished before OnShare runs. OnShare is called unchecked, so
                // CreateNew needs a non-null action.
                A.finish();
                OnShare.run();
            }
        });
        A.findViewById(R.id.BtnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                A.finish();
            }
        });
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onDestroy() {
    }
}

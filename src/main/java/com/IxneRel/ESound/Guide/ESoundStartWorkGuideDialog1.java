/*
 * Full-screen help screen that shows a message under a black status bar and closes on a tap
 * anywhere or after 16 seconds, whichever comes first.
 */
package com.IxneRel.ESound.Guide;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.R;

public class ESoundStartWorkGuideDialog1 implements ActivityFullScreenCommonFunc{

    String HelpMsg;

    public static void CreateNew(String Title, String HelpMsg)
    {
        ESoundStartWorkGuideDialog1 ad = new ESoundStartWorkGuideDialog1();
        // Set before the instance is handed to the host, since Init reads it to fill the HelpMsg
        // text view.
        ad.HelpMsg = HelpMsg;
        ActivityFullScreenCommon.CreateNew(ad);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_esoundhelp;
    }

    @Override
    public void Init(final ActivityFullScreenCommon that) {
        CFuncCommon.InitTransStatusBar(that,"#000000",false);
        ((TextView)that.findViewById(R.id.HelpMsg)).setText(HelpMsg);
        that.findViewById(R.id.MainView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                that.finish();
            }
        });
        // Closes the screen 16000 ms after Init if a tap has not already done so.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                that.finish();
            }
        },16000);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

}

/*
 * Wires a floating button to capture a list or other view. InitScreenShot shows the button, fades
 * it and runs a follow-up that restyles and bounces it, then makes a click call DoScreenShot.
 * DoScreenShot sets a busy flag, runs the optional pre-callback, shows a progress dialog, hides
 * and disables the button and plays a camera sound. Fifty milliseconds later, DoScreenShot2
 * captures the view, and then the button, the flag and the dialog are restored. IsScreenShoting
 * and Hud are shared between the click and that delayed runnable.
 */
package com.IxneRel.Common;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.NorteTix.CFuncBeepPlayer;
import com.IxneRel.R;
import com.zf.iosdialog.widget.HudDialog;

public class ScreenShotCmd {
    /**
     * True from a click until the delayed capture finishes; clicks in between are ignored.
     */
    boolean IsScreenShoting=false;
    HudDialog Hud;

    /**
     * Receives the path that CFuncCommon.ShareListView returns for the capture.
     */
    public interface ScreenShotCallback
    {
        void onScreenShotCallback(String path);
    }


    public void InitScreenShot(final View screenshot, final View vListViewOrOtherView, final Runnable PreCB,final ScreenShotCallback cb)
    {
        screenshot.setVisibility(View.VISIBLE);
        final TextView screenshotTxt=(TextView) screenshot.findViewById(R.id.screenshotTxt);

        // The runnable handed to the fade, which goes from full to 0.6 alpha over 2000 ms, shrinks
        // the label, swaps the background and bounces the button.
        CFuncCommon.DoFadeAlphaAnimation(screenshot, 2000, 1.0f, 0.6f, new Runnable() {
            @Override
            public void run() {
                screenshotTxt.setTextSize(8);
                screenshot.setBackgroundResource(R.drawable.ad_select_version3);
                CFuncCommon.BounceAnimate(screenshot, 1.5f);
            }
        });

        screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoScreenShot(screenshot, vListViewOrOtherView,PreCB,cb);
            }
        });
    }

    void DoScreenShot2(final View screenshot,View vListViewOrOtherView,final ScreenShotCallback cb)
    {
        // For a ListView the selection jumps to the last row before the capture; other views are
        // captured as they are.
        if(vListViewOrOtherView instanceof  ListView){
            ListView lvSel = ((ListView) vListViewOrOtherView);
            lvSel.setSelection(lvSel.getCount()-1);
        }
        final View lv = vListViewOrOtherView;

        // The last argument is true only when no callback is given. The returned path is passed on
        // only when cb is set.
        String path=CFuncCommon.ShareListView(lv, true, cb == null);
        if(cb!=null){
            cb.onScreenShotCallback(path);
        }
    }

    void DoScreenShot(final View screenshot,final View vListViewOrOtherView,final Runnable PreCB,final ScreenShotCallback cb) {
        if(IsScreenShoting){
            return;
        }
        IsScreenShoting=true;

        if(PreCB!=null){
            PreCB.run();
        }

        // Stops the bounce before the button is hidden.
        screenshot.clearAnimation();

        Hud=new HudDialog(vListViewOrOtherView.getContext());

        Hud.builder();
        Hud.setMsg("截屏时间稍长，卡顿请稍侯");
        Hud.show(-1);

        // The button stays hidden and unclickable until the delayed runnable restores it.
        screenshot.setVisibility(View.INVISIBLE);
        screenshot.setClickable(false);
        screenshot.removeCallbacks(null);

        CFuncBeepPlayer.Instance().PlayCamera();

        Log.e("IxneRel","DoScreenShot");
        // The capture runs in a runnable posted 50 ms later on the button's handler, after the
        // visibility change and the dialog show have been queued.
        screenshot.postDelayed(new Runnable() {
            @Override
            public void run() {
                DoScreenShot2(screenshot, vListViewOrOtherView,cb);
                screenshot.setVisibility(View.VISIBLE);
                screenshot.setClickable(true);
                screenshot.removeCallbacks(null);
                // Clearing the flag here, after the capture, is what lets the next click start a
                // new screenshot.
                IsScreenShoting=false;
                Hud.dismiss();


                Log.e("IxneRel","Enable_DoScreenShot");
            }
        }, 50);

    }


}

/*
 * Shows a full-screen prompt when GPS is reported unavailable, and closes it when GPS returns,
 * when the user taps it, or after four seconds. NotifyGPS holds the interval gate, rearms one
 * shared auto-close timer and creates at most one dialog through the static dialog field. Finish
 * and the tap handler both reach the instance finish, which clears that field and closes the host
 * screen held by weak reference.
 */
package com.IxneRel.ESound.Guide;

import android.os.Handler;
import android.view.View;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.R;

import java.lang.ref.WeakReference;

public class AdESoundGPSNotifyDialog implements ActivityFullScreenCommonFunc {

    /**
     * Set when the class loads and again only when the user taps the prompt, so the first prompt
     * cannot appear until DispIntervalTime after the class is first used.
     */
    static long LastCloseTime = System.currentTimeMillis();

    static AdESoundGPSNotifyDialog dialog = null;

    WeakReference<ActivityFullScreenCommon> that;

    static long DispIntervalTime = 30000;
    static Handler hdl = new Handler();

    /**
     * A negative status passes the interval check only once the gap since LastCloseTime reaches
     * DispIntervalTime, which then grows by 30 s; an auto-close does not reset LastCloseTime, so
     * after a tap at T a prompt at T+31s raises the interval to 60 s and the next one needs T+60s.
     */
    public static void NotifyGPS(int GPSStatus){

        //GPS已可用状态
        if(GPSStatus>=0){
            NotifyHasGPS();

            return;
        }

        //时间间隔检查
        if(System.currentTimeMillis() - LastCloseTime<DispIntervalTime){
            return;
        }

        //设置下一次时间间隔
        DispIntervalTime += 30000;

        //设置异步回调 自动关闭窗口
        hdl.removeCallbacksAndMessages(null);
        // Rearmed on every call that passes the gate, even when a dialog is already open, so the
        // open prompt stays up four seconds past the latest such call.
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                Finish();
            }
        },4 * 1000);

        //创建提示弹窗
        if(dialog!=null){return;}
        // The static field is the guard against a second dialog, so it must be set before the host
        // is created.
        dialog = new AdESoundGPSNotifyDialog();
        ActivityFullScreenCommon.CreateNew(dialog);

    }

    public static void Finish()
    {
        hdl.removeCallbacksAndMessages(null);
        if(dialog==null)return;
        dialog.finish();
    }

    private void finish(){
        dialog = null;
        if(that==null)return;
        if(that.get()==null)return;
        that.get().finish();
    }

    static void NotifyHasGPS() {
        Finish();
    }

    public AdESoundGPSNotifyDialog() {
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_no_gps;
    }

    @Override
    public void Init(final ActivityFullScreenCommon that) {
        this.that = new WeakReference<ActivityFullScreenCommon>(that);
        that.findViewById(R.id.MainView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user close restarts the interval count; the pending auto-close timer later
                // finds dialog null and does nothing.
                LastCloseTime = System.currentTimeMillis();
                finish();
            }
        });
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

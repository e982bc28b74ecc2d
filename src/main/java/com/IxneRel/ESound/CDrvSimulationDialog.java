/*
 * Simulates driving so the engine-sound service can be tried without a car. Holding the gas pedal
 * view sets IsAccel. A self-rescheduling Update loop then integrates currSpeed about every 100 ms,
 * pushes speed and an acceleration value to the service with PassbyMsg2Svc, and refreshes the
 * speed meter. The service answers through UIHandler with an RPM value for the RPM gauge. Init
 * must run first because it finds the views, registers UIHandler and starts the loop, and
 * onDestroy undoes all three.
 */
package com.IxneRel.ESound;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.NorteTix.CAutoMgrServiceCmd;
import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.R;

import java.lang.ref.WeakReference;

public class CDrvSimulationDialog implements ActivityFullScreenCommonFunc {
    /**
     * Held in metres per second; every use multiplies by 3.6 to get km/h, so 10 m/s shows as 36.
     */
    private float currSpeed = 0;

    /**
     * IsShow is raised before the host activity is created and is cleared only in onDestroy.
     */
    public static void CreateNew() {
        CDrvSimulationDialog Me = new CDrvSimulationDialog();
        CDrvSimulationDialog.IsShow = true;
        ActivityFullScreenCommon.CreateNew(Me);
    }
    private boolean IsAccel = false;

    public void onResume() {
        
    }

    public void onPause() {
        
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }
    private long lastUpdateTime = 0;
    private Handler handler = new Handler();
    Runnable updater;

    /**
     * Layout size of the pedal as inflated, kept so a press can shrink it to 80% and a release can
     * put it back exactly.
     */
    int originalWidth;
    int originalHeight;
    RPMGaugeView RPMMeter;
    SpeedMeterView speedMeter;
    WeakReference<ActivityFullScreenCommon> activityRef;
    public static boolean IsShow = false;

    @Override
    public int GetLayoutId()
    {
        return R.layout.esound_drv_simulation;
    }

    @Override
    public void Init(final ActivityFullScreenCommon A) {
        CFuncCommon.InitTransStatusBar(A, "#000000", false);
        activityRef = new WeakReference<>(A);

        //点击退出
        A.findViewById(R.id.closeParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                A.finish();
            }
        });

        LinearLayout layout = A.findViewById(R.id.mainLayout);
        InitGasPedalTouch(layout);

        View gasPedal = A.findViewById(R.id.GasPedal);
        android.view.ViewGroup.LayoutParams par = gasPedal.getLayoutParams();
        originalWidth = par.width;
        originalHeight = par.height;

        RPMMeter = layout.findViewById(R.id.RPMGaugeView);
        speedMeter = layout.findViewById(R.id.speedMeterView);

        // A View keeps one touch listener, so this replaces the one InitGasPedalTouch set on
        // GasPedal; returning true keeps the later UP or CANCEL coming to the pedal.
        gasPedal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return dispatchTouchEvent(event);
            }
        });

        CAutoMgrServiceCmd.Instance().AddUIHandler(UIHandler);

        updater = new Runnable() {
            @Override
            public void run() {
                Update();
            }
        };
        handler.post(updater);
    }

    void Update()
    {
        long nowTime = System.currentTimeMillis();
        // On the first tick the previous time is set 1 ms back, so deltaTime is 0.001 s instead of
        // the whole epoch time.
        if (lastUpdateTime == 0)
            lastUpdateTime = nowTime -1;
        float deltaTime = (nowTime - lastUpdateTime) / 1000.0f;

        // While pressed, the rate comes from MathFunc.RangeMap with the km/h speed, 0..200 and
        // 1.6..0.2; released, speed falls by 1.5 per second, so at 10 m/s one 0.1 s tick gives
        // 9.85.
        float AccelY = IsAccel ? (float)MathFunc.RangeMap(currSpeed * 3.6d, 0, 200, 1.6, 0.2) : -1.5f;
        float newSpeed = currSpeed + AccelY * deltaTime;
        // Speed never goes negative, and a step that would pass 200 km/h is dropped, leaving
        // currSpeed at its last value below the cap.
        if (newSpeed < 0) newSpeed = 0;

        //限制车速
        if (!(newSpeed * 3.6 > 200))
            currSpeed = newSpeed;
        lastUpdateTime = nowTime;

        Bundle msgBundle = new Bundle();
        msgBundle.putInt("GPSSpeed", (int) (currSpeed * 3.6));
        // At standstill 0 is sent; above 0 and up to 10 km/h a value below -1.0 is eased to -1.0,
        // so coasting at 2 m/s (7.2 km/h) sends -1.0 instead of -1.5.
        msgBundle.putFloat("AccelY", currSpeed <= 0f ? 0f :
                (currSpeed * 3.6 <= 10d && currSpeed > 0f && AccelY < -1.0d) ? -1.0f : AccelY);
        msgBundle.putInt("Mode", 0);
        CAutoMgrServiceCmd.Instance().PassbyMsg2Svc(CPrisaTroJni.Msg_EngineSoundPushAccelY, 0, 0, msgBundle);

        speedMeter.setSpeed((int) (currSpeed * 3.6));
        // The delay is only a target; deltaTime comes from the wall clock, so a late tick still
        // moves speed by the real elapsed time.
        handler.postDelayed(updater, 100);
    }


    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        CAutoMgrServiceCmd.Instance().RemoveUIHandler(UIHandler);
        CAutoMgrServiceCmd.Instance().StopESoundService();
        CDrvSimulationDialog.IsShow = false;
        CESoundFunc.Instance().DispPlayButton();
    }

    public Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CPrisaTroJni.Msg_EngineSoundPushAccelY: {
                    Bundle msgBundle = (Bundle) msg.obj;
                    int RPM = msgBundle.getInt("RPM");
                    // The gauge shows the reported RPM plus 600, so 1400 from the service reads
                    // 2000.
                    RPMMeter.setRpm(RPM+600);
                }
                break;
            }
        }
    };

    /**
     * Does nothing once the activity behind the weak reference is gone; only the raw DOWN, UP and
     * CANCEL values change state, MOVE and others are ignored.
     */
    private void handleGasPedalEvent(int action) {
        ActivityFullScreenCommon A = activityRef.get();
        if (A == null)
            return;
        View gasPedal = A.findViewById(R.id.GasPedal);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                android.view.ViewGroup.LayoutParams par = gasPedal.getLayoutParams();
                // Example: a 200 by 300 pedal shrinks to 160 by 240 while held.
                par.width = (int)(originalWidth * 0.8f);
                par.height = (int)(originalHeight * 0.8f);
                gasPedal.setLayoutParams(par);
                IsAccel = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 恢复原始大小
                par = gasPedal.getLayoutParams();
                par.width = originalWidth;
                par.height = originalHeight;
                gasPedal.setLayoutParams(par);
                IsAccel = false;
                break;
        }
    }

    void InitGasPedalTouch(View v)
    {
        View gasPedalMain = v.findViewById(R.id.GasPedalMain);
        View gasPedal = v.findViewById(R.id.GasPedal);
        gasPedalMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                handleGasPedalEvent(motionEvent.getAction());
                return false;
            }
        });
        gasPedal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                handleGasPedalEvent(motionEvent.getAction());
                return false;
            }
        });
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        handleGasPedalEvent(event.getAction());
        return true;
    }
}

/*
 * Runs engine-sound sessions through the CAutoMgrServiceCmd singleton and reports their use to the
 * server. The constructor creates that singleton and copies the bundled ESoundWav assets when the
 * stored asset version is older. Start opens the service and sends the start command from its
 * ready callback, while SwitchMusic sends it to the already open service. Each start or switch
 * calls ReportESoundWork, which posts a session record from the static LastWorkESId and
 * LastWorkTime and calls ReportESoundWorkStatus, which keeps a once-a-minute report going until an
 * end report.
 */
package com.IxneRel.ESound;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;

import com.IxneRel.BuildConfig;
import com.NorteTix.CAutoMgrServiceCmd;
import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.AssetCopyUtil;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import net.oschina.app.ui.dialog.WaitDialog;

public class CESoundFuncMgn {
    Context MyContext;
    /**
     * Static, so the current session outlives this instance; they hold the playing ESId and its
     * start in epoch seconds, and are cleared by an end report.
     */
    static String LastWorkESId = "";
    static long LastWorkTime = 0;

    public CESoundFuncMgn(Context A, Handler aUIHandler) {
        MyContext = A;
        UIHandler = aUIHandler;
        CAutoMgrServiceCmd.CreateNew(MyContext);

        // While the stored version is below 14 the copy runs with its overwrite flag on, then 14
        // is saved so later launches skip it; on first install the stored 0 triggers the copy.
        int ESoundWavVersion = Preferences.getInt("ESoundWav.Version", 0);
        if (ESoundWavVersion < 14) {
            AssetCopyUtil.copyAssetDirectoryToFilesDir(MyContext, "ESoundWav", true);
            Preferences.saveInt("ESoundWav.Version", 14);
        }
    }

    Handler UIHandler;

    /**
     * The start command waits for the Open callback, but the start report is posted at once
     * without waiting for the service.
     */
    void Start(JSONObject music, int musicIndex) {
        CAutoMgrServiceCmd.Instance().IsESound = true;
        CAutoMgrServiceCmd.Instance().Open(MyContext, UIHandler, true, false, false, true,
                new Runnable() {
                    @Override
                    public void run() {
                        showMediaReadingWaitDialog.ShowstartWaiting();
                        CAutoMgrServiceCmd.Instance().ServiceSendStartCmd(music, musicIndex, 20);
                    }
                });
        ReportESoundWork(music, false, false);
    }

    ShowMediaReadingWaitDialog showMediaReadingWaitDialog = new ShowMediaReadingWaitDialog();

    class ShowMediaReadingWaitDialog {
        WaitDialog waitDialog;
        Handler waitDialogHdl = new Handler();
        int waitDialogNum = 0;

        /**
         * waitDialogNum goes from 0 to 1 and no higher; further calls are ignored while it is
         * above zero.
         */
        void ShowstartWaiting() {
            if (waitDialogNum > 0)
                return;
            waitDialogNum++;
        }

        void DismissWaiting() {
            // Returns without touching the count while waitDialog is null; otherwise lowers the
            // count and drops pending waitDialogHdl callbacks first.
            if (waitDialog == null)
                return;
            waitDialogNum--;
            waitDialogHdl.removeCallbacksAndMessages(null);
            waitDialog.dismiss();
        }
    }


    void SwitchMusic(JSONObject music, int musicIndex) {
        showMediaReadingWaitDialog.ShowstartWaiting();
        CAutoMgrServiceCmd.Instance().ServiceSendStartCmd(music, musicIndex, 20);
        ReportESoundWork(music, false, true);
    }

    /**
     * Sends the new sound and time with the previous pair as ESIdE and TimeE. Example: start A at
     * 1000 sends A/1000 with empty ESIdE; switch to B at 1300 sends B/1300 with A/1000; end at
     * 1600 sends B/1600 with B/1300 and clears the state, ignoring the ESId of music.
     */
    public void ReportESoundWork(JSONObject music, boolean IsEnd, boolean IsSwitch) {
        ReportESoundWorkStatus(music, IsEnd, IsSwitch, false);

        String ESId = Util.getString(music, "ESId");
        String ESIdE = "";

        long Time = System.currentTimeMillis() / 1000;
        long TimeE = 0;
        if (!IsEnd) {
            if (!IsSwitch) {
                LastWorkESId = ESId;
                LastWorkTime = Time;
                TimeE = Time;
            } else {
                TimeE = LastWorkTime;
                ESIdE = LastWorkESId;
                LastWorkESId = ESId;
                LastWorkTime = Time;
            }
        } else {
            TimeE = LastWorkTime;
            ESIdE = LastWorkESId;
            ESId = LastWorkESId;
            LastWorkESId = "";
            LastWorkTime = 0;
        }

        String sensorName = "";
        SensorManager sensorManager = (SensorManager) MyContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscopeSensor != null) {
            // Format is model/vendor/name of the default gyroscope, left empty on devices without
            // one.
            sensorName = String.format("%s/%s/%s", Build.MODEL, gyroscopeSensor.getVendor(), gyroscopeSensor.getName());
        }
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);//使用json流的方式传递body数据
        params.put("uid", CAutoApp.GenUinStr());//1.uid
        params.put("phone", "And");//2.phone
        params.put("StorageCount", 0);
        params.put("Version", BuildConfig.VERSION_CODE);
        params.put("IsWifi", 0);
        params.put("SensorName", sensorName);
        params.put("ESIdE", ESIdE);
        params.put("TimeE", TimeE);
        params.put("ESId", ESId);
        params.put("Time", Time);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.setTimeout(6000);

        client.post("https://server.example/tsvr/ReportESoundWork", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    void ServiceSendSeekCmd(int Pos) {
        CAutoMgrServiceCmd.Instance().ServiceSendSeekCmd(Pos);
    }

    /**
     * Carries the one-minute report timer; its Runnables capture the music they were posted with.
     */
    Handler hdlESoundWork = new Handler();
    long BeginWorkTime = 0;

    /**
     * Status is 0 for a start, 1 for a switch, 2 for a timed report and 3 for an end. A start
     * posts the first timer; a timer call arrives as a switch with IsTimeup, keeps the queue,
     * becomes 2 and posts the next; a real switch clears the queue and posts a fresh timer; an end
     * clears it, so one timer is pending per session.
     */
    public void ReportESoundWorkStatus(JSONObject music, boolean IsEnd, boolean IsSwitch, boolean IsTimeup) {
        long Time = System.currentTimeMillis() / 1000;
        String ESId = Util.getString(music, "ESId");

        int Status = 0;
        if (IsEnd) {
            Status = 3;
            hdlESoundWork.removeCallbacksAndMessages(null);
        } else if (!IsSwitch) {
            Status = 0;
            // Set only on a start and sent with every later report of the session.
            BeginWorkTime = Time;
            hdlESoundWork.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReportESoundWorkStatus(music, false, true, true);
                }
            }, 60 * 1000);
        } else {
            Status = 1;
            // 换了声浪：每分钟的定时上报改报新的声浪
            if (!IsTimeup) hdlESoundWork.removeCallbacksAndMessages(null);
        }

        // 每分钟定时上报，换了声浪时重新开始
        if (IsTimeup || IsSwitch && !IsEnd) {
            // The enclosing condition reads as IsTimeup or (IsSwitch and not IsEnd), since &&
            // binds tighter than ||; a start is excluded because it already posted its timer.
            if (IsTimeup) Status = 2;
            hdlESoundWork.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReportESoundWorkStatus(music, false, true, true);
                }
            }, 60 * 1000);
        }

        String sensorName = "";
        SensorManager sensorManager = (SensorManager) MyContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscopeSensor != null) {
            sensorName = String.format("%s/%s/%s", Build.MODEL, gyroscopeSensor.getVendor(), gyroscopeSensor.getName());
        }
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);//使用json流的方式传递body数据
        params.put("uid", CAutoApp.GenUinStr());//1.uid
        params.put("phone", "And");//2.phone
        params.put("StorageCount", 0);
        params.put("Version", BuildConfig.VERSION_CODE);
        params.put("IsWifi", 0);
        params.put("CMD", "ReportESoundWork");
        params.put("SensorName", sensorName);
        params.put("ESId", ESId);
        params.put("Time", Time);
        params.put("DrivingMetre", CAutoMgrServiceCmd.Instance().GPSDataSummery.DrivingMetre);
        params.put("DrivingTime", CAutoMgrServiceCmd.Instance().GPSDataSummery.DrivingTime / 1000);
        params.put("Status", Status);
        params.put("BeginWorkTime", BeginWorkTime);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.setTimeout(6000);

        client.post("https://server.example/tsvr/NewESound", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


}

/*
 * Static helpers shared by the VD screens. They share a screenshot through a share dialog, copy
 * driving totals from the GPS summary into request parameters, and attach screenshot handling to a
 * list.
 */
package com.IxneRel.VDCommon;

import android.content.Context;

import com.NorteTix.CAutoMgr;
import com.IxneRel.Common.CShareBase;
import com.IxneRel.Common.ScreenShotCmd;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;

import java.io.File;

public class CVDCommonFunc {

    /**
     * 分享截屏图片
     *
     * @param fname
     * @param c
     */
    public static void Share(final String fname, final Context c) {
        // The image is shared only when the dialog runs this runnable.
        CVDShareDialog.CreateNew(new Runnable() {
            @Override
            public void run() {
                CShareBase.ShareImage(c, new File(fname));
            }
        });
    }

    public static void PutDrivingTime2Params(RequestParams params) {
        // The cast binds before the division, so each total is truncated to int and then
        // integer-divided by 1000; for example, 125999 becomes 125.
        int DrivingTime = (int) CAutoMgr.Instance().GPSDataSummery.DrivingTime / 1000;
        int DrivingTime50 = (int) CAutoMgr.Instance().GPSDataSummery.DrivingTime50 / 1000;
        int DrivingTime50P = (int) CAutoMgr.Instance().GPSDataSummery.DrivingTime50P / 1000;
        int DrivingTime80 = (int) CAutoMgr.Instance().GPSDataSummery.DrivingTime80 / 1000;

        // Distance is only truncated, not divided.
        int DrivingMetre = (int) CAutoMgr.Instance().GPSDataSummery.DrivingMetre;

        params.put("DrivingTime", DrivingTime);
        params.put("DrivingMetre", DrivingMetre);
        params.put("DrivingTime50", DrivingTime50);
        params.put("DrivingTime50P", DrivingTime50P);
        params.put("DrivingTime80", DrivingTime80);
    }


    public static void InitScreenShot(final CCommonListBaseEx ListBase, final JSONArray ResultDetailReport, boolean IsEnableCaptrue) {
        // Nothing is wired up when capture is disabled. The first runnable strips the extra
        // display info from the report rows and redraws the list. The second shares the captured
        // file.
        if (!IsEnableCaptrue)
            return;
        ListBase.InitScreenShot(new Runnable() {
            @Override
            public void run() {
                CVDDispExtInfoFunc.ClearDispExtDataInfo(ResultDetailReport);
                ListBase.notifyDataSetChanged(ResultDetailReport);
            }
        }, new ScreenShotCmd.ScreenShotCallback() {
            @Override
            public void onScreenShotCallback(String fname) {
                // The list view's context is used because this helper has no activity of its own.
                CVDCommonFunc.Share(fname, ListBase.vListBase.getContext());
            }
        });
    }
}

/*
 * Shared helpers for the main screens: a lazily created singleton holding the WeChat API handle,
 * setup and dataset builders for MPAndroidChart line, scatter and combined charts, text-view
 * formatters for engine readings, a mini-program launcher and a calendar reminder writer. Chart
 * helpers pair up: an Init method configures the chart and the add methods attach styled datasets
 * to its data objects. Mini-program launches go through Instance, so the first launch builds the
 * singleton and registers with WeChat.
 */
package com.IxneRel.Main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.CCarMsg;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.CWebDialog;
import com.IxneRel.Common.Util;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zf.iosdialog.widget.iosAlertDialog;

import java.util.ArrayList;
import java.util.TimeZone;

public class CFuncBase {


    /**
     * Created on first call; the constructor takes its context from MainActivity.Instance().
     */
    public static CFuncBase Instance() {
        if (instance == null) {
            instance = new CFuncBase();
        }
        return instance;
    }

    private static CFuncBase instance;

    /**
     * The app id is registered on the new handle before any request can be sent through wxapi.
     */
    public CFuncBase(){
        wxapi = WXAPIFactory.createWXAPI(MainActivity.Instance(), "WX_APP_ID_PLACEHOLDER",false);
        wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    public IWXAPI wxapi;

    //静止/手持/车内
    public static final int RUNNING_STATUS_INHAND = 0;
    //行驶中
    public static final int RUNNING_STATUS_MOVING = 1;
    //停车状态/未知/曾经车内
    public static final int RUNNING_STATUS_NOTMOVING = 2;
    //未知
    public static final int RUNNING_STATUS_UNKNOW = 3;

    /**
     * Sets up a fixed display chart: empty description, no scrolling, grid fill, pinch zoom or
     * touch, and no right axis.
     */
    public static void InitCombinedChart(CombinedChart chart,String NoDataText)
    {
        chart.setNoDataText(NoDataText);
        Description desc = new Description();
        desc.setText("");
        chart.setDescription(desc);
        chart.disableScroll();
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setLabelCount(5);
        axisLeft.setStartAtZero(true);
        // Whole-number labels: 12.6 shows as "13" and 0.4 as "0".
        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float f) {
                return String.format("%.0f",f);
            }
        });
        chart.getAxisRight().setEnabled(false);
        // Lines are drawn first and scatter points last, so markers stay visible above the lines.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });
        chart.setTouchEnabled(false);
    }

    /**
     * Same styling as the combined chart, except that touch stays enabled and one whole-number
     * formatter serves both axes.
     */
    public static void InitLineChart(LineChart realtimeChart, String NoDataText) {
        realtimeChart.setNoDataText(NoDataText);
        Description desc = new Description();
        desc.setText("");
        realtimeChart.setDescription(desc);
        realtimeChart.disableScroll();
        realtimeChart.setDrawGridBackground(false);
        realtimeChart.setPinchZoom(false);
        XAxis xAxis = realtimeChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis axisYl = realtimeChart.getAxisLeft();
        axisYl.setLabelCount(5);
        axisYl.setStartAtZero(true);
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float f) {
                return String.format("%.0f",f);
            }
        };
        axisYl.setValueFormatter(formatter);
        xAxis.setValueFormatter(formatter);
        realtimeChart.getAxisRight().setEnabled(false);
        realtimeChart.setTouchEnabled(true);
        // An empty LineData is attached so the add helpers have an object to extend, and
        // invalidate forces a redraw.
        realtimeChart.setData(new LineData());
        realtimeChart.invalidate();
    }

    /**
     * Wraps one styled dataset in a new LineData; unlike the add helpers it leaves value labels
     * switched on.
     */
    public static LineData NewLineData(ArrayList<Entry> vals, String name , int Color) {
        LineDataSet dataSet = new LineDataSet(vals, name);
        dataSet.setColor(Color);
        dataSet.setCircleColor(Color);
        dataSet.setLineWidth(2);
        dataSet.setCircleSize(2.5f);
        dataSet.setFillAlpha(65);
        dataSet.setFillColor(Color);
        dataSet.setHighLightColor(Color);
        ArrayList dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(dataSet); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(dataSets);
        return data;
    }

    public static void LineDataAddSet(LineData data, ArrayList<Entry> vals, String name, int Color) {

        LineDataSet dataSet = new LineDataSet(vals, name);
        dataSet.setColor(Color);
        dataSet.setCircleColor(Color);
        dataSet.setLineWidth(2);
        dataSet.setCircleSize(2.5f);
        dataSet.setFillAlpha(65);
        dataSet.setFillColor(Color);
        dataSet.setHighLightColor(Color);
        data.addDataSet(dataSet);

        // Switches off value labels for every dataset in data, not only the one just added.
        data.setDrawValues(false);
    }

    public static void LineDataAddSetNoLine(LineData data, ArrayList<Entry> vals, String name, int Color) {

        LineDataSet dataSet = new LineDataSet(vals, name);
        dataSet.setColor(Color);
        dataSet.setCircleColor(Color);
        // A near-zero width leaves the circles at each point as the visible part of this set.
        dataSet.setLineWidth(0.1f);
        dataSet.setCircleSize(2.5f);
        dataSet.setFillAlpha(65);
        dataSet.setFillColor(Color);
        dataSet.setHighLightColor(Color);
        data.addDataSet(dataSet);

        data.setDrawValues(false);
    }

    /**
     * Adds triangle markers of size 24 in one colour and hides value labels across the scatter
     * data.
     */
    public static void LineDataAddPointSet(ScatterData data, ArrayList<Entry> vals, String name, int Color) {

        ScatterDataSet dataSet = new ScatterDataSet(vals, name);
        dataSet.setColor(Color);
        dataSet.setHighLightColor(Color);
        dataSet.setScatterShape(ScatterChart.ScatterShape.TRIANGLE);
        dataSet.setScatterShapeSize(24);
        data.addDataSet(dataSet);

        data.setDrawValues(false);

    }
    /**
     * Same as LineDataAddPointSet, with the shape and marker size chosen by the caller.
     */
    public static void LineDataAddPointSetShape(ScatterData data, ArrayList<Entry> vals, String name, int Color, ScatterChart.ScatterShape Shape, float Size) {

        ScatterDataSet dataSet = new ScatterDataSet(vals, name);
        dataSet.setColor(Color);
        dataSet.setHighLightColor(Color);
        dataSet.setScatterShape(Shape);
        dataSet.setScatterShapeSize(Size);
        data.addDataSet(dataSet);

        data.setDrawValues(false);

    }

    /**
     * Shows the value in red beside an icon chosen by CCarMsg for that value, sized to the view's
     * text size in dp plus 2.
     */
    public static void DispRunningRPMPSD(TextView rpmpsd,int RunningRPMPSD, boolean TipsRed) {
        rpmpsd.setText(CAutoApp.PackImage(
                CAutoApp.PackColorText(null, String.valueOf(RunningRPMPSD), Color.RED),
                Util.NameToDrawableId(CCarMsg.IconRunningRPMPSD(RunningRPMPSD)),
                (CAutoApp.px2dip((int) rpmpsd.getTextSize()) + 2)
        ));
    }

    /**
     * The icon name is the first entry returned by CCarMsg.TipsStoppingRPMPSD, which is given the
     * same value for both numeric arguments.
     */
    public static void DispRPMPSD(TextView rpmPSD,int RPMPSD, boolean TipsRed) {
        rpmPSD.setText(CAutoApp.PackImage(
                CAutoApp.PackColorText(null, String.valueOf(RPMPSD), Color.RED),
                Util.NameToDrawableId(CCarMsg.TipsStoppingRPMPSD("","",RPMPSD,RPMPSD,false)[0]),
                (CAutoApp.px2dip((int) rpmPSD.getTextSize()) + 2)
        ));
    }

    static void DispRPMJitter(TextView rpmjitter,int RPM_Jitter,boolean TipsRed) {
        String str = String.valueOf(RPM_Jitter);
        // Three bands pick the icon argument: below 5 gives 1, above 15 gives -1 and 5 to 15 gives
        // 0, so 3 gives 1, 15 gives 0 and 16 gives -1.
        if (RPM_Jitter < 5) {
            CAutoApp.SetIconText2(rpmjitter, str, 1);
        } else if (RPM_Jitter > 15) {
            CAutoApp.SetIconText2(rpmjitter, str, -1);
        } else {
            CAutoApp.SetIconText2(rpmjitter, str, 0);
        }
        // The colour changes only when TipsRed is set: green up to 15 and red above, so 15 is
        // green and 16 red.
        if(!TipsRed)return;
        if (RPM_Jitter <= 15) {
            rpmjitter.setTextColor(Color.parseColor("#72A642"));
        } else {
            rpmjitter.setTextColor(Color.RED);
        }
    }

    public static void DispSumPSD(TextView sumPSD,int SumPSD) {
        sumPSD.setText(Integer.toString(SumPSD));
    }

    public static void DispPercent(TextView jitterTips,int ValPSDCount, int IgnorePSDCount) {
        // The ignored count goes to MathFunc.P100 first and the valid count second, and a percent
        // sign is appended.
        jitterTips.setText( MathFunc.P100(IgnorePSDCount,ValPSDCount) + "%");
    }

    static void DispRPMPSDDiff(TextView tv, int RPM_PSD_OLD) {
        CAutoApp.SetDiffText(tv, RPM_PSD_OLD, 2);
    }

    static void DispRPMJitterDiff(TextView tv, int RPM_JITTER_OLD) {
        CAutoApp.SetDiffText(tv, RPM_JITTER_OLD, 2);
    }

    static void DispSubPSDDiff(TextView tv,int SubPSD_OLD) {
        CAutoApp.SetDiffText(tv, SubPSD_OLD, 1);
    }

    static void DispRPMDiff(TextView tv,int RPM_OLD) {
        CAutoApp.SetDiffText(tv, RPM_OLD, 3);
    }

    static void ShowHelp(Activity that) {
        // The help page is a bundled asset, so it loads without network access.
        String url = "file:///android_asset/webDrvHelp/drvHelp.html";
        CWebDialog.Show(that,url,"帮助");
    }

    /**
     * With a null context the mini-program opens at once; otherwise a dialog that cannot be
     * cancelled asks first, and only its positive button launches.
     */
    public static void OpenMP(Context context,String MPAppId,String URL,String Version){
        if(context == null){
            OpenMPImpl(MPAppId,URL,Version);
            return;
        }
        new iosAlertDialog(context).builder().setTitle("打开微信").setMsg(
                "我准备打开微信啦").setPositiveButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenMPImpl(MPAppId,URL,Version);
            }
        }).setCancelable(false)
                .show();
    }

    public static void OpenMPImpl(String MPAppId,String URL,String Version){
        // If any of the three arguments is null, no request is sent.
        if(MPAppId!= null && URL!=null && Version!=null){
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = MPAppId;
            req.path = URL;
            // Version is matched ignoring case: "Release" picks the release build, "preview" the
            // preview build, and any other string, such as "beta", the test build.
            if (Version.equalsIgnoreCase("RELEASE")) {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            } else if (Version.equalsIgnoreCase("PREVIEW")) {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
            } else {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
            }
            // Going through Instance builds the singleton on first use, so registration happens
            // before this request is sent.
            CFuncBase.Instance().wxapi.sendReq(req);
        }
    }

    /**
     * Inserts one calendar event at 17:30 local time, day days from today, on the given calendar,
     * plus an alert reminder for it. Any exception is logged and swallowed, so an event already
     * inserted stays if the reminder step fails.
     */
    public static void AddUseCalanderaCCF(Context context, int day,long CalanderId) {
        try {
            String CALENDER_REMINDER_URL;

            // Picks the reminder URI by platform level: the com.android.calendar authority from
            // Froyo onward, the older authority before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";
            } else {
                CALENDER_REMINDER_URL = "content://calendar/reminders";
            }
            java.util.Calendar cal = java.util.Calendar.getInstance();//获取当前日期
            // Only year, month, day, hour and minute are set, so seconds and milliseconds keep the
            // current clock's; called at 09:12:45 with day 3, the event starts three days later at
            // 17:30:45.
            cal.set(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), cal.get(java.util.Calendar.DAY_OF_MONTH), 17, 30);
            cal.add(java.util.Calendar.DAY_OF_MONTH,day);

            ContentValues event = new ContentValues();
            ContentValues reminder = new ContentValues();

            TimeZone tz = TimeZone.getDefault();

            event.put("dtstart", cal.getTimeInMillis());  //开始时间毫秒
            // The event lasts one minute.
            event.put("dtend", cal.getTimeInMillis() + 1 * 60 * 1000);  //结束时间毫秒
            event.put("title", "无忧驾驶");
            event.put("description", "车况现在怎样啦？用无忧驾驶检测一下吧，路测不费油不积碳的");
            event.put("calendar_id", CalanderId);
            event.put(CalendarContract.Events.EVENT_LOCATION, "");
            event.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());

            //插入事件获取事件ID
            ContentResolver cr = context.getContentResolver();
            Uri newEvent = cr.insert(CalendarContract.Events.CONTENT_URI, event);

            //插入提醒
            Uri uri = Uri.parse(CALENDER_REMINDER_URL);
            // If insert returned null this line throws and the catch only logs, so no reminder is
            // added; a non-numeric segment fails the same way in parseLong.
            String eventId = newEvent.getLastPathSegment();
            // A missing last path segment falls back to event id 1.
            if(eventId==null)eventId = "1";
            long id = Long.parseLong(eventId);

            reminder.put(CalendarContract.Reminders.EVENT_ID, id);

            // The alert fires one minute before the event starts.
            reminder.put(CalendarContract.Reminders.MINUTES, "1");
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(uri, reminder);
        } catch (Exception e) {
            android.util.Log.e("IxneRel","添加日历失败");
        }
    }
    public static void AddUseCalandera(Context context, int day,long CalanderId) {
    }
}

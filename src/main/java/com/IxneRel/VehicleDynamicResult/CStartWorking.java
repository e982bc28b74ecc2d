/*
 * Runs one road-test session for the activity's start/stop button, held as a lazily created
 * singleton. A start passes through a permission request, a GPS-setting check for open-ended tests
 * and an already-running guard. It then takes a wake lock, keeps the screen on, opens the
 * CAutoMgrServiceCmd service with UIHandler and posts a start status to the server. Results come
 * back on the main looper through UIHandler into handleUIMessage, which feeds
 * CCalcResultCollector, counts messages in TestNum and, for a limited test, offers an auto-stop
 * dialog. StopWorking closes the service, posts a stop status with driving totals and uploads the
 * test data; Init must run before any start so the activity and button views are known.
 */
package com.IxneRel.VehicleDynamicResult;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.BuildConfig;
import com.ElvoBex.CCalcResults;
import com.NorteTix.CAutoMgrServiceCmd;
import com.NorteTix.CCalcResultCollector;
import com.NorteTix.CFuncBeepPlayer;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CTestInfo;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.CarType.CNewCarConfig;
import com.IxneRel.Common.PermissionReqDialog;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.CTestDataUpload;
import com.IxneRel.R;
import com.IxneRel.VDCommon.CVehicleDynamicEvent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import net.oschina.app.ui.dialog.WaitDialog;

public class CStartWorking {
    static CStartWorking s_StartWorking ;
    /**
     * Creates the instance on the first call and returns that same one afterwards, so every caller
     * shares TestInfo, TestTime, the counters and UIHandler.
     */
    public static CStartWorking Instanc()
    {
        if( s_StartWorking == null )
            s_StartWorking = new CStartWorking();
        return  s_StartWorking;
    }

    static String MyWakelockTag    = "MyWakelockTag";
    /**
     * Partial wake lock taken at each start; StopWorking releases it only if it is still held.
     */
    PowerManager.WakeLock wakeLock;

    WaitDialog waitDialog;
    View menu_play;
    /**
     * Weak so the singleton does not keep a finished activity alive; StopWorking and
     * StartWorkingAfterGPSCheck return when it has been cleared.
     */
    WeakReference<Activity> that;
    /**
     * Start time in seconds since the epoch, set by NotifyStartWork(0) and used by every later
     * status post to compute RunningTime.
     */
    public long BeginWorkTime = 0;
    /**
     * Zero or below means an open-ended test (see IsRunningTest); a positive value is a
     * message-count limit after which handleUIMessage calls AutoStop. It starts at -1, and every
     * reset in this class sets it back to -1.
     */
    public int TestTime = -1;
    /**
     * Idle label of the play button, restored by FlipDispStartWork(false).
     */
    String  OrigTestTxt = "";
    CTestInfo  TestInfo = new CTestInfo();
    /**
     * Built as the date in yyyy-MM-dd form followed by the car's CarName value, and reused as the
     * task id and the description.
     */
    public String CarName  = "";
    public String  TaskName = "";
    /**
     * When not empty, it replaces the task name in TestInfo on every result and lets
     * CheckChange2RunningTest switch a limited test to an open-ended one.
     */
    public String  TaskName2 = "";
    String CylinderNum = "";
    String CarVendor = "";

    public void Init(  Activity _that, View _menu_play ){
        that = new WeakReference<Activity>(_that);
        menu_play = _menu_play;
        TextView txt_play = (TextView)menu_play.findViewById(R.id.txt_play);
        // Captured only once, so a later Init while the button shows the stop label does not save
        // that label as the idle one.
        if( OrigTestTxt.isEmpty() )
            OrigTestTxt = (String)(txt_play.getText());
    }

    /**
     * Toggles the session: a running service is stopped with removeLast true, which drops the last
     * 4 RPM tests; otherwise a new test starts.
     */
    public void BtnPlay( ){
        if( CAutoMgrServiceCmd.Instance().IsStartWorking() )
            StopWorking(true);
        else {
            StartWorkingReqGrant();
        }
    }

    public  Runnable OnStartWorking, OnStopWorking;

    public void StartWorkingReqGrant( ){
        StartAtInputCarTypeDialog();
    }
    void StartAtInputCarTypeDialog( ) {
        // Starts with the current TaskName, an empty position and oil type 92.
        StartWorking(TaskName, "", 92);
    }

    void DoOpenSelectTaskDialog() {
        // Both task names and the limit are cleared first, so the contains checks below see an
        // empty name: the position stays empty and straighten tips are disabled.
        TaskName = "";
        TaskName2 = "";
        TestTime = -1;

        String pos = "",posFinal ;

        if( TaskName.contains("档把") )
            pos = "档把边";
        else if( TaskName.contains("方向盘"))
            pos = "方向盘";
        posFinal = pos ;

        if( TaskName.contains("副驾"))
            posFinal = "副驾" ;

        CVehicleDynamicEvent.Instance().EnableStraightenTips( TaskName.contains("回正") || TaskName.contains("跑偏") );
        StartWorking(TaskName, posFinal, 92);
    }

    /**
     * True for an open-ended test (TestTime of -1 or 0). It gates the GPS check, the start and end
     * tones, Msg_VehicleDynamicResult forwarding and the periodic status posts.
     */
    boolean IsRunningTest( ) {return TestTime <= 0 ; }

    /**
     * Swaps the icon and label between the running state (pause icon, stop text) and the idle
     * state (play icon, saved label).
     */
    void FlipDispStartWork( boolean bTestWorking ){
        ImageView img = (ImageView) menu_play.findViewById(R.id.img_play);
        TextView txt_play = (TextView)menu_play.findViewById(R.id.txt_play);
        if( bTestWorking ){
            img.setImageResource(R.drawable.pause2);
            txt_play.setText("停止\n检测") ;
        }
        else{
            img.setImageResource(R.drawable.play2);
            txt_play.setText(OrigTestTxt);
        }
    }

    public void StartWorking(String TaskName, String Position, int OilType) {
        // The rest of the start runs only inside the Runnable passed to DoReqPermissions.
        CAutoMgrServiceCmd.CreateNew(that.get());

        PermissionReqDialog.DoReqPermissions( that.get(), new Runnable() {
            @Override
            public void run() {
                StartWorkingAfterPermission( TaskName, Position, OilType );
            }
        } );
    }

    public void StartWorkingAfterPermission( String TaskName, String Position, int OilType ){
        // The GPS settings check applies only to open-ended tests; when it returns false, the
        // start is abandoned here.
        if (IsRunningTest() && !CFuncCommon.CheckShowGPSSetting(that.get()))
              return;
        StartWorkingAfterGPSCheck( TaskName, Position, OilType );
    }

    public void StartWorkingAfterGPSCheck( String TaskName, String Position, int OilType ) {
        // Guards against a second start while a test runs, which would otherwise reset TestNum and
        // open the service again.
        if( CAutoMgrServiceCmd.Instance().IsStartWorking() )
            return;

        CFuncBeepPlayer.Instance().EnableBeep = false;

        // Message numbering restarts at 0 and AutoStop may fire again in the new session.
        TestNum = 0 ;
        IsAutoStopWaiting = false ;

        CAutoApp.OilType = OilType;
        TestInfo.Position = Position;
        JSONObject car = GetCarInfoData();
        // GetCarInfoData also sets CarName, but this line overwrites it with the date plus the
        // CarName read from the returned data.
        CarName = MathFunc.LongTime2Str( System.currentTimeMillis(), "yyyy-MM-dd") + Util.getString( car, "CarName" );
        TestInfo.CarType = Util.getString( car, "CarType" );
        TestInfo.CarModel = Util.getString( car, "CarModel" );
        CylinderNum = Util.getString( car, "CylinderNum" );
        CarVendor = Util.getString( car, "CarVendor" );
        TestInfo.ProfTaskId = CarName;
        TestInfo.TaskName = TaskName ;

        TestInfo.CarDesc = TestInfo.Desc = CarName;
        TestInfo.EnableLBS = false ;
        Activity _that = that.get();
        // Returns after TestInfo is filled but before the wake lock or service is touched, so
        // nothing needs undoing when the activity is gone.
        if( _that == null ) return ;

        // 避免息屏
        PowerManager powerManager = (PowerManager) _that.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MyWakelockTag);
        // 10*60*60*1000 = 36,000,000 ms. StopWorking releases the lock; this timeout only bounds a
        // test that is never stopped.
        wakeLock.acquire(10*60*60*1000L /*10 hours*/);
        _that.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Raw data storage follows the Config.StorageOrigData preference, which is false when
        // unset.
        boolean Store = Preferences.getBoolean("Config.StorageOrigData", false );
        boolean StandStill = true ;
        // The service reports through UIHandler; OnStartWorking follows at once without waiting
        // for any message.
        CAutoMgrServiceCmd.Instance().Open(_that, UIHandler, true, Store, StandStill, true, null);
        OnStartWorking();
    }

    void OnStartWorking( ){
        // Must run before any stop status is posted, because status 0 is what stores
        // BeginWorkTime.
        NotifyStartWork(0);
        FlipDispStartWork(true);
        // new Handler() binds to the calling thread's looper; the OnStartWorking field runs 1000
        // ms after the status post and button update.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                if( OnStartWorking != null )
                    OnStartWorking.run();
            }
        }, 1000 ) ;
        if( IsRunningTest() ) CFuncCommon.SimPlayMedia("beginworktips");
    }

    // 各线程通讯
    public Handler UIHandler  = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Msg_VehicleDynamicResult goes to CVehicleDynamicEvent only during an open-ended test.
            // Msg_AccelInfo and Msg_HeartBeat (the heartbeat's answer: handleUIMessage would send the
            // next heartbeat) are dropped; Msg_CalcResults is read back into CCalcResults, and all
            // others go to handleUIMessage.
            if( msg.what == CPrisaTroJni.Msg_VehicleDynamicResult ){
                if( IsRunningTest() )
                    CVehicleDynamicEvent.Instance().PassbyMsg(msg);
                return;
            }
            if( msg.what == CPrisaTroJni.Msg_AccelInfo || msg.what == CPrisaTroJni.Msg_HeartBeat )
                return;
            if( msg.what == CPrisaTroJni.Msg_CalcResults )
                msg.obj = JSON.parseObject( ((android.os.Bundle)msg.obj).getString("Msg"), CCalcResults.class );
            handleUIMessage(msg);
        }
    };

    /**
     * Count of results taken in the current session; it advances only after a result reaches
     * RecvData without triggering auto-stop.
     */
    private int TestNum;
    iosAlertDialog AutoStopDiag;
    /**
     * Keeps AutoStop from building a second dialog once the limit is reached; it is cleared only
     * at the next start.
     */
    boolean IsAutoStopWaiting = false ;

    /**
     * Records the triggering result with RecvData's flag set to true, then asks the user to end
     * the task or to switch to road testing.
     */
    void AutoStop( CCalcResultCollector Collector, CCalcResults Results ){
        if( IsAutoStopWaiting )
            return;
        IsAutoStopWaiting = true ;
        Collector.RecvData(Results, true);
        AutoStopDiag = new iosAlertDialog(that.get()).builder();
        AutoStopDiag.setTitle("任务时间到");
        AutoStopDiag.setMsg("等待中，行驶速度超过10km/h，即自动开始路测工作...");
        AutoStopDiag.setCancelable(false);
        AutoStopDiag.setPositiveButton("结束任务", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops queued handler messages so results already posted do not reach
                // handleUIMessage while the service closes. It then removes 8 RPM tests and calls
                // StopWorking(false) so that 4 more are not removed.
                UIHandler.removeCallbacksAndMessages(null) ;
                Collector.RemoveLastRPMTest( 8 );
                StopWorking(false);
                AutoStopDiag = null ;
            }
        });
        AutoStopDiag.setNegativeButton("开始路测", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A TestTime of -1 makes IsRunningTest true, so the limit check in handleUIMessage
                // stops firing and results flow to RecvData again.
                TestTime = -1;
                AutoStopDiag = null ;
            }
        });
        AutoStopDiag.show();
    }

    /**
     * Acts only for a limited test with a non-empty TaskName2; for example, GPSSpeed 9 leaves the
     * limit in place, while 10 sets TestTime to -1 and dismisses any open dialog.
     */
    void CheckChange2RunningTest( int iSpeed ){
        if( IsRunningTest() )
            return;
        if( TaskName2 == null || TaskName2.isEmpty())
            return ;
        if( iSpeed < 10 )
            return;
        TestTime = -1 ;
        if( AutoStopDiag != null )
            AutoStopDiag.dismiss();
    }

    public void handleUIMessage(Message msg) {
        // Results that arrive after the service has stopped are ignored.
        if( !CAutoMgrServiceCmd.Instance().IsStartWorking() )
            return;

        CCalcResultCollector Collector = CCalcResultCollector.Instance();
        if( Collector == null )
            return ;

        // Collector.TestInfo becomes this same object, so the TaskName2 swap below also changes
        // this class's TestInfo.TaskName.
        Collector.TestInfo = TestInfo ;
        Collector.EnableLBS = TestInfo.EnableLBS;
        if( !TaskName2.isEmpty() ) Collector.TestInfo.TaskName = TaskName2 ;

        if( !( msg.obj instanceof  CCalcResults) )
            return;
        CCalcResults Results = (CCalcResults)msg.obj;
        if( Results == null )
            return;

        CheckChange2RunningTest(Results.GPSSpeed);

        // At the 11th result (TestNum 10), the collector's RPM tests are cleared once.
        if( TestNum == 10 )
            Collector.ClearRPMTest();
        // The first 60 results get a new CCalcResultMotion with g set to 9.8, replacing whatever
        // motion data they carried.
        if( TestNum < 60 ) {
            Results.ResultMotion = new CCalcResultMotion();
            Results.ResultMotion.g = 9.8;
        }
        // With TestTime 60, results 1 to 71 are collected (TestNum 0 to 70). The 72nd sees TestNum
        // 71 > 70 and goes to AutoStop, and later results return here too, because TestNum no
        // longer advances.
        if( TestTime > 0 && TestNum > TestTime+10 ) {
            AutoStop(Collector, Results);
            return;
        }

        Collector.RecvData( Results, false );
        ++TestNum ;
        // Checked after the increment: a running status is posted at TestNum 120, 240 and so on,
        // and the GPS state is checked at 67, 134 and so on.
        if( IsRunningTest() ) {
            if( (TestNum % 120) == 0 ) NotifyStartWork(2);
            if( (TestNum % 67) == 0 ) {
                // 如果定位关闭，播放提示
                if (!CFuncCommon.IsGpsEnabled(that.get()))
                    CFuncCommon.SimPlayMedia("请打开手机卫星定位");
            }
        }
    }

    /**
     * Keep-screen-on is cleared and the start's wake lock released even if the service is not
     * running. removeLast drops the last 4 RPM tests.
     */
    public void StopWorking(boolean removeLast) {
        Activity _that = that.get();
        if( _that == null ) return ;
        _that.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if( wakeLock != null && wakeLock.isHeld() )
            wakeLock.release();
        // The screen flag and wake lock above are released first, so they are freed even when the
        // service has already stopped.
        if( !CAutoMgrServiceCmd.Instance().IsStartWorking() )
            return;

        if( removeLast ) {
            CCalcResultCollector Collector = CCalcResultCollector.Instance();
            if( Collector != null )
                Collector.RemoveLastRPMTest( 4 );
        }
        // Close completes through its callback, where the button reset, the stop status post and
        // the upload all run.
        CAutoMgrServiceCmd.Instance().Close(new Runnable() {
            @Override
            public void run() {
                FlipDispStartWork(false);
                // Status 1 adds RunningTime and the driving totals from the service's
                // GPSDataSummery.
                NotifyStartWork(1);

                // OnStopWorking runs here and again when the upload reports its result.
                if( OnStopWorking != null )
                    OnStopWorking.run();

                CTestDataUpload.Instance().Upload(new CTestDataUpload.OnResultListener() {
                    @Override
                    public void OnResult( ) {
                        // The end tone plays only for open-ended tests; its player is released
                        // once the tone has played.
                        if( IsRunningTest() ) {
                            MediaPlayer player = MediaPlayer.create(that.get(), R.raw.endworktips);
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            player.start();
                        }
                        if( OnStopWorking != null )
                            OnStopWorking.run();
                    }
                });
            }
        });
    }

    public void onDestroy( ){
    }

    /**
     * Returns an empty object for MyCar and otherwise the current car's configuration; as a side
     * effect, it sets CarName to the date plus, for other cars, their CarName value.
     */
    public JSONObject GetCarInfoData(){
        JSONObject data ;
        CarName = MathFunc.LongTime2Str( System.currentTimeMillis(), "yyyy-MM-dd") ;
        if( CFuncCommon.IsMyCar() ) {
            data = new JSONObject(); // nothing keeps a MyCar config
        }
        else{
            data = new CNewCarConfig().GetCurrCarData();
            CarName += Util.getString( data,"CarName");
        }
        return data;
    }

    /**
     * Posts a status to CFuncCommon.BaseURL with the parameters sent as a JSON body. Status 0
     * stamps BeginWorkTime; any other status adds elapsed seconds (BeginWorkTime 1000 and now 1600
     * gives RunningTime 600) and the GPS driving times divided by 1000, with DrivingMetre sent
     * unchanged.
     */
    void NotifyStartWork( int Status ){
        long curtime = System.currentTimeMillis()/1000 ;
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put( "uid",          CFuncCommon.Uid);
        params.put( "phone",        CFuncCommon.AppId);
        params.put( "MANUFACTURER", Build.MANUFACTURER);
        params.put( "BRAND",        Build.BRAND);
        params.put("Version", BuildConfig.VERSION_CODE);
        params.put("CarType", TestInfo.CarType);
        params.put("CarModel", TestInfo.CarModel);
        params.put("TaskName", TestInfo.TaskName );
        params.put("Position", TestInfo.Position );
        params.put("CarName",  CarName );
        params.put("CarVendor",   CarVendor);
        params.put("CylinderNum", CylinderNum);
        if( Status == 0 ) {
            params.put("CMD", "Driving51Working");
            params.put("BeginWorkTime", BeginWorkTime = System.currentTimeMillis() / 1000 );
        }
        else {
            params.put("CMD", "Driving51Working");
            params.put("BeginWorkTime", BeginWorkTime );
            params.put("RunningTime", curtime - BeginWorkTime );
            params.put("DrivingTime",   CAutoMgrServiceCmd.Instance().GPSDataSummery.DrivingTime / 1000 );
            params.put("DrivingTime50", CAutoMgrServiceCmd.Instance().GPSDataSummery.DrivingTime50 / 1000 );
            params.put("DrivingTime50P", CAutoMgrServiceCmd.Instance().GPSDataSummery.DrivingTime50P / 1000 );
            params.put("DrivingTime80", CAutoMgrServiceCmd.Instance().GPSDataSummery.DrivingTime80 / 1000 );
            params.put("DrivingMetre",  CAutoMgrServiceCmd.Instance().GPSDataSummery.DrivingMetre );
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post( CFuncCommon.BaseURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The reply is parsed only to hand it to QueryResult; a body that is not JSON
                    // is ignored.
                    JSONObject rsp = JSON.parseObject(new String(responseBody));
                    QueryResult(rsp);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if( responseBody != null )
                    Log.v( "IxneRel", "onFailure Recv:"+new String(responseBody));
            }
        });
    }
    void QueryResult( JSONObject rsp ) {}
}

/*
 * Wraps a native analyzer handle (Anylizer) behind Java methods and runs its loops on two threads.
 * The object's own thread runs the native sensor loop, started by Open. A second thread, started
 * by StartEngineSoundThread, repeatedly steps the engine-sound engine and publishes results as
 * JSON strings to UIHandler. Both threads stop on IsStopped, which StopRunnging sets. The native
 * handle must come from OpenNoStart or Open before any other wrapper is called, since every call
 * passes Anylizer.
 */
package com.PrisaTro;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;

public class CPrisaTroJni extends Thread{
    /**
     * Message codes shared by client and service; handlers switch on them, so every value here
     * must stay distinct (the codes run from 0 to 25 without clashes).
     */
    public static final int Msg_Inhand = 1;
    public static final int Msg_StartWorking = 2;
    public static final int Msg_StopWorking = 3;

    public static final int Msg_StartWorkingCommon = 21;//StartWorkingCommon

    public static final int Msg_PlayingCompletion = 4;
    public static final int Msg_PlayingProgress = 5;
    public static final int Msg_PausePlaying = 6;

    public static final int Msg_RestartPlaying = 7;
    public static final int Msg_HeartBeat = 8;
    public static final int Msg_StatusMsg = 0;
    public static final int Msg_DriveEvent = Msg_StatusMsg + 9;

    public static final int Msg_NotifyGPS = Msg_StatusMsg + 11;
    public static final int Msg_AccelIndex = Msg_StatusMsg + 12;
    public static final int Msg_NotifyWinMode3 = Msg_StatusMsg + 13;
    public static final int Msg_AccelInfo = Msg_StatusMsg + 20;
    public static final int Msg_InfoMsg = Msg_StatusMsg + 14;
    public static final int Msg_PlayWav = Msg_StatusMsg + 15;

    public static final int Msg_RecvCalcResultMotion = 16;
    public static final int Msg_OpenESoundFile = 17;
    public static final int Msg_PreOpenESoundFile = 18;
    //供发动机声音计算用 发送发动机动力学信息
    public static final int Msg_VehicleDynamicResult = 19;

    public static final int Msg_CalcResults = 23;

    public static final int Msg_GPSSummery = 24;
    public static final int Msg_EngineSoundPushAccelY = 25;

    /**
     * Process-wide factor rescaled by CalcResonanceFixRate whenever the accelerometer rate
     * changes.
     */
    public static double ResonanceFixRate = 1.0f;
    public static String SensorVendor = "";
    public static int  FSAcc = -1;


    /**
     * Public inputs that PassAccelInfo reads on every engine-sound pass.
     */
    public int GPSSpeed;

    public double RzAvg1s;
    public double YAvg1s;
    public boolean InHand;

    public CPrisaTroJni(){
        super("CPrisaTroJni");
    }

    public double GetData(int chan, int Index){
        return GetData(Anylizer, chan, Index);
    }

    public int GetDataIndex(int Chan){
        return GetDataIndex(Anylizer, Chan);
    }

    /**
     * Creates the native analyzer, then starts this thread, whose run method enters the sensor
     * loop.
     */
    public void Open(int FS, int CHAN, int CB){//采样率，通道，回调气
        OpenNoStart(FS, CHAN, CB);
        start();
    }

    public void OpenNoStart(int FS, int CHAN, int CB){//采样率，通道，回调气
        Anylizer = Create(FS, CHAN, CB);
        Init(Anylizer, "Example Company");
    }

    public void Destroy(){
        Destroy(Anylizer);
    }

    public void DoSensorRecvLoop(){
        SensorLoop(Anylizer);
    }

    public void StopRunnging() {
        // Setting the flag also ends the engine-sound loop; join then waits at most 2 seconds for
        // this thread's run method to return.
        IsStopped = true;
        StopRunning(Anylizer);
        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void StartEngineSoundThread(final boolean EnableVD, final boolean EnableESoundCalc){
        Thread EngineSoundThread = new Thread(){
            public void run() {
                setPriority(Thread.MAX_PRIORITY);
                // Every pass forwards a tip only when the native step returns a positive value. It
                // then publishes dynamics results and the rate-limited summary, and sends the
                // acceleration info on every pass.
                while(!IsStopped){
                    int ret = EngineSoundRunning(Anylizer, EnableVD, EnableESoundCalc);
                    if (ret  > 0) {
                        PassbyMsgToUI(JavaTipsMsg, JavaTipsMsgType, JavaTipsMsgArg);
                    }
                    PassVehicleDynamicResult();
                    PassVehicleDynamicResultSummery();
                    PassAccelInfo();
                }
            }
        };

        EngineSoundThread.setName("EngineSoundThread");
        EngineSoundThread.start();
    }

    /**
     * Sends the four shared fields as one JSON string under Msg_AccelInfo.
     */
    void PassAccelInfo(){
        JSONObject Object = new JSONObject();
        Object.put("YAvg1s", YAvg1s);
        Object.put("RzAvg1s", RzAvg1s);
        Object.put("GPSSpeed", GPSSpeed);
        Object.put("InHand", InHand);
        PassbyMsgToUI(Object.toJSONString(), CPrisaTroJni.Msg_AccelInfo, 0);
    }

    void PassVehicleDynamicResult(){
        String Key = "", Value;
        JSONObject vd = new JSONObject();
        while (true){
            // Walks the keys for mode -1 by passing back the previous key; enumeration ends at the
            // first null key or null value.
            Key = GetVehicleDynamicResultKey(Anylizer, Key, -1);
            if (Key == null) break;
            Value = GetVehicleDynamicResult(Anylizer, Key, -1);
            if (Value == null) break;
            vd.put(Key, Value);
        }
        // Nothing is sent when no key was returned.
        if (vd.isEmpty()) return;
        PassbyMsgToUI(vd.toJSONString(), CPrisaTroJni.Msg_VehicleDynamicResult, 0);
    }
    //每分钟发送一次
    void PassVehicleDynamicResultSummery(){
        long time = System.currentTimeMillis();
        // Runs at most once every 60000 ms; because the timestamp starts at construction, the
        // first summary comes a minute after the object is created.
        if (time - LastPassResultSummeryTime < 60000)
            return;

        LastPassResultSummeryTime = time;

        String PrevKey = "", Key, Value;
        int Mode = 0;
        JSONObject vd = new JSONObject();
        while (true){
            Key = GetVehicleDynamicResultKey(Anylizer, PrevKey, Mode);
            // A null key ends the current mode. If that mode produced no key at all, the walk
            // stops; otherwise the collected mode is sent and the next mode starts from an empty
            // key.
            if (Key == null){
                // a mode without any key ends the summary
                if (PrevKey.isEmpty())
                    return;

                if (!vd.isEmpty())
                    PassbyMsgToUI(vd.toJSONString(), CPrisaTroJni.Msg_VehicleDynamicResult, 0);
                vd = new JSONObject();
                Mode++;
                PrevKey = "";
                continue;
            }

            Value = GetVehicleDynamicResult(Anylizer, Key, Mode);
            // A missing value is stored as an empty string so the key still appears, and the walk
            // goes on.
            if (Value == null)
                Value = "";
            vd.put(Key, Value);
            PrevKey = Key;
        }
    }

    public void OpenEngineSoundFile(Context ctx, String PathName, boolean NewFile){
        EngineSoundOpenFile(Anylizer, ctx, PathName, NewFile);
    }

    public float EngineSoundPushAccelY(int GPSSpeed, float AccelY, int type){
        return EngineSoundPushAccelY(Anylizer, GPSSpeed, AccelY, type);
    }

    public void OpenStorageFile(String PathName){
        OpenStorageFile(Anylizer, PathName);
    }

    public CCalcResultWav CalcResultWav = new CCalcResultWav();
    public CCalcResultSensor CalcResultSensor = new CCalcResultSensor();
    public CCalcResultMotion CalcResultMotion = new CCalcResultMotion();
    public String JavaTipsMsg = "";
    public int JavaTipsMsgType;
    public int JavaTipsMsgArg;

    long LastPassResultSummeryTime = System.currentTimeMillis();

    public void SetAssetManager(AssetManager asMng){
        SetAssetManager(Anylizer, asMng);
    }
    public void PushWav(short[] Data){
        PushWavData(Anylizer, Data);
    }

    /**
     * Last accelerometer rate seen; starting at 100 means a native rate of 100 leaves
     * ResonanceFixRate untouched.
     */
    public int FSAcc2 = 100;
    public int DoCalc(int GPSSpeed, float Latitude, float Longitude){
        int ret = CalcWavSensorMotion(Anylizer, GPSSpeed, Latitude, Longitude);

        // Checked after every calculation so a change in the sensor rate rescales the factor
        // straight away.
        CalcResonanceFixRate();
        return ret;
    }

    public void CalcResonanceFixRate(){
        int FS = GetFSAcc(Anylizer);
        if (FS == FSAcc2)
            return;
        FSAcc2 = FS;
        int FFTLen = GetAnylizerFFTLen(FS);
        if (FFTLen > 128){
            // Applies only when the FFT length exceeds 128; e.g. FS 300 gives 512, so the factor
            // is multiplied by 0.6*511/127 ≈ 2.414.
            ResonanceFixRate *= 0.6 * --FFTLen/127;
        }
    }

    /**
     * Picks an FFT length from the sample rate: FS 100 gives 128, FS 200 gives 256, FS 1000 gives
     * 1024, and a non-positive FS falls back to 128.
     */
    public static int GetAnylizerFFTLen(int FS){
        if (FS <= 0)
            return 128;
        if (FS <= 64)
            return 64;
        if (FS <= 170)
            return 128;
        if (FS <= 256)
            return 256;
        if (FS <= 700)
            return 512;
        return 1024;
    }

    public void PassbyMsgToUI(String msg, int Msg, int arg1){
        // With no handler assigned, results are silently dropped.
        if (UIHandler == null)
            return;

        Message sendMsg = Message.obtain();
        sendMsg.what = Msg;
        sendMsg.arg1 = arg1;
        // The payload is always a String, placed in obj.
        sendMsg.obj = msg;
        UIHandler.sendMessageDelayed(sendMsg,0);
    }

    public Handler UIHandler;


    public static native void SetBaseStorageDir(String ESoundDir);
    public static native double[] CalculateVelocity(double[] Pseudoranges, double[] PseudorangeRates, int[] Svids);

    /**
     * Native handle, 0 until OpenNoStart assigns it; every private native method takes it as its
     * first argument.
     */
    public long Anylizer = 0;
    private  native void SensorLoop(long Anylizer);
    private  native long Create(int FS, int Chans, int CallbackBufferSize);
    private  native void Init(long Anylizer, String CompanyName);
    private  native void Destroy(long Anylizer);
    private  native double GetData(long Anylizer, int Chan, int Index);
    private  native int GetDataIndex(long Anylizer, int DataChan);
    private  native int GetFSAcc(long Anylizer);
    private  native void OpenStorageFile(long Anylizer, String FileName);
    private  native void StopRunning(long Anylizer);
    public  native void SetAssetManager(long Anylizer, AssetManager Am);
    private  native void PushWavData(long Anylizer, short[] WavData);
    private  native int CalcWavSensorMotion(long Anylizer, int GPSSpeed, float Latitude, float Longitude);
    public  native void PushGPSSpeed(long Anylizer, float GPSSpeed, double Latitude, double Longitude);

    public native void EngineSoundAddCfg(long Anylizer, String Fn, int Level, int Volume, boolean AutoPlay);
    public native void EngineSoundPlayWav(long Anylizer, String FileName);
    public native int EngineSoundRunning(long Anylizer, boolean EnableVD, boolean EnableESoundCalc);
    public native void EngineSoundOpenFile(long Anylizer, Context ctx, String FileName, boolean NewFile);
    public native void EngineSoundInitNewFile(long Anylizer);
    public native String GetVehicleDynamicResultKey(long Anylizer, String PrevKey, int mode);
    public native String GetVehicleDynamicResult(long Anylizer, String Key, int mode);

    public native float EngineSoundPushAccelY(long Anylizer, int GPSSpeed, float AccelY, int type);

    public native void PlayConstantSpeed(long Anylizer, boolean Play);

    @Override
    public void run() {
        setPriority(Thread.MAX_PRIORITY);
        DoSensorRecvLoop();
    }
    /**
     * Volatile so that the sensor thread, the engine-sound thread and the caller of StopRunnging
     * all see the stop flag.
     */
    volatile boolean IsStopped = false;
}

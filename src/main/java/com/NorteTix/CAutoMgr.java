/*
 * Runs one in-process measurement session around a single lazily created manager. Open takes a
 * partial wake lock, stamps the start time and date, prepares the CalcThread worker, optionally
 * opens a raw-data directory, then starts the worker, WAV output and the engine sound thread.
 * Close marks a stop request and runs DoClose on a new thread, which stops the worker, swaps in a
 * fresh one and releases the wake lock. Engine sound calls and data reads forward to the JNI
 * object held by the current worker.
 */
package com.NorteTix;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.ElvoBex.CPrisaTroThread;
import com.ElvoBex.CGPSDataSummery;
import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CAutoMgr
{

    /**
     * Static flag read by Open; it must be set before Open for raw data to be stored.
     */
    public static boolean StorageOrigData = false;
    public static String StorageOrigFileName = "";
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    public static String StartDate = "";
    static CAutoMgr sAutoMgr = null;

    private CAutoMgr()
    {
    }

    public static CAutoMgr Instance()
    {
        if (sAutoMgr == null)
        {
            sAutoMgr = new CAutoMgr();
        }
        return sAutoMgr;
    }
    public void SetEnableWav(boolean data)
    {
        EnableWav = data;
    }
    public void SetEngineType(int type)
    {
        EngineType = type;
    }
    public boolean IsWorking()
    {
        return IsRunning;
    }
    boolean EnableWav = true;
    public void Open(Context activity, Handler UIHdl, int CarType, boolean IsStartESound, boolean IsWriteWav)
    {
        // IsRunning is only set at the end of Open and cleared at the end of DoClose, so a second
        // Open in between cannot take a second wake lock or restart the worker.
        if(this.IsWorking()) return;

        // Close ignores calls while this flag is true, so it is cleared here to let the next Close
        // run.
        IsReqStopWorking = false;
        StartTime = System.currentTimeMillis();

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                MyWakelockTag);
        wakeLock.acquire();

        TheActivity = activity;
        

        CPrisaTroJni.SetBaseStorageDir(TheActivity.getFilesDir().getAbsolutePath());

        TimeStamp = CAutoApp.currentTimeMillis();
        final Date data = new Date((CAutoApp.currentTimeMillis()));

        // Formats to 14 digits, year down to seconds, with no separators.
        StartDate = sdf.format(data);
        CalcThread.PrepareWorking(activity, UIHdl, EngineType, CarType);

        if (StorageOrigData)
        {
            File CurStDir = CAutoApp.GetBaseStorageDir();

            File TDirFile = new File(CurStDir, "WavSensor");
            try
            {
                // mkdirs reports failure by returning false rather than throwing, so the path
                // below is used either way.
                TDirFile.mkdirs();
            }
            catch (Exception ex)
            {
                Log.v("UQChecDrv",ex.toString());
            }
            StorageOrigFileName = TDirFile.getAbsolutePath();
            CalcThread.OpenStorageFile(TDirFile.getAbsolutePath());

        }

        // The storage file is opened before this, so output from the first moment of work can be
        // written.
        CalcThread.start();
        //开启Wav的计算和输出
        if (EnableWav)
        {
            CalcThread.startWav();

        }
        //开启EngineSound的计算和输出
        // The engine sound thread starts if either sound output or WAV writing is requested.
        if (IsWriteWav||IsStartESound)
        {
            StartEngineSoundThread(IsStartESound, IsWriteWav);
        }
        IsRunning = true;

    }

    CPrisaTroThread CalcThread = new CPrisaTroThread();
    public boolean IsStartEngineSoundThread = false;

    public void StartEngineSoundThread(boolean EnableVD,boolean EnableWriteWav)
    {
        // The native engine sound thread is requested at most once per session; DoClose clears
        // this flag.
        if(IsStartEngineSoundThread)
            return;
        IsStartEngineSoundThread=true;
        CalcThread.PrisaTroJni.StartEngineSoundThread(EnableVD,EnableWriteWav);
    }
    public void OpenEngineSoundFile(Context ctx, String VDIni, boolean ReadDLL)
    {
        CalcThread.SetAssetManager(ctx.getAssets());
        CalcThread.PrisaTroJni.OpenEngineSoundFile(ctx, VDIni, ReadDLL);
    }
    public float EngineSoundPushAccelY(int GPSSpeed ,float AccelY,int Type)
    {
        return CalcThread.PrisaTroJni.EngineSoundPushAccelY(GPSSpeed, AccelY,Type);
    }
    public void EngineSoundAddCfg(String filename,int Level,int Volume,boolean AutoPlay)
    {
        // The JNI object's own Anylizer field is passed back to it as the handle for each engine
        // sound call.
        CalcThread.PrisaTroJni.EngineSoundAddCfg(CalcThread.PrisaTroJni.Anylizer, filename,Level,Volume,AutoPlay);
    }
    public void EngineSoundPlayWav(String filename)
    {
        CalcThread.PrisaTroJni.EngineSoundPlayWav(CalcThread.PrisaTroJni.Anylizer, filename);
    }
    public void EngineSoundInitNewFile()
    {
        CalcThread.PrisaTroJni.EngineSoundInitNewFile(CalcThread.PrisaTroJni.Anylizer);
    }
    public void PlayConstantSpeed(boolean EnableValue)
    {
        CalcThread.PrisaTroJni.PlayConstantSpeed(CalcThread.PrisaTroJni.Anylizer,EnableValue);
    }
    private boolean IsRunning = false;
    boolean IsReqStopWorking = false;
    public boolean IsReqStopWorking()
    {
        return IsReqStopWorking;
    }

    /**
     * The flag stays true after closing until the next Open, so repeated Close calls start only
     * one closing thread; closeHdl gets an empty message once DoClose returns.
     */
    public void Close(final Handler closeHdl)
    {
        if(IsReqStopWorking)
            return;
        IsReqStopWorking = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                DoClose();
                if (closeHdl != null)
                    closeHdl.sendMessage(Message.obtain());
            }
        };
        thread.start();

    }

    public void DoClose()
    {
        // When nothing is running this returns at once, yet Close still notifies closeHdl.
        if(!IsWorking())
            return;

        CalcThread.StopRunning();
        // The stopped worker is dropped, so the next Open prepares and starts a new object.
        CalcThread = new CPrisaTroThread();
        CAutoApp.TestDesc = "";
        CStorageManager.Instance().LoadStorageDir();
        IsStartEngineSoundThread = false;
        // Releases the lock acquired in Open.
        if (wakeLock != null)
            wakeLock.release();
        IsRunning = false;
    }
    public double GetData(int Chan, int Index)
    {
        // 0 is returned when idle or when the worker or its JNI object is missing, so callers
        // cannot tell it apart from a real 0 reading.
        if (!IsWorking())
            return 0;
        if (CalcThread == null)
            return 0;

        if (CalcThread.PrisaTroJni == null)
            return 0;
        return CalcThread.PrisaTroJni.GetData(Chan, Index);

    }
    public int GetDataIndex(int Chan)
    {

        if (!IsWorking())
            return 0;
        if (CalcThread == null)
            return 0;
        if (CalcThread.PrisaTroJni == null)
            return 0;
        return CalcThread.PrisaTroJni.GetDataIndex(Chan);
    }
    static String MyWakelockTag = "MyWakelockTag";

    PowerManager.WakeLock wakeLock;

    Context TheActivity = null;
    public CGPSDataSummery GPSDataSummery = new CGPSDataSummery();

    public long TimeStamp = 0;
    int EngineType = 0;
    long StartTime = 0;
    public static int GetFSAcc()
    {
        return CPrisaTroJni.FSAcc;
    }
    public CGPSDataSummery GetGPSDataSummery()
    {
        // Returns the worker's GPSReader, not the GPSDataSummery field, which CAutoMgrServiceCmd
        // overwrites with summaries received from the service.
        return CalcThread.GPSReader;

    }

}

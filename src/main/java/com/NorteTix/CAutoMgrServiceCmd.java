/*
 * Drives a session in the UQService background service from the client side through Messengers.
 * CreateNew stores the object that Instance returns. Open takes a wake lock, packs the options
 * into a Bundle, starts and binds the service, and once it is connected sends the start command.
 * Every command goes through PassbyMsg2Svc, which makes repo the reply target. Replies reach a
 * main-looper handler: RecvMessageFromSvc stamps the heartbeat time used by IsAlive, copies GPS
 * summaries into this object and CAutoMgr, and forwards a copy to UIHandler and to each listed
 * handler.
 */
package com.NorteTix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.ElvoBex.CGPSDataSummery;
import com.NorteTix.UQService.UQService;
import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.CStorageManager;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;

public class CAutoMgrServiceCmd
{
	
	static String MyWakelockTag = "MyWakelockTag";

	private PowerManager.WakeLock wakeLock;
	Messenger repo;
	Context mContext;
	public static CAutoMgrServiceCmd self;
	
	public CAutoMgrServiceCmd(Context c)
	{
		mContext = c;
		// Replies are handled on the main thread; ones without a Bundle in obj are dropped and do
		// not refresh the heartbeat time.
		Handler rh = new Handler(Looper.getMainLooper())
		{
			public void handleMessage(Message msg)
			{
				Bundle bd = (Bundle) msg.obj;
				if (bd == null)
					return;
				
				RecvMessageFromSvc(msg);
			}
		};
		repo = new Messenger(rh);
	}
	
	public static CAutoMgrServiceCmd Instance()
	{
		// Null until CreateNew has been called.
		return self ;
	}
	
	Handler UIHandler= null;
	/**
	 * Extra receivers of service replies; they get copies only while UIHandler is non-null.
	 */
	LinkedList<Handler> UIHandlerList =  new LinkedList<Handler>();
	public void AddUIHandler(Handler hdl)
	{
		
		UIHandlerList.add(hdl);

		
	}
	/**
	 * LinkedList.remove drops only the first match, so a handler added twice must be removed
	 * twice.
	 */
	public void RemoveUIHandler(Handler hdl)
	{
		
		UIHandlerList.remove(hdl);

		
	}
	

	public static CAutoMgrServiceCmd CreateNew(Context c)
	{
		self = new CAutoMgrServiceCmd(c);
		return self;
	}
	public static void StopService(Context c)
	{
		Intent localIntent = new Intent(c, UQService.class);
		c.stopService(localIntent);	
	}
	/**
	 * IsStartWorking is cleared and the wake lock released even when unbound; success runs only if
	 * a connection existed.
	 */
	public void Close(Runnable success)
	{
		IsStartWorking = false;
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		if(serviceConnection==null)
			return;


		// close command
		PassbyMsg2Svc(CPrisaTroJni.Msg_StopWorking, 0, 0, null);
		// The stop command is sent before unbinding because PassbyMsg2Svc needs mServiceMessager,
		// which is cleared below.
		CCalcResultCollector.Instance().Close();
		
		CStorageManager.Instance().LoadStorageDir();
		{
			mContext.unbindService(serviceConnection);
			serviceConnection = null;
			mServiceMessager = null;
		}


		if(success!=null)
			success.run();

		LastWorkTime = 0;
	}
	
	
	private boolean IsWorking()
	{
		
		// serviceConnection is set as soon as binding is requested, so this is true before the
		// connection completes.
		return serviceConnection!=null;
	}

	ServiceConnection serviceConnection = null;
	Messenger mServiceMessager = null;

	public void StartEsoundService(final Runnable onSvcStarted)
	{
		// Already connected: the callback runs at once and no new binding is made.
		if (mServiceMessager != null)
		{
			onSvcStarted.run();
			return;
		}

		serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mServiceMessager = new Messenger(service);

				if(onSvcStarted!=null)
					onSvcStarted.run();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{

			}
		};





		Intent localIntent = new Intent(mContext, UQService.class);


		// On Android O and later the service is also started in the foreground before binding;
		// older versions only bind with BIND_AUTO_CREATE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{

			mContext.startForegroundService(localIntent);
		}

		mContext.bindService(localIntent, serviceConnection, Context.BIND_AUTO_CREATE);


	}
	
	/**
	 * Music travels as a JSON string under "Music", with the track index in arg1 and the volume in
	 * arg2.
	 */
	public void ServiceSendStartCmd(JSONObject Music,int MusicIndex,int Volume)
	{
		Bundle b1 = new Bundle();
        b1.putString("Music",  Music.toJSONString());
		// start play command
		PassbyMsg2Svc(CPrisaTroJni.Msg_StartWorking,MusicIndex,Volume,b1);
	}
	
	public boolean IsESound=false;
	public long LastWorkTime=0;
	 public CGPSDataSummery GPSDataSummery = new CGPSDataSummery();
	 public boolean IsStartWorking = false;

	 public void SendHeartBeat()
	 {
		if(!IsStartWorking)
			return;
		 // heart beat command
		 PassbyMsg2Svc(CPrisaTroJni.Msg_HeartBeat,0,0,null);
	 }
	 /**
	  * Asking has a side effect: each true answer also sends a heartbeat to the service.
	  */
	 public boolean IsStartWorking()
	 {
		 if(!IsStartWorking)
		 	return false;
		 SendHeartBeat();
		 return IsStartWorking;
	 }
	private long LastHeartBeatTime = 0;
	public boolean IsAlive()
	 {
		 if(!IsStartWorking)
		 	return false;
		// Alive means any reply within the last 5000 ms: a last reply at t reads true at t+4999
		// and false at t+5000.
		return System.currentTimeMillis()-LastHeartBeatTime<5000;
	 }
	public void ServiceSendPlayWav(String wavname)
	 {
		 Bundle b1 = new Bundle();
		 b1.putString("WavName",  wavname);
		 // play wav command
		 PassbyMsg2Svc(CPrisaTroJni.Msg_PlayWav,0,0,b1);
	 }
	/**
	 * The seek time is carried in arg1.
	 */
	public void ServiceSendSeekCmd(int time)
	{
		// seek command
		PassbyMsg2Svc(CPrisaTroJni.Msg_PlayingProgress,time,0,null);	
	}

	/**
	 * Same stop and unbind as Close, but without closing the collector, reloading storage or a
	 * callback.
	 */
	public void StopESoundService()
	{
		IsStartWorking = false;
		Log.e("IxneRel","停止友趣声浪service");
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		if(serviceConnection==null) return;

		// close command
		PassbyMsg2Svc(CPrisaTroJni.Msg_StopWorking, 0, 0, null);
			
		mContext.unbindService(serviceConnection);
		serviceConnection = null;
		mServiceMessager = null;
		LastWorkTime = 0;


	}
	public void Open(Context activity, Handler UIHdl, boolean EnableWav, boolean StorageOrig,boolean EnableVD,boolean EnableESound,final Runnable PostRunning)
	{
		// Set before the bound check, so calling Open again while bound still marks working but
		// takes no new wake lock.
		IsStartWorking = true;
		if(this.IsWorking()) return;
		UIHandler = UIHdl;
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				MyWakelockTag);
		wakeLock.acquire();

		final Bundle b = new Bundle();
		b.putBoolean("EnableVD", EnableVD);
		b.putBoolean("EnableESound", EnableESound);

		// The engine type sent to the service is always 0.
		b.putInt("EngineType", 0);
		b.putBoolean("EnableWav", EnableWav);
		b.putBoolean("StorageOrigData",StorageOrig);
		Instance().StartEsoundService(new Runnable()
		{
			@Override
			public void run()
			{
				// start working command
				PassbyMsg2Svc(CPrisaTroJni.Msg_StartWorkingCommon, 0,0,b);
				if(PostRunning!=null)
					PostRunning.run();
			}
		});	
	}
	public void PassbyMsg2Svc(int cmd,int arg1,int arg2,Bundle bd)
	{
		
		// An empty Bundle replaces null, so the service always finds a Bundle in obj.
		if(bd==null)
			bd = new Bundle();
		Message msg = Message.obtain();
		msg.what = cmd;
		msg.obj = bd;
		msg.arg1=arg1;
		msg.arg2=arg2;
		msg.replyTo = repo;
		PassbyMsg2Svc(msg);	
	}
	void PassbyMsg2Svc(Message msg)
	{
		// Commands sent before onServiceConnected or after a RemoteException are silently dropped.
		if(mServiceMessager==null)
			return;
		try
        {
        	msg.replyTo = repo;
        	mServiceMessager.send(msg);
        }
        catch (RemoteException e)
        {
        	// serviceConnection stays set, so IsWorking remains true while later commands are
        	// dropped.
        	mServiceMessager = null;
        	e.printStackTrace();
        }
	}
	void RecvMessageFromSvc(Message msg)
	{
		// Any reply, not only a heartbeat, counts as a sign of life for IsAlive.
		LastHeartBeatTime = System.currentTimeMillis();
		if(msg.what== CPrisaTroJni.Msg_GPSSummery)
		{
			Bundle bd = (Bundle) msg.obj;
			String strValue =bd.getString("Msg");
			CGPSDataSummery tempGPSDataSummery = JSONObject.parseObject(strValue,CGPSDataSummery.class);
			// An unparsable payload leaves the previous summary in place.
			if(tempGPSDataSummery!=null)
			{
				GPSDataSummery =  tempGPSDataSummery;
				CAutoMgr.Instance().GPSDataSummery= tempGPSDataSummery;
			}
		}
		
		// With no UIHandler, the handlers in UIHandlerList receive nothing either.
		if (UIHandler == null)
			return;

		Message message = Message.obtain();
		// A Message can be queued only once, so each target gets its own copy.
		message.copyFrom(msg);
		UIHandler.sendMessage(message);	
		
		for(Handler hdl:UIHandlerList)
		{
			message = Message.obtain();
			message.copyFrom(msg);
			hdl.sendMessage(message);	

		}
	}

	
}

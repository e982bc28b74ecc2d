/*
 * Runs the calculation loop that joins the GPS reader, the wave listener thread and the native
 * calculator. PrepareWorking must run before start() or startWav: it builds the reader and wave
 * thread and opens GPS with a callback that pushes each fix into the calculator and posts a GPS
 * summary. It then opens the calculator. run() repeatedly calls DoCalc with the latest GPS speed
 * and position, packs the results with the GPS data and 3-D coordinates, and posts them to the UI
 * Handler as JSON. StopRunning stops everything, joins, then releases it.
 */
package com.ElvoBex;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.PrisaTro.CPrisaTroJni;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;
import com.alibaba.fastjson.JSONObject;

public class CPrisaTroThread extends Thread {
	
	/**
	 * When null, PassbyMsgToUI silently drops every message.
	 */
	Handler UIHandler;
	
	// Listen thread
	CListenThreadWav ListenThreadWav;
	
	// GPS
	public CGPSReader GPSReader=null;
	
	public CPrisaTroJni PrisaTroJni= new CPrisaTroJni();
	boolean EnableWav=false;	

	// 3-D地图
	CSanjiAnylizer SanjiAnylizer = new CSanjiAnylizer();
	
	// 计算线程构造 //
	public CPrisaTroThread()
	{
		super("CPrisaTroCalcThread");
	}

	//===================================================================//
	public void PrepareWorking(Context MyActivity,Handler UICallbackHandle,int nPrisaTroType,int DataSource) {

		UIHandler = UICallbackHandle;
		GPSReader=new CGPSReader();
		ListenThreadWav= new CListenThreadWav(PrisaTroJni);
		GPSReader.ResetSummery();
		GPSReader.Open(MyActivity,new Runnable() {  
		    public void run() {  
		        if(GPSReader==null)
					return;
		    	// Asks again for updates on the same listener with every fix.
		    	GPSReader.ReqUpdate();
		    	int nGPSSpeed=GPSReader.GetGPSSpeed();
		    	// Speeds above 300 are not passed on, but -1 from a disabled provider still is.
		    	if(nGPSSpeed>300)
		    		return;
				PrisaTroJni.GPSSpeed=nGPSSpeed;
				PrisaTroJni.PushGPSSpeed(PrisaTroJni.Anylizer,GPSReader.GetfGPSSpeed(),GPSReader.latitude, GPSReader.longitude);
				PassbyMsgToUI(JSONObject.toJSONString(GPSReader),CPrisaTroJni.Msg_GPSSummery,0);

		    }  
		}); 
		PrisaTroJni.UIHandler=UICallbackHandle;
		// ListenThreadWav must already exist here, since its FS value is passed to Open.
		PrisaTroJni.Open(nPrisaTroType,ListenThreadWav.FS,DataSource);
	}

	//===================================================================//
	public void startWav()
	{
		EnableWav=true;
		// Needs PrepareWorking first, which creates ListenThreadWav. A Thread can be started only
		// once, so a second call throws IllegalThreadStateException.
		ListenThreadWav.start();
	}

	//============ 离线模拟：加载存储文件数据 ===========//
	public void OpenStorageFile(String lpszPathName) {
		PrisaTroJni.OpenStorageFile(lpszPathName);
	}

	//============ 设置资源管理器 ===========//
	public void SetAssetManager(AssetManager assetManager) {
		PrisaTroJni.SetAssetManager(assetManager);
	}
	//===================================================================//
	public void StopRunning() {

		PrisaTroJni.StopRunnging();
		// The wave thread is stopped only if startWav started it.
		if(EnableWav){
			ListenThreadWav.StopRunning();
		}
		try {
			// join waits for run() to leave its loop, which happens only when DoCalc returns
			// nonzero. run() reads GPSReader and PrisaTroJni on every pass, so they are closed
			// and cleared only after the join.
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		GPSReader.Close();
		PrisaTroJni.Destroy();
		PrisaTroJni=null;
		ListenThreadWav=null;
		GPSReader=null;
	}


    public void run() {
        // 计算次数
        int dwTick = 0;
        while (true) {
            int nGPSspeed = GPSReader.GetGPSSpeed();
            int DoCalcRetCode = PrisaTroJni.DoCalc(nGPSspeed,(float)GPSReader.latitude, (float)GPSReader.longitude);
            if(DoCalcRetCode != 0) {
				break;
            }
            // 基本功能，数据更新结果回调
			CCalcResults CalcResults = new CCalcResults();
            // Counts passes from 1 and is passed to CalcXY as the step index.
            dwTick ++;
			CalcResults.ResultSensor = (CCalcResultSensor)PrisaTroJni.CalcResultSensor.clone();
			CalcResults.ResultWav = (CCalcResultWav)PrisaTroJni.CalcResultWav.clone();
			CalcResults.ResultMotion = (CCalcResultMotion)PrisaTroJni.CalcResultMotion.clone();
			// 一点点补充//
			CalcResults.GPSSpeed=nGPSspeed;
			CalcResults.latitude=GPSReader.latitude;
			CalcResults.longitude=GPSReader.longitude;
			// 3-D地图
			SanjiAnylizer.CalcXY(dwTick,CalcResults.ResultMotion,nGPSspeed);
            // 发送消息
			PassbyMsgToUI(JSONObject.toJSONString(CalcResults),CPrisaTroJni.Msg_CalcResults,1);
            // Msg_CalcResults carries calc results and Msg_GPSSummery carries reader state. The GPS
            // callback also posts Msg_GPSSummery.
            PassbyMsgToUI(JSONObject.toJSONString(GPSReader),CPrisaTroJni.Msg_GPSSummery,1);
        }
    }
	
	//===================================================================//
	public void PassbyMsgToUI(String MsgData,int MsgType,int arg1) {		

        if(UIHandler == null) {
            return;
        }
		Message msg = Message.obtain();
        msg.what=MsgType;
        msg.arg1=arg1;
        msg.obj = MsgData;
        // A delay of 0 queues the message behind the ones already waiting on the handler's thread.
        UIHandler.sendMessageDelayed(msg, 0);
	}

};

/*
 * Turns vehicle-dynamics result messages into voice prompts and uploads each result to a server.
 * PassbyMsg parses the JSON carried in the message, HdlVDResult commits it unless NoCommitSvr is
 * set, and DispVDResult then picks a clip by the Type field and sends it down one of several play
 * paths. Those paths share LastPlayTime: Play also requires GPS speed above 5, PlayNoSpeedCheck
 * waits 2000 ms after the last play, PlayForce spaces forced plays 900 ms apart by re-posting
 * itself, and PlayForceDelay queues clips that are drained one at a time. Each path ends in
 * PlayNoCheck, which skips names in DisableNotifyVDList and sets LastPlayTime only when the player
 * reports success. Handlers are built with new Handler(), so the instance and its callers need a
 * thread with a Looper.
 */
package com.IxneRel.VDCommon;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.IxneRel.BuildConfig;
import com.NorteTix.CAutoMgrServiceCmd;
import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.VehicleDynamicResult.CStartWorking;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;
import java.util.TreeSet;

public class CVehicleDynamicEvent {
	/**
	 * Time of the last play the player reported as successful. It gates PlayNoSpeedCheck and
	 * PlayForceDelayList, and PlayForce copies it into ForcePlayLastTime.
	 */
	private long LastPlayTime = 0;
	/**
	 * Shared by the default branch of StraightKeeping and by SteeringPullDrag, so a prompt from
	 * either one restarts the other's 3000 ms window.
	 */
	private long LastSteeringPullDragTime = 0;
	private long YawOscillationLSTime = 0;
	
	/**
	 * Limits YawMultiShock prompts to one per 1000 ms.
	 */
	private long LastYawMultiShockTime = 0;

	public interface OnNewEventListener{	
		public void NewEvent(JSONObject event);
	}

	/**
	 * One counter per phone-place source. Index 0 counts RollMultiShock events and index 1 counts
	 * SharpRaised events that have IsDianBo set.
	 */
	int[] NotifyPhonePlaceNum = new int[]{0, 0};
    /**
     * Read once when the instance is built. While it is true, ChangeLanes prompts are suppressed.
     */
    boolean IsGarage = CFuncCommon.IsGarage();
  
    public void SetOnNewEventListener(OnNewEventListener listener, boolean Is4NewCarDetection) {
    	this.Is4NewCarDetection = Is4NewCarDetection;
        this.eventlistener = listener;
    }

    private static CVehicleDynamicEvent Instance = null;

    /**
     * Creates the instance lazily on first call. Field initialisers create a Handler, so the first
     * call must come from a Looper thread.
     */
    public static CVehicleDynamicEvent Instance() {
        if (Instance == null) {
        	Instance = new CVehicleDynamicEvent();
        }
        return Instance;
    }

    public void InitSoundPool(){
    	CVDPlayerSoundPool.Instance().Initialize();
    }
    
    long LastCommitTime = 0;
    int frequentlyCommitNum = 0;
    
    /**
     * Plays namelist[pos] through PlayForce, then schedules the next index 1500 ms later, stopping
     * once pos reaches the length. Every element is cast to String.
     */
    void TestPlay(final Object[] namelist, final int pos) {
    	if (pos>=namelist.length){
    		return;
    	}
		PlayForce((String) namelist[pos]);
    	
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				TestPlay(namelist, pos+1);
			}
		}, 1500);
    }
    
    /**
     * Only what == CPrisaTroJni.Msg_VehicleDynamicResult is handled. obj must be a Bundle whose
     * "Msg" entry holds a JSON string.
     */
    public void PassbyMsg(Message msg){
    	if (msg.what == CPrisaTroJni.Msg_VehicleDynamicResult){
    		JSONObject jsonObject = JSONObject.parseObject(((Bundle)msg.obj).getString("Msg"));
    		HdlVDResult(jsonObject);
    	}
    }
    
    /**
     * An empty object returns before both the commit and the prompt. Otherwise the upload is
     * started before any prompt is chosen.
     */
    void HdlVDResult(JSONObject jsonObject){
		if (jsonObject.isEmpty())
			return ;
		String Type = Util.getString(jsonObject, "Type");
		Log.v("IxneRel",String.format("Recv VehicleDynamic Type[%s]", Type));
		if (!Util.getBoolean(jsonObject, "NoCommitSvr"))
			CommitTestData(jsonObject);
		DispVDResult(jsonObject);		
    }
	
    OnNewEventListener eventlistener;
	
	//控制一些语音不播放
	public TreeSet<String> DisableNotifyVDList = new TreeSet<String>();
	
    void Play(String playname){
    	Log.e("IxneRel",String.format("CVehicleDynamicEvent Play[%s]", playname));
    	// GPSSpeed holds the value from the message being dispatched, because DispVDResult sets it
    	// before routing. A speed of 5 or less drops the clip.
    	if (GPSSpeed<=5)
    		return;
    	PlayNoSpeedCheck(playname);
    }
    
    void PlayNoSpeedCheck(String playname){
    	Log.e("IxneRel",String.format("CVehicleDynamicEvent PlayNoSpeedCheck[%s]", playname));
    	// For example, a call 1500 ms after the last successful play is dropped, not deferred.
    	if (System.currentTimeMillis() - LastPlayTime<2000)
    		return ;
    	PlayNoCheck(playname);
    }
    
    void PlayNoSpeedCheck(String playname, int interval){
    	if (System.currentTimeMillis() - LastPlayTime<interval)  
    		return ;
    	PlayNoCheck(playname);
    }
    
    /**
     * Only every 30th call for a given pos plays the phone-place media, 500 ms later, and resets
     * that counter. Calls 1 to 29 just count.
     */
    void NotifyPhonePlace(final int pos){
    	NotifyPhonePlaceNum[pos]++;
    	if (NotifyPhonePlaceNum[pos] < 30)
    		return ;
    	NotifyPhonePlaceNum[pos] = 0;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				CFuncCommon.SimPlayMedia("phoneplace");
			}
		}, 500);   	
    }
    
    /**
     * FIFO of clip names waiting for PlayForceDelayList, which drains it one name per pass.
     */
    LinkedList<String> ForceDelayList = new LinkedList<String>();
    Handler HdlForceDelay = new Handler();
    /**
     * Plays the head of the queue only when more than 1100 ms have passed since the last
     * successful play. While names remain, it re-posts itself every 1200 ms. The name is removed
     * before PlayForce runs, so a disabled or failed clip is still dropped from the queue. Each
     * PlayForceDelay call starts its own polling chain.
     */
    void PlayForceDelayList(){
		if (System.currentTimeMillis() - LastPlayTime > 1100 && ForceDelayList.size()>0){
			PlayForce(ForceDelayList.removeFirst());
		}
		if(ForceDelayList.isEmpty())
			return ;
		
		HdlForceDelay.postDelayed(new Runnable() {
			@Override
			public void run() {
				PlayForceDelayList();
			}
		}, 1200);   	
    }
    
    void PlayForceDelay(String playname){
    	ForceDelayList.add(playname);
    	PlayForceDelayList();
    }
    
    long ForcePlayLastTime = 0;
    void PlayForce(final String Name){
    	final long checktime = System.currentTimeMillis();
    	// When the last forced play was under 900 ms ago, the call is retried after the remainder.
    	// For example, 300 ms since the last play gives a retry in 600 ms. Each deferred call
    	// plays separately.
    	if (checktime - ForcePlayLastTime<900){
    		new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				PlayForce(Name);
    			}
    		}, 900 - (checktime - ForcePlayLastTime));
    		return ;
    	} 
		PlayNoCheck(Name);
    	// Read after PlayNoCheck, so the mark is this play's time when it played.
    	ForcePlayLastTime = LastPlayTime;
    }
    
    /**
     * Skipping a disabled name or a failed play leaves LastPlayTime unchanged, so the timing gates
     * ignore clips that did not sound.
     */
    void PlayNoCheck(String playname){
    	if (DisableNotifyVDList.contains(playname))
    		return ;        			
    	if (CVDPlayerConfig.Instance().Play(playname))
    		LastPlayTime = System.currentTimeMillis();      		
    }
    
    /**
     * Goes straight to the media player, so it bypasses every timing gate and never touches
     * LastPlayTime.
     */
    void SimPlayMedia(String playname){
    	if (DisableNotifyVDList.contains(playname))
    		return ; 
    	CFuncCommon.SimPlayMedia(playname);
    }
   
    int GPSSpeed = 0;
    String StrLv(double Value, double min, double interval){
		// The level is int((Value - min) / interval) + 1, clamped to 1..10. For example, Value 2.7,
		// min 2 and interval 0.3 give 0.7 / 0.3 = 2.33, which becomes 2, so level 3. Values below
		// min give level 1.
		int lv = MathFunc.clamp((((int)((Value-min)/interval))+1), 1, 10);
		// Level 10 returns a fixed character string in place of the digits.
		if (lv == 10)
			return "十";
		return String.valueOf(lv);
    }
    
    /**
     * Returns true for every HiAccBrakeLv10 message, even when no clip plays, so DispVDResult
     * stops there. The clip name is a prefix plus StrLv. Braking and acceleration use abs(AccelY),
     * with min 2 and step 0.3 or min 1.5 and step 0.2. Turns use abs(LatAcc) and play only above
     * speed 20.
     */
    boolean DispVDResultLv10(JSONObject jsonObject, String type){
		if (!type.contentEquals("HiAccBrakeLv10"))
			return false;
		String Reason = Util.getString(jsonObject, "Reason");
		double Y = Math.abs(Util.getDouble(jsonObject, "AccelY"));
		if (Reason.contentEquals("急刹车"))
			PlayForce("急刹"+StrLv(Y, 2, 0.3));
		else if (Reason.contentEquals("急加速"))
			PlayForce("急加速"+StrLv(Y, 1.5, 0.2));
		else if (Reason.contentEquals("急弯")){
			if (GPSSpeed > 20){
				PlayForce("急弯"+StrLv(Math.abs(Util.getDouble(jsonObject, "LatAcc")), 1.5, 0.2));
			}
		}
		return true;
    }

    long LastMultiPeakZMMTime = 0;
    long LastRollInYaw = 0;
    long LastLossSelfAligningTorqueTime = 0;

    /**
     * Types are checked in a fixed order and the first match returns. An unknown type plays
     * nothing. GPSSpeed is updated first, even for HiAccBrakeLv10.
     */
    void DispVDResult(JSONObject jsonObject){
		long timecur = System.currentTimeMillis();
		GPSSpeed = Util.getInt(jsonObject, "GPSSpeed");
		String type = Util.getString(jsonObject, "Type");

		if (DispVDResultLv10(jsonObject, type)){
			return ;
		}
		
		if (type.contentEquals("BrakeInfo")){
			double RollMM = Util.getDouble(jsonObject, "RollMM");
			double YawMM = Util.getDouble(jsonObject, "YawMM");

			boolean IsAbDamper = Util.getBoolean(jsonObject, "IsAbDamper");
			// The order of the branches sets priority. A YawMM above 3.0 wins over damper, roll,
			// and slip, and "normal" plays only when none of them applies.
			boolean IsAbShake = YawMM > 3.0;
			boolean IsSlip = Util.getBoolean(jsonObject, "IsSlip");

			if (IsAbShake){
				PlayForce("刹车横摆"); 
			} else if (IsAbDamper) {
				PlayForce("减震器衰减");
			} else if (RollMM > 5.0){
				PlayForce("刹车侧倾");
			} else if (IsSlip) {
				PlayForce("刹不住");
			} else {
				PlayForce("刹车正常");
			}
			return ;
		}
		
		if (type.contentEquals("AccelerationPerformance")){
			if (Util.getInt(jsonObject, "GapNum")>0){
				PlayForce("变速箱顿挫");
			}
			return ;
		}
		
		if (type.contentEquals("PullDrag")){
			String PullDragName = Util.getString(jsonObject, "PullDragName");
			if (PullDragName.contentEquals("刹车") || PullDragName.contentEquals("刹停")){
				PlayNoSpeedCheck("人家撞头啦");
			} else {
				PlayNoSpeedCheck("拽动");
			}
			return ;
		}
		
		if (type.contentEquals("HiAccBrake")){
			String Reason = Util.getString(jsonObject, "Reason");
			
			if (Reason.contentEquals("急刹车")){
				Play("鄙视你");
			} else if (Reason.contentEquals("急加速")){
				PlayNoSpeedCheck("你在开飞机");
			} else if (Reason.contentEquals("急弯")){
				Play("人家晕车了");
			}
			return ;
		}
		
		if (type.contentEquals("FDWarning")){
			if (Util.getBoolean(jsonObject, "IsBrake")){
				PlayForce("刹车共振");
			}else {
				PlayForceDelay("轮胎动平衡"); 
			}
			return ;
		}
		
		if (type.contentEquals("MultiPeak")){
			String SubType = Util.getString(jsonObject, "SubTypeE");
			if (SubType.contentEquals("ZMM") || SubType.contentEquals("Pitch")){
				// At 80 or above the clip is tried on every event. From 40 up to 80 it plays at
				// most once per 60000 ms. Both branches update the same timestamp, so an event at
				// 85 followed 30 s later by one at 50 stays silent.
				if (GPSSpeed>=80){
					LastMultiPeakZMMTime = timecur;
					Play("路有点漂");
				} else if (GPSSpeed>=40 && timecur - LastMultiPeakZMMTime>60000){
					LastMultiPeakZMMTime = timecur;
					Play("路有点漂");
				}
			} else if (SubType.contentEquals("Roll")){
				Play("路面晃动");
			}
			return ;
		}
		
		if (type.contentEquals("RollShake")){
			double RollMM = Math.abs(Util.getDouble(jsonObject, "RollMM"));
			// Uses the magnitude, so a RollMM of -25 passes while 15 returns with no prompt.
			if (RollMM<20)
				return;
			boolean OnlyRoll = Util.getBoolean(jsonObject, "OnlyRoll");
			if (OnlyRoll){
				PlayNoSpeedCheck("悬架侧倾");
			} else {
				Play("路面晃动");
			}
			return ;
		}

		if (type.contentEquals("FlyInfo")) {
			boolean IsAbSteering = Util.getBoolean(jsonObject, "AbSteering");
			boolean IsAbAccelX = Util.getBoolean(jsonObject, "AbAccelX");
			boolean IsAbRoll = Util.getBoolean(jsonObject, "AbRoll");
			int BounceNum = Util.getInt(jsonObject, "BounceNum");

			// Steering, lateral slip, roll, and a bounce count of 3 or more are checked in that
			// priority order. Only the fallback uses Play's speed gate.
			if (IsAbSteering) {
				PlayForce("飞坡横摆");
			} else if (IsAbAccelX) {
				PlayForce("飞坡侧滑");
			} else if (IsAbRoll) {
				PlayForce("飞坡侧倾");
			} else if (BounceNum >= 3) {
				PlayForce("飞坡弹跳");
			} else {
				Play("正常飞坡");
			}
			return ;
		}
		
		if (type.contentEquals("GongZhen")) {
			// These types go through the queue, so a clip arriving during another prompt waits for
			// it instead of being lost.
			PlayForceDelay("行驶共振");
			return ;
		}
		
		if (type.contentEquals("TorqueLag")) {
			PlayForceDelay("拖档");
			return ;
		}
				
		if (type.contentEquals("SpeedBump")) {
			boolean IsAbSteering = Util.getBoolean(jsonObject, "AbSteering");
			boolean IsAbAccelX = Util.getBoolean(jsonObject, "AbAccelX");
			boolean IsAbRoll = Util.getBoolean(jsonObject, "AbRoll");
			boolean IsAbMultiAccelY = Util.getBoolean(jsonObject, "AbMultiAccelY");
			if (IsAbSteering) {
				PlayForceDelay("减速带横摆");
			} else if (IsAbAccelX) {
				PlayForceDelay("减速带侧滑");
			} else if (IsAbRoll) {
				PlayForceDelay("减速带侧倾");
			} else if (IsAbMultiAccelY) {
				PlayForceDelay("减速带顿挫");
			} else {
				PlayForceDelay("减速带正常");
			}
			return ;
		}
				
		if (type.contentEquals("PerfectDriving")) {
			SimPlayMedia("达成完美驾驶");
			return ;
		}
		
		if (type.contentEquals("ChangeLanes")) {
			if (Util.getBoolean(jsonObject, "Notify")){
				if (!IsGarage)
					Play("慢打方向");
			}
			return ;
		}
		
		if (type.contentEquals("AccelYOscillationFreq")) {
			if (Util.getBoolean(jsonObject, "Notify")){
				PlayForce("耸动");
			}
			return ;
		}
		
		if (type.contentEquals("AccelYShockTransmission")) {
			PlayForce("变速箱耸动");
			return ;
		}
				
		if (type.contentEquals("LossGrip")) {
			if (Util.getBoolean(jsonObject, "Notify"))
				PlayForceDelay("车有点漂");
			return ;
		}

        if (type.contentEquals("LossSelfAligningTorque")) {
            if (Util.getBoolean(jsonObject, "Notify")) {
            }
            return ;
        }
				
		if (type.contentEquals("RollInYaw")) {
			// Plays at most once per 10000 ms. The time is stored only when a clip is queued.
			if (timecur - LastRollInYaw > 10000){
				LastRollInYaw = timecur;
				PlayForceDelay("弯道侧倾慢点");
			}
			return ;
		}

		if (type.contentEquals("AccelZMultiShock") || 
				type.contentEquals("AccelXMultiShock") ||
				type.contentEquals("AccelYMultiShock")){
			PlayForce("底盘共振");
			return ;			
		}
				
		if (type.contentEquals("RollMultiShock")) {
			PlayForce("底盘松散");
			// Besides the prompt, each event counts toward the phone-place reminder at index 0.
			NotifyPhonePlace(0);
			return ;
		}
		
		if (type.contentEquals("StraightenTips")) {
			// Off by default until EnableStraightenTips(true) is called.
			if (IsEnableStraightenTips)
				PlayForce("刚回正");
			return ;
		}
		
		if (type.contentEquals("SharpRaised")) {
			if (Util.getBoolean(jsonObject, "IsDianBo"))
				NotifyPhonePlace(1);
			return ;
		}
				
		if (type.contentEquals("FDWheelHop")) {
			Play("轮胎弹跳慢点");
			return ;
		}
		
		if (type.contentEquals("FDYawWarning")) {
			if (Util.getBoolean(jsonObject, "Notify")){
				if (GPSSpeed>=80)
					PlayForce("高速钟摆");
				else
					PlayForce("轻微钟摆");
			}
			return ;
		}
		
		if (type.contentEquals("AccelZVibration4")) {
			Play("轮胎弹跳慢点");
			return ;
		}
				
		if (type.contentEquals("AccelZVibration4Loss")) {
			SimPlayMedia("路面附着力降低");
			return ;
		}
				
		if (type.contentEquals("CSteeringBalanced")) {
			SimPlayMedia("方向沉稳点赞");
			return ;
		}
				
		if (type.contentEquals("FDYawWarningOther")){
			return ;
		}
		
		if (type.contentEquals("StraightKeeping")){
			double AccelY = Util.getDouble(jsonObject, "AccelY");
			// Lateral values above 1 or below -1.5 play at once. Values in between share the 3000
			// ms steering window.
			if (AccelY > 1)
				PlayForce("加速横摆");
			else if (AccelY < -1.5)
				PlayForce("刹车横摆");
			else {
				if (timecur - LastSteeringPullDragTime < 3000)
					return ;
				LastSteeringPullDragTime = timecur;
				PlayForce("方向稳点");
			}
			return ;
		}
		
		if (type.contentEquals("SnakeWarning")){
			PlayForce("稳点");
			return ;
		}

		if (type.contentEquals("SteeringPullDrag")){
			if (timecur - LastSteeringPullDragTime<3000)
				return ;
			LastSteeringPullDragTime = timecur;
			PlayForce("慢打方向");
			return ;
		}
		
		if (type.contentEquals("YawMultiShock")){
			if (timecur - LastYawMultiShockTime<1000)
				return ;
			LastYawMultiShockTime = timecur;
			PlayForce("方向颤动");
			return ;
		}
		
		if (type.contentEquals("SteeringNibble")){
			if (GPSSpeed>20)
				PlayForce("方向耸动");
			return ;
		}
		
		if (type.contentEquals("YawAccelX")){
			if (Util.getBoolean(jsonObject, "Notify"))
				PlayForce("完美弯道");
			return ;
		}
		
		if (type.contentEquals("YawOscillationLS")){
			if (timecur - YawOscillationLSTime<60000)
				return ;
			YawOscillationLSTime = timecur;
			SimPlayMedia("测量虚位横摆");
			return ;
		}
    }
    
    public boolean Is4NewCarDetection = false;
    /**
     * The burst counter resets once more than 2000 ms have passed since the last upload, and each
     * call within 100 ms of it adds one. Above 50 the upload is skipped. Skipped calls do not move
     * LastCommitTime, so uploads resume 2000 ms after the last one that was sent.
     */
    void CommitTestData(JSONObject jsonObject){
		final long timecur = System.currentTimeMillis();
		if (timecur > LastCommitTime + 2000){
			frequentlyCommitNum = 0;
		}
		if (timecur - LastCommitTime < 100){
			frequentlyCommitNum++;
			Log.e("IxneRel",String.format("CommitTestData[%s] too frequently", Util.getString(jsonObject, "Type")));
		}
		if (frequentlyCommitNum > 50){
			Log.e("IxneRel",String.format("CommitTestData[%s] too frequently, No Commit ", Util.getString(jsonObject, "Type")));
			return ;
		}
		
		LastCommitTime = timecur;
    	
    	// Car identity and the work start time come from CStartWorking's shared instance. Driving
    	// distance and time come from CAutoMgrServiceCmd's GPS summary.
    	JSONObject obj = CStartWorking.Instanc().GetCarInfoData();
    	String CarType = Util.getString(obj, "CarType");
    	String CarModel = Util.getString(obj, "CarModel");
    	String CarName = CStartWorking.Instanc().CarName;
    	RequestParams	params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("uid", CFuncCommon.Uid);
		params.put("phone", "And");
		params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
		params.put("BRAND", android.os.Build.BRAND);
		params.put("Version", BuildConfig.VERSION_CODE);
		params.put("CarName", CarName);
		params.put("CarType", CarType);
		params.put("CarModel", CarModel);
	    params.put("BeginWorkTime", CStartWorking.Instanc().BeginWorkTime);
        params.put("DrivingMetre", CAutoMgrServiceCmd.Instance().GPSDataSummery.DrivingMetre);
        params.put("DrivingTime", CAutoMgrServiceCmd.Instance().GPSDataSummery.DrivingTime / 1000);
        params.put("CMD", "CommitTestData");
        CVDCommonFunc.PutDrivingTime2Params(params);
		// Every field of the result is added as a string after the fixed fields, so the server
		// receives the raw result alongside the device and car context.
		for (String key : jsonObject.keySet()) {
			params.put(key, jsonObject.getString(key));
		}
		String url = "https://telemetry.example/tsvr/VehicleDynamicResult";
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
		// The upload is asynchronous and its outcome does not affect prompts. On failure the body
		// is logged only when present.
		client.post(url,params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody!=null)
					Log.v("IxneRel","onFailure Recv:"+new String(responseBody));
			}
		});
    }
    boolean IsEnableStraightenTips = false;
    public void EnableStraightenTips(boolean bEnable) {
    	IsEnableStraightenTips = bEnable;
	}
}

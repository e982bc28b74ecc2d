/*
 * Runs as a bound background service that takes commands from a client through a Messenger and
 * sends replies back to that client's replyTo Messenger. ProcessHandler dispatches each command
 * code: it starts or stops the vehicle-monitoring session in CAutoMgr, controls AudioPlayer, or
 * starts sound playback through CESoundSvcTask. Results coming back from the engine are posted to
 * UIHdlCalcResults on the main looper and repackaged into Bundles before they are forwarded.
 * onCreate must run before any command is handled, because it builds MainTask, the result handler
 * and the audio player.
 */
package com.NorteTix.UQService;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.ElvoBex.CESoundAudioMng;
import com.NorteTix.CAutoMgr;
import com.NorteTix.CFuncBeepPlayer;
import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URI;

public class UQService extends Service {
	public UQService() {
	}

	/**
	 * Reply target taken from the most recent incoming message; every forwarded reply goes here,
	 * and while it is null replies are dropped.
	 */
	Messenger MsgReplyTo;
	/**
	 * Created in InitUIHdl during onCreate and passed to CAutoMgr.Open and MainTask.StartWorking
	 * as the sink for their results.
	 */
	Handler UIHdlCalcResults = null;

	CESoundSvcTask MainTask = null;

	Handler SumerryHdl = new Handler();
	/**
	 * True only while a local music file was started by the last start command; gates
	 * Msg_RestartPlaying and decides whether the constant-speed sound plays.
	 */
	boolean PlayLocalMusic = true;

	static{
		// Must load before any native method of CPrisaTroJni is called, because those bindings
		// resolve against this library.
		System.loadLibrary("PrisaTro");
	}

	class ProcessHandler extends Handler{
		public void handleMessage(Message msg){
			// Overwritten on every message, so a command sent without replyTo clears the target
			// and silences replies until a later message sets it again.
			MsgReplyTo = msg.replyTo;
			switch(msg.what){
				case CPrisaTroJni.Msg_StartWorking:{ ///hdl start Working
					HdlStartWorking(msg);
				}break;

				case CPrisaTroJni.Msg_StopWorking:{ ///hdl stop Working
					StopWorking();
				}break;

				case CPrisaTroJni.Msg_PlayingProgress:{
					AudioPlayer.get().seekTo(msg.arg1);
				}break;

				case CPrisaTroJni.Msg_RestartPlaying:{
					// Ignored after a start command that played no local file, so playback that
					// was never started is not resumed.
					if (PlayLocalMusic)
						AudioPlayer.get().startPlayer();
				}break;

				case CPrisaTroJni.Msg_PausePlaying:{
					AudioPlayer.get().pausePlayer();
				}break;

				case CPrisaTroJni.Msg_HeartBeat:{
					PassbyMsg2UI(CPrisaTroJni.Msg_HeartBeat, 0, 0, null);
				}break;

				case CPrisaTroJni.Msg_StartWorkingCommon:{
					HdlStartWorkingCommon(msg);
				}break;

				case CPrisaTroJni.Msg_PlayWav:{
					HdlPlayWav(msg);
				}break;

				case CPrisaTroJni.Msg_EngineSoundPushAccelY:{
					HdlEngineSoundPushAccelY(msg);
				}break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	void HdlEngineSoundPushAccelY(Message msg){
		if (null == msg.obj)
			return;
		Bundle dt = (Bundle) msg.obj;
		int iMode = dt.getInt("Mode");
		int iGPSSpeed = dt.getInt("GPSSpeed");
		float fAccelY = dt.getFloat("AccelY");

		// Mode 0 sends back the result as an integer "RPM"; mode 1 sends it back as "AccelY"
		// together with the current GPS speed; any other mode replies with only "Mode".
		float Result = CAutoMgr.Instance().EngineSoundPushAccelY(iGPSSpeed, fAccelY, iMode);
		Bundle tb = new Bundle();
		tb.putInt("Mode", iMode);
		if (iMode == 0){
			tb.putInt("RPM", (int)Result);
		}else if (iMode == 1){
			tb.putFloat("AccelY", Result);
			tb.putInt("GPSSpeed", CAutoMgr.Instance().GetGPSDataSummery().CurrGPSSpeed);
		}
		PassbyMsg2UI(CPrisaTroJni.Msg_EngineSoundPushAccelY, 0, 0, tb);
	}

	void HdlPlayWav(Message msg){
		if (null == msg.obj)
			return;
		Bundle dt = (Bundle)msg.obj;
		String WavName = dt.getString("WavName");
		// Depends on MainTask having been built in onCreate; a missing "WavName" key passes null
		// through.
		MainTask.PlayWav(WavName);
	}

	void StopWorking(){
		// Drops pending SumerryHdl work first, so no queued task runs against the closing manager.
		SumerryHdl.removeCallbacksAndMessages(null);

		CAutoMgr.Instance().Close(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Teardown runs only in the callback CAutoMgr triggers once its close finishes, so
				// the player and notification stay alive until the engine has shut down.
				AudioPlayer.get().stopPlayer();

				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(1);
				nm.cancelAll();

				stopSelf();
				Log.e("ESoundService", "ESoundService stopSelf");
			}
		});
	}

	void HdlStartWorkingCommon(Message msg){
		if (null == msg.obj)
			return;
		Bundle dt = (Bundle) msg.obj;
		boolean EnableESound = dt.getBoolean("EnableESound", false);
		boolean EnableVD = dt.getBoolean("EnableVD", false);

		// Goes to the foreground with an ongoing notification before opening the manager, so the
		// session is not started as a plain background service.
		ESNotifyMng.get().Init(this).SetOnClick(new Runnable() {
			@Override
			public void run() {

			}
		}).RunOnForeground(CAutoApp.AppName, "车况检测中");

		int EngineType = dt.getInt("EngineType", 0);
		boolean EnableWav = dt.getBoolean("EnableWav", false);
		boolean StorageOrigData = dt.getBoolean("StorageOrigData", false);
		// Missing keys fall back to false or 0; these settings are applied ahead of Open.
		CAutoMgr.Instance().StorageOrigData = StorageOrigData;
		CAutoMgr.Instance().SetEnableWav(EnableWav);
		CAutoMgr.Instance().SetEngineType(EngineType);
		CAutoMgr.Instance().Open(getApplicationContext(), UIHdlCalcResults, 20, EnableVD, EnableESound);
	}

	void HdlStartWorking(Message msg){
		if (null == msg.obj)
			return;
		Bundle dt = (Bundle)msg.obj;
		/////start Working
		JSONObject Music = JSONObject.parseObject(dt.getString("Music"));
		if (Music == null)
			return;
		Log.v("ESoundService", Music.toJSONString());

		ESNotifyMng.get().Init(this).SetOnClick(new Runnable() {
			@Override
			public void run() {

			}
		}).RunOnForeground(CAutoApp.AppName, "车况检测中");

		String MusicPath = Util.getString(Music, "path");
		// Reset before the branch, so it ends true only when a non-empty path was actually handed
		// to the player.
		PlayLocalMusic = false;

		if (MusicPath.isEmpty()){
			AudioPlayer.get().stopPlayer();
		}else{
			if (Music != null) {
				int Volume = Util.getInt(Music, "Volume");
				// Player volume becomes 10000 divided by Volume; e.g. 4000 gives 2.5, 10000 gives
				// 1.0, 20000 gives 0.5. At 2000 or below the current volume is left unchanged.
				if (Volume > 2000) {
					float VolumeFloat = 10000.0f / Volume;
					Log.v("IxneRel", String.format("Path[%s]Volume[%f]", MusicPath, VolumeFloat));
					AudioPlayer.get().setVolume(VolumeFloat);
				}
			}

			String path = Util.getString(Music, "path");

			if (!path.isEmpty()) {
				// arg1 of the command is passed as the start position, and arg2 goes on to
				// PlayAIMusic as the volume.
				AudioPlayer.get().play(path, msg.arg1);
				AudioPlayer.get().startPlayer();
				PlayLocalMusic = true;
			}
		}
		// When no local file plays, the AI sound and CAutoMgr are both told to play the
		// constant-speed sound instead.
		PlayAIMusic(Music, msg.arg2, !PlayLocalMusic);

		CAutoMgr.Instance().PlayConstantSpeed(!PlayLocalMusic);
	}

	void PlayAIMusic(JSONObject Music, int Volume, boolean PlayConstSpeed){
		if (null == Music)
			Music = new JSONObject();

		String FileName = "";
		String Url = Util.getString(Music, "SoundURL");
		if (!Url.isEmpty()) {
			URI uri = Util.toURI(Url);
			File ESoundDir = getFilesDir();
			// Maps the URL's path under the app files directory; e.g. a path "/a/b.wav" becomes
			// <filesDir>/a/b.wav.
			File Fl = new File(ESoundDir, uri.getPath());
			FileName = Fl.getAbsolutePath();
			if (Util.IsAssetFile(Url)) {
				// Asset URLs are copied out to the "uqchecom" storage directory, and the name of
				// the copy replaces the files-dir path.
				FileName = Util.CopyAssetName(Url, CAutoApp.GetBaseStorageDir("uqchecom").getAbsolutePath());
			}
		}

		// Written into the caller's JSON object, empty when there is no "SoundURL", so
		// StartWorking always finds a "FileName" key.
		Music.put("FileName", FileName);

		Log.e("ESoundService", "recv:" + "Msg_StartWorking");
		MainTask.StartWorking(UIHdlCalcResults, Music, Volume, PlayConstSpeed);
		Log.e("ESoundService", "recv:" + "Msg_StartWorking done");
	}

	void InitUIHdl(){
		UIHdlCalcResults = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Only String payloads are forwarded; anything else is logged by its code and
				// dropped.
				if (!(msg.obj instanceof String)){
					Log.e("IxneRel", String.format("Invalid UIHdlCalcResults msg Type[%d]", msg.what));
					return;
				}
				Bundle b = new Bundle();
				// The text is wrapped in a Bundle because a Message crossing processes can carry
				// only a Parcelable framework object in obj.
				b.putString("Msg", (String) msg.obj);
				PassbyMsg2UI(msg.what, msg.arg1, msg.arg2, b);
			}
		};
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.e("PrisaTroJni", "UQService Started======================");
		// Context and storage are set up first; the handler, beep player and MainTask are created
		// after them.
		CAutoApp.SetContext(getApplicationContext());
		CStorageManager.Initializ(false);

		/////初始化UI消息Handler
		InitUIHdl();

		MediaSessionManager.get().init(this);
		SharedPreferences spf = getSharedPreferences("Config", Context.MODE_PRIVATE);
		boolean EnableBeep = spf.getBoolean("EnableBeep", true);
		CFuncBeepPlayer.Initialize(this);
		CFuncBeepPlayer.Instance().EnableBeep = EnableBeep;
		// The only place MainTask is created, so command handlers that use it depend on onCreate
		// having run.
		MainTask = new CESoundSvcTask(this);

		InitAudioPlayer();
		CESoundAudioMng.Instance().Init();
	}

	void InitAudioPlayer(){
		AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		double streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Raises the music stream to at least 70% of its maximum; e.g. max 15 with current 5 sets
		// int(10.5) = 10.
		double MinVolume = (maxStreamVolume * 0.7);
		if (streamVolume < MinVolume)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)MinVolume, AudioManager.FLAG_PLAY_SOUND);

		AudioPlayer.get().init(this);
		// Only progress and completion are relayed to the client, as Msg_PlayingProgress
		// (progress, duration) and Msg_PlayingCompletion.
		AudioPlayer.get().addOnPlayEventListener(new OnPlayerEventListener() {

			@Override
			public void onChange(int index) {

			}

			@Override
			public void onPlayerStart() {

			}

			@Override
			public void onPlayerPause() {

			}

			@Override
			public void onPublish(int progress, int Duration) {
				PassbyMsg2UI(CPrisaTroJni.Msg_PlayingProgress, progress, Duration, null);
			}

			@Override
			public void onBufferingUpdate(int percent) {

			}

			@Override
			public void onCompletion(int progress) {
				PassbyMsg2UI(CPrisaTroJni.Msg_PlayingCompletion, progress, 0, null);
			}
		});
	}

	void PassbyMsg2UI(int Msg, int arg1, int arg2, android.os.Bundle dt){
		Message sendMsg = Message.obtain();
		sendMsg.what = Msg;
		sendMsg.arg1 = arg1;
		sendMsg.arg2 = arg2;
		// Guarantees obj is always a Bundle, so the client can read it without a null check.
		if (null == dt) dt = new android.os.Bundle();
		sendMsg.obj = dt;
		PassbyMsg2UI(sendMsg);
	}

	void PassbyMsg2UI(Message msg){
		// Replies made before any client has sent a message, or after the target was cleared, are
		// discarded.
		if (MsgReplyTo == null) return;
		try {
			MsgReplyTo.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
			// A failed send is taken to mean the client is gone, so the target is cleared and the
			// service stops itself.
			MsgReplyTo = null;
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		AudioPlayer.get().Close();
		SumerryHdl.removeCallbacksAndMessages(null);
		Log.e("PrisaTroJni", "UQService Stopped======================\n\n");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients talk to the service only through this Messenger; each bind returns the same
		// binder, backed by one ProcessHandler.
		return mMessager.getBinder();
	}

	final Messenger mMessager = new Messenger(new ProcessHandler());
}

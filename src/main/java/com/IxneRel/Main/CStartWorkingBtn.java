/*
 * Wires the start-work button on the main screen to CStartWorking and animates a speed dashboard
 * while work is active. Init must be called with the root view before any other method, because it
 * looks up every view. BtnPlay passes the click on and registers Dispspeeddarboard as the start
 * hook, which then reschedules itself every second. DispInHand shows an in-hand marker for ten
 * seconds after each message that reports InHand.
 */
package com.IxneRel.Main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorteTix.CAutoMgrServiceCmd;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.IxneRel.VDCommon.CVDPlayerConfigDialog;
import com.IxneRel.VehicleDynamicResult.CStartWorking;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;

public class CStartWorkingBtn {
	/**
	 * Held weakly so the singleton does not keep the activity alive.
	 */
	WeakReference<Activity> that;
	View RunningTips;
	View menu_play;
	TextView Tips;
	String OrigTips;
	ImageView speeddarboard;
	View vd_inhand;
	int speeddarboardIndex = 0;
	public void Init(Activity _that, final View root) {
		that = new WeakReference<Activity>(_that);

		menu_play = root.findViewById(R.id.StartWorkBtn);
		menu_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BtnPlay();
			}
		});
		speeddarboard = (ImageView) root.findViewById(R.id.speeddarboard);
		vd_inhand = root.findViewById(R.id.vd_inhand);
		RunningTips = root.findViewById(R.id.RunningTips);
		RunningTips.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CVDPlayerConfigDialog.CreateNew();
			}
		});
		Tips = (TextView) root.findViewById(R.id.Tips);
		// Keeps the tips text as laid out, before anything changes it.
		OrigTips = String.valueOf(Tips.getText());
	}
	static CStartWorkingBtn s_StartWorking;
	static String MyWakelockTag = "MyWakelockTag";

	public static CStartWorkingBtn Instanc() {
		if (s_StartWorking == null)
			s_StartWorking = new CStartWorkingBtn();
		return s_StartWorking;
	}

	void BtnPlay() {
		CStartWorking.Instanc().BtnPlay();
		// Replaces any earlier hook; the dashboard loop starts when CStartWorking runs it.
		CStartWorking.Instanc().OnStartWorking = new Runnable() {
			@Override
			public void run() {
				Dispspeeddarboard();
			}
		};
	}

	void Dispspeeddarboard() {
	// Once work has stopped, this hides both views and ends the loop by not posting another pass.
	if (!CAutoMgrServiceCmd.Instance().IsStartWorking()) {
			speeddarboard.setVisibility(View.INVISIBLE);
			RunningTips.setVisibility(View.INVISIBLE);
			return;
		}
		RunningTips.setVisibility(View.VISIBLE);
		speeddarboard.setVisibility(View.VISIBLE);
		int[] speederboardlist = new int[]{R.drawable.speeddarboard0, R.drawable.speeddarboard1, R.drawable.speeddarboard2};
		// Frames cycle 1, 2, 0, 1 and so on: after the first call the index is 1, so
		// speeddarboard1 shows first.
		speeddarboardIndex ++;
		int frameIndex = speeddarboardIndex % 3;
		speeddarboard.setImageResource(speederboardlist[frameIndex]);

		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Dispspeeddarboard();
			}
		};

		// Each pass posts one follow-up pass after 1000 ms on the handler's looper.
		handler.postDelayed(runnable, 1000);
	}

	boolean IsPreStopping = false;
	Handler InHand_Handler = new Handler();

	void DispInHand(Message msg) {
		if (IsPreStopping) {
			return;
		}
		JSONObject Json = CFuncCommon.Message2JSONObject(msg);

		if (Json.isEmpty()) {
			return;
		}

		boolean InHand = Util.getBoolean(Json, "InHand");
		if (!InHand) {
			return;
		}

		vd_inhand.setVisibility(View.VISIBLE);
		// Clearing the pending hide means each new InHand report restarts the ten-second window.
		// For example, reports at 0 s and 7 s keep the marker visible until 17 s.
		InHand_Handler.removeCallbacksAndMessages(null);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HideInHand();
			}
		};

		InHand_Handler.postDelayed(runnable, 10 * 1000);
	}

	void HideInHand() {
		vd_inhand.setVisibility(View.INVISIBLE);
	}

	public void StopWorking() {

	}
}

/*
 * Receives requests and results from the WeChat SDK and closes itself right after. onCreate
 * creates the IWXAPI and passes the launching intent to it, and onNewIntent does the same for
 * later intents; the SDK then calls onReq or onResp. Each of these paths ends in BackToMain, which
 * finishes the activity shortly afterwards.
 */
package com.IxneRel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	static Object sClassName;
	static IWXAPI api;
	/**
	 * Stores the api and the class name in statics; onCreate replaces the api with its own.
	 */
	public static void SetWaitReq(IWXAPI api, Object className)
	{
		WXEntryActivity.api = api;
		sClassName = className;
	}
	
	Runnable finishRunnable = new Runnable() {
		
		@Override
		public void run() {
			finish();		
		}
	};
	Handler hdl = new Handler();
	/**
	 * Cancels any pending finish before posting a new one, so several calls in a row still finish
	 * only once, 10 ms after the last call.
	 */
	void BackToMain()
	{
		hdl.removeCallbacks(finishRunnable);
		hdl.postDelayed(finishRunnable, 10);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_entry);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);	

		BackToMain();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
		
	}

	@Override
	public void onReq(BaseReq req)
	{
		BackToMain();
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Mini program launches, responses without a transaction and all others each end in
		// BackToMain.
		if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			BackToMain();
			return;
		}
		if(resp.transaction == null)
		{
			BackToMain();
			return;
		}
		BackToMain();
	}
	
	private void goToGetMsg() {
		BackToMain();
	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer();
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
		
		BackToMain();
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		BackToMain();
	}
}

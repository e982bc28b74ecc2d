/*
 * Fetches the user's grant status from a server and caches it in the private "Config" shared
 * preferences, so later checks need no network. Initialize must run before Instance, which returns
 * null until then. QueryOnlyGrantInfo posts device details, HdlData parses the reply,
 * HdlStartupPopupData takes its "Grant" object, and SaveGrantInfo stores the flag and the expiry
 * string. IsGrantToUse reads only the stored flag, so it reports false until a successful reply
 * has been saved.
 */
package com.IxneRel.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.ICallBackResult;
import com.IxneRel.Common.Util;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class CPayManager {
	private static CPayManager instance = null;
	public SharedPreferences pref;
	/**
	 * One editor is reused for every save, and SaveGrantInfo commits each batch of writes with
	 * apply.
	 */
	public SharedPreferences.Editor prefEditor;
    public static void Initialize(Context context) {
        instance = new CPayManager(context);
    }
    public static CPayManager Instance() {
		return instance;
	}

    public boolean IsGrantToUse() {
		// Defaults to false when nothing has been saved yet, such as on first launch or after
		// failed queries.
		return pref.getBoolean("Grant.GrantToUQDriving51", false);
    }

    private CPayManager(Context context) {
        pref = context.getSharedPreferences("Config", context.MODE_PRIVATE);
        prefEditor = pref.edit();
	}
    boolean GrantToUQDriving51;
    public String ExpirationDateUQDriving51; //过期日期

    /**
     * The request body is streamed as JSON and carries the device identity, the storage count,
     * whether WeChat is installed and the Wi-Fi state; the server has 3000 ms to answer.
     */
    public void QueryOnlyGrantInfo(final ICallBackResult CallBack) {
        final RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);
        params.put("StorageCount", CStorageManager.Instance().GetStorageCount());
        params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.put("BRAND", android.os.Build.BRAND);
        params.put("Version", 14);
        params.put("NoWechat", !CFuncBase.Instance().wxapi.isWXAppInstalled());
        params.put("IsWifi", CAutoApp.isWifiConnected());
        params.put("Mode", "QueryOnlyGrantInfo");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.setTimeout(3000);

        client.post("http://p.driveserver.example/tsvr/DispOptionStartUP", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The callback gets 0 once the reply has been handled, even when parsing found no
                // grant data.
                HdlData(responseBody);

                if (CallBack != null) {
                    CallBack.onCallback(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    void HdlData(byte[] responseBody) {
        if (responseBody == null)
            return;
        String json = new String(responseBody);
        JSONObject object = JSON.parseObject(json);
        if (object == null)
            return;
        HdlStartupPopupData(object);
    }

    public void HdlStartupPopupData(JSONObject object) {
        if (object == null)
            return;

        JSONObject GrantData = object.getJSONObject("Grant");
        Instance().SaveGrantInfo(GrantData);
    }
    public void SaveGrantInfo(JSONObject Data) {
        // A missing or empty grant object keeps the previously stored values rather than clearing
        // them.
        if (Data == null || Data.size() <= 0) {
            return;
        }
        GrantToUQDriving51 = Util.CheckNull(Data.getBoolean("GrantToUQDriving51"));
        ExpirationDateUQDriving51 = Util.getString(Data, "ExpirationDateUQDriving51");

        prefEditor.putBoolean("Grant.GrantToUQDriving51", GrantToUQDriving51);
        prefEditor.putString("Grant.ExpirationDateUQDriving51", ExpirationDateUQDriving51);

        prefEditor.apply();
    }

}

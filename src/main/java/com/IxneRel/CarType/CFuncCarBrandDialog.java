/*
 * Shows a full-screen, searchable list of car brands loaded from the server and, once a brand is
 * picked, hands over to the car type dialog. CreateNew stores the caller's callback and passes
 * this object to ActivityFullScreenCommon; Init receives the hosting activity, builds the list and
 * runs a search with an empty string. The search button posts the entered text, and the reply's
 * carBrandTitleList replaces the list contents. Picking a row records the brand in the static
 * CarBrand, opens CFuncCarTypeDialog with the same callback and closes this screen.
 */
package com.IxneRel.CarType;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.IxneRel.BuildConfig;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.ICallBackResultSN;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CFuncCarBrandDialog implements ActivityFullScreenCommonFunc{
	/**
	 * Held weakly so this object does not keep the activity from being collected.
	 */
	WeakReference<ActivityFullScreenCommon> that;

	static public String CarBrand = "";
	static public String CarType = "";
	ICallBackResultSN CallBack;
	public static void CreateNew(ICallBackResultSN CallBack)
	{
		CFuncCarBrandDialog func = new CFuncCarBrandDialog();
		func.CallBack = CallBack;
		ActivityFullScreenCommon.CreateNew(func);
	}

	@Override
	public int GetLayoutId() {
		return R.layout.cartype_brand_select;
	}
	CCommonListBaseEx ListBase = new CCommonListBaseEx(null)
	{
		@Override
		public Class<?> GetCellClsType(int position) {
			return CellCarBrand.class;
		}
		@Override
		public void OnItemClickListener(int index, View v)
		{
			// The brandTitle is read from the list's JSON at the clicked index.
			CarBrand = Util.getString(CommonList.getJSONObject(index), "brandTitle");
			CFuncCarTypeDialog.CreateNew(CarBrand, CallBack);
			that.get().finish();
		}
		@Override
		public void Query()
		{
			// The list's own query only ends loading; rows arrive through QueryResult from the
			// server request below.
			QueryEnd();
		}
	};
	void InitListBase(View MainView)
	{
		ListBase.InitList(MainView.findViewById(R.id.MainView));
		Query("");
	}

	@Override
	public void Init(final ActivityFullScreenCommon that) {
		CFuncCommon.InitTransStatusBar(that, "#f5f5f5", true);
		this.that = new WeakReference<>(that);
		InitListBase(that.findViewById(R.id.MainView));

		final EditText evQueryString = (EditText) that.findViewById(R.id.querystring);
		that.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strQueryString = evQueryString.getText().toString();
				// The search text is remembered so that focusing the field again restores it.
				Preferences.saveString("CarBrand.QueryString", strQueryString);
				Query(strQueryString);
			}
		});
		evQueryString.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) return;
				evQueryString.setText( Preferences.getString("CarBrand.QueryString", "") );
			}
		});
		that.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				that.finish();
			}
		});
	}
	void QueryResult(JSONObject jo)
	{
		JSONArray ja = Util.getJSONArray(jo, "carBrandTitleList");
		ListBase.notifyDataSetChanged(ja);
	}
	void Query(String strQueryString)
	{
		// Sends the search as a JSON body together with the user id, app id, version code and
		// device maker.
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("uid", CFuncCommon.Uid);
		params.put("phone", CFuncCommon.AppId);
		params.put("Version", BuildConfig.VERSION_CODE);
		params.put("MANUFACTURER", Build.MANUFACTURER);
		params.put("QueryString", strQueryString);
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
		client.post("http://p.server.example/tsvr/QueryCarBrandTitleList", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A reply that fails to parse is dropped silently, and the list keeps its current
				// rows.
				try
				{
					JSONObject jo = JSON.parseObject(new String(responseBody));
					QueryResult(jo);
				}catch(Exception ignored)
				{}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				// Failures only log the body when there is one; the list is left unchanged.
				if(responseBody != null)
					Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
			}
		});
	}
	@Override
	public void onResume() {
	}
	@Override
	public void onPause() {
	}
	@Override
	public void onDestroy() {
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
}

/*
 * Shows a full-screen list of car series for a brand and type that were chosen earlier, and hands
 * the pick back through a callback. CreateNew stores the brand, type and callback, then passes the
 * instance to ActivityFullScreenCommon.CreateNew; the Init that follows binds the screen and posts
 * the first search. Each search is an HTTP POST. The "carSerialTitleList" array in the JSON reply
 * replaces the list rows. The last search text is kept in Preferences under "CarModel.QueryString"
 * so the field can be refilled later. Tapping a row closes the screen and reports brand, type and
 * series title together.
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

/**
 * 车型号
 * 系例选择
 */

public class CFuncCarModelDialog implements ActivityFullScreenCommonFunc {

    /**
     * Receives a three-string array in the order {CarBrand, CarType, CarModel}; may be null, in
     * which case a tap only closes the screen.
     */
    ICallBackResultSN CallBack;

    /**
     * Set in Init and read on row tap to finish the hosting activity; a weak reference so this
     * object does not keep the activity alive.
     */
    WeakReference<ActivityFullScreenCommon> that;

    public String CarType = "";
    public String CarBrand = "";

    /**
     * Fields must be set before the screen is created, because Init sends the first query using
     * CarType.
     */
    public static void CreateNew(String CarBrand, String CarType, ICallBackResultSN CallBack) {
        CFuncCarModelDialog that = new CFuncCarModelDialog();
        that.CallBack = CallBack;
        that.CarBrand = CarBrand;
        that.CarType = CarType;
        ActivityFullScreenCommon.CreateNew(that);
    }

    /**
     * The list gets rows only through notifyDataSetChanged in QueryResult; its own Query hook
     * fetches nothing and just calls QueryEnd.
     */
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {

        @Override
        public Class<?> GetCellClsType(int position) {
            return CellCarType.class;
        }

        @Override
        public void OnItemClickListener(int position, View view) {
            JSONObject ItemJson = CommonList.getJSONObject(position);
            // The series title shown in the row is the value returned to the caller.
            String CarModel = Util.getString(ItemJson, "serialTitle");
            // The screen is finished before the callback runs, so a callback that opens another
            // screen is not stacked on top of this one.
            that.get().finish();
            if (CallBack != null) {
                CallBack.onCallback(new String[]{CarBrand, CarType, CarModel});
            }
        }

        @Override
        public void Query() {
            QueryEnd();
        }
    };

    void InitListBase(View MainView) {

        ListBase.InitList(MainView.findViewById(R.id.MainView));

        // The first load filters by the type alone, with an empty search string.
        Query(CarType, "");
    }

    @Override
    public void Init(final ActivityFullScreenCommon activity) {

        CFuncCommon.InitTransStatusBar(activity, "#f5f5f5", true);

        that = new WeakReference<>(activity);

        View MainView = activity.findViewById(R.id.MainView);

        InitListBase(MainView);

        final EditText evQueryString = activity.findViewById(R.id.querystring);

        View btnMenu = activity.findViewById(R.id.btn_menu);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String QueryString = evQueryString.getText().toString();
                // The text is saved before the request is sent, so it is restored on the next
                // focus even if the request fails.
                Preferences.saveString("CarModel.QueryString", QueryString);
                Query(CarType, QueryString);

            }
        });

        evQueryString.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // Only gaining focus refills the field; losing focus does nothing.
                if (!isFocus) {
                    return;
                }
                String QueryString = Preferences.getString("CarModel.QueryString", "");
                // This overwrites whatever is currently typed with the last saved search.
                evQueryString.setText(QueryString);

            }
        });

        View btn_back = activity.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });


    }

    void QueryResult(JSONObject json) {

        JSONArray CarSerialTitleList = Util.getJSONArray(json, "carSerialTitleList");

        // A missing key leaves whatever Util.getJSONArray returns for it; the old rows are
        // replaced, not merged.
        ListBase.notifyDataSetChanged(CarSerialTitleList);

    }

    void Query(String carModelTitle, String QueryString) {

        RequestParams params = new RequestParams();
        // With the JSON streamer on, these params are sent as one JSON object body.
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId); //app id
        params.put("Version", BuildConfig.VERSION_CODE);
        params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.put("QueryString", QueryString);
        params.put("carModelTitle", carModelTitle);

        AsyncHttpClient http = new AsyncHttpClient();
        http.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        http.post("http://service.example/tsvr/QueryCarSerialTitleList", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] data) {
                try {
                    // The bytes are decoded with the platform default charset; a null body, bad
                    // JSON or an exception thrown in QueryResult ends up in the catch below, and
                    // the list keeps its old rows.
                    JSONObject json = JSON.parseObject(new String(data));
                    QueryResult(json);
                } catch (Exception e) {
                    // ignore missing or malformed response
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A failed request only logs the body, when there is one; the list is left as it
                // was.
                if (responseBody != null) {
                    Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
                }
            }
        });
    }

    @Override
    public int GetLayoutId() {
        return R.layout.cartype_cartype_select;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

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


}

/*
 * Shows a full-screen offer to users who do not yet hold a usage grant, and reports back once the
 * grant is obtained. CheckCreateNew either calls back at once or keeps the callback and a new
 * instance in static fields and asks a server for the offer content. The first reply launches the
 * full-screen activity, which hands itself to Init, and later replies refresh the shown text.
 * Buttons run server-supplied pay and rebind actions or share an invitation. When the activity
 * resumes after a pause, the content is requested again and the grant is queried again; once it is
 * granted the screen closes and the callback runs once with 0.
 */
package com.IxneRel.Main;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CShareBase;
import com.IxneRel.Common.ICallBackResult;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class GrantToUseDialog implements ActivityFullScreenCommonFunc {
    public static ICallBackResult CallBack;
    /**
     * The static fields keep the pending callback and this instance alive while the activity runs;
     * a second call replaces both.
     */
    public static void CheckCreateNew(ICallBackResult callback){
        if (CPayManager.Instance().IsGrantToUse()) {
            if (callback!=null) callback.onCallback(0);
            return;
        }
        CallBack=callback;
        dialog=new GrantToUseDialog();
        dialog.ReqGrantInfo();
    }
    public void ReqGrantInfo(){
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);
        params.put("MANUFACTURER",Build.MANUFACTURER);
        params.put("BRAND",Build.BRAND);
        params.put("Version",14);
        params.put("NoWechat",!CFuncBase.Instance().wxapi.isWXAppInstalled());
        params.put("IsWifi", CAutoApp.isWifiConnected());
        params.put("Mode","ReqUQDriving51Grant");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
        // The timeout is 3 s; on failure nothing is shown and the stored callback is never
        // invoked.
        client.setTimeout(3000);
        client.post("http://p.vendor.example/tsvr/DispOptionStartUP", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                HdlData(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
            }
        });
    }

    void HdlData(byte[] bytes){
        if (bytes ==null) return;
        JSONObject data=JSON.parseObject(new String(bytes));
        if (data==null) return;
        HdlData(data);
    }
    JSONObject Data;
    /**
     * that is null until Init runs, so the first reply opens the screen and replies from
     * DelayCheck only refresh it.
     */
    void HdlData(JSONObject data){
        Data =data;
        if (that==null) ActivityFullScreenCommon.CreateNew(this);
        else DispContent();
    }


    static GrantToUseDialog dialog;

    WeakReference<ActivityFullScreenCommon> that=null;
    void DispContent(){
        String PriceInfo= Util.CheckNull(Data.getString("PriceInfo"));
        // An empty value leaves the view's current text as it is, so a refresh never blanks it.
        if (!PriceInfo.isEmpty()){
            TextView PriceInfoView=that.get().findViewById(R.id.PriceInfo);
            if (PriceInfoView!=null) PriceInfoView.setText(PriceInfo);
        }
        String Content = Util.getString(Data, "Content");
        if (!Content.isEmpty()){
            TextView ContentView=that.get().findViewById(R.id.Content);
            ContentView.setText(Content);
        }
    }

    @Override
    public void Init(ActivityFullScreenCommon self) {
        // Held weakly so the static dialog field does not keep a finished activity in memory;
        // Share and CheckGrant check get() for null before using it.
        that=new WeakReference<>(self);
        self.findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data was set before the activity was created, so the server-provided actions are
                // there when a button is pressed.
                CSystemFunc.NewSystemFunc(Util.getJSONObject(Data,"PayFunc"));
            }
        });

        self.findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share(true);
            }
        });
        self.findViewById(R.id.VIPRebind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSystemFunc.NewSystemFunc(Util.CheckNull(Data.getJSONObject("VIPRebindFunc")));
            }
        });
        self.findViewById(R.id.closeParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (that.get()!=null) that.get().finish();
            }
        });
        // Data already holds the first reply, so the text is filled in right after the buttons are
        // wired.
        DispContent();
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_granttouse;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onResume() {
        // The first resume after creation does nothing because IsPaused is still false; only a
        // resume that follows onPause triggers a re-check.
        DelayCheck();
    }

    @Override
    public void onPause() {
        IsPaused=true;
    }

    @Override
    public void onDestroy() {

    }

    void Share(boolean IsShareToTimeline){
        JSONObject ShareInfo=Util.getJSONObject(Data,"ShareInfo");
        String Title= Util.getString(ShareInfo,"Title");
        String Content= Util.getString(ShareInfo,"Content");
        String LandingPage= Util.getString(ShareInfo,"URL");
        String ImageURL= Util.getString(ShareInfo,"Logo");
        if (that.get()==null) return;
        CShareBase ShareBase=new CShareBase(that.get()){
            @Override
            public String GetScreenShotName() {
                return null;
            }
        };
        ShareBase.ShareWechatURL(LandingPage,Title,Content,ImageURL,IsShareToTimeline);
    }
    boolean IsPaused=false;
    void CheckGrant(){
        // While the grant is still missing this returns quietly and the screen stays open.
        if (!CPayManager.Instance().IsGrantToUse()) return;
        if (that.get()==null) return;
        that.get().finish();
        // The callback is cleared after use, so a later resume cannot report the grant twice.
        if (GrantToUseDialog.CallBack!=null) {
            GrantToUseDialog.CallBack.onCallback(0);
            GrantToUseDialog.CallBack=null;
        }
    }
    // On returning from a pause (e.g. after paying or sharing), refresh the info and re-check the grant
    void DelayCheck(){
        // Clearing the flag means one pause yields one re-check.
        if (!IsPaused) return;
        IsPaused=false;
        Log.v("IxneRel","GrantToUseDialog.DelayCheck");
        // Runs alongside the grant query: this request refreshes the displayed text, while the
        // query's callback calls CheckGrant whatever ErrFlag it gets.
        ReqGrantInfo();
        CPayManager.Instance().QueryOnlyGrantInfo(new ICallBackResult() {
            @Override
            public void onCallback(int ErrFlag) {
                CheckGrant();
            }
        });
    }
}

/*
 * Fetches one car's score list from the server and shows it in a CListCommonDialog, as a lazily
 * created singleton data source. CreateQuery stores the car name and opens the dialog; the dialog
 * calls Query(diag, ex), which keeps a weak reference to it and posts a Driving51Score request.
 * The reply's Driving51Score array is pushed to the dialog through NotifyDataChanged, unless the
 * dialog is gone or a query for another car has replaced this one.
 */
package com.IxneRel.VehicleDynamicResult;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.IxneRel.BuildConfig;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CVDScore implements ListCommonDialogDataSrc {

    static CVDScore sInstance ;
    public static CVDScore Instance(){
        if( sInstance == null )
            sInstance = new CVDScore();
        return  sInstance ;
    }

    String CarName;
    /**
     * The name is stored before the dialog opens, because the dialog's Query call reads it from
     * this field.
     */
    void CreateQuery( String CarName ) {
        this.CarName = CarName;
        CListCommonDialog.CreateNew(this);
    }

    /**
     * Weak, so a closed dialog can be collected; QueryResult skips the update once it is gone.
     */
    WeakReference<ListCommonDialogImpl> Dialog;

    private JSONArray Driving51Score;
    /**
     * Set while a request is in flight. Further Query calls for the same car are dropped until
     * onSuccess or onFailure clears it; a query for another car replaces the pending one, whose
     * answer is then ignored.
     */
    private boolean IsQuery = false;
    private String QueryCarName;

    void QueryResult( JSONObject rsp ){
        if( Dialog == null ) return;
        if( Dialog.get() == null ) return;
        Driving51Score = Util.getJSONArray( rsp, "Driving51Score");
        Dialog.get().NotifyDataChanged(Driving51Score);
    }

    /**
     * A query for car "A" while "A" is pending is dropped, but one for "B" is sent at once and
     * becomes the pending query.
     */
    public void Query( String CarName ) {
        if( IsQuery && CarName.equals(QueryCarName) ) return ;
        IsQuery = true ;
        QueryCarName = CarName ;
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put( "uid",          CFuncCommon.Uid);
        params.put( "phone",        CFuncCommon.AppId);
        params.put( "MANUFACTURER", Build.MANUFACTURER);
        params.put( "BRAND",        Build.BRAND);
        params.put("Version", BuildConfig.VERSION_CODE);
        params.put("CarName", CarName);

        params.put("CMD", "Driving51Score");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post( CFuncCommon.BaseURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // CarName here is the parameter captured when the request was sent, so a stale
                // reply returns without clearing IsQuery, which now belongs to the newer request.
                if( !CarName.equals(QueryCarName) ) return ;
                IsQuery = false ;
                try {
                    JSONObject rsp = JSON.parseObject(new String(responseBody));
                    QueryResult( rsp);
                } catch (JSONException e) {
                    Log.v( "IxneRel", "Resp Error:"+new String(responseBody) );
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if( !CarName.equals(QueryCarName) ) return ;
                IsQuery = false ;
                if( responseBody != null )
                    Log.v( "IxneRel", "onFailure Recv:"+new String(responseBody));
            }
        });

    }

    @Override
    public void Query(ListCommonDialogImpl diag, CCommonListBaseEx ex) {
        // The dialog argument ex is not used; the query runs for the name stored by CreateQuery.
        Dialog = new WeakReference<ListCommonDialogImpl>(diag);
        Query( CarName );
    }

    @Override
    public void OnItemClickListener(int pos, View view) {
    }
}

/*
 * Fetches the score list for the signed-in user's car type and model and shows it in a
 * CListCommonDialog, as a lazily created singleton data source. CreateQuery opens the dialog,
 * which calls Query(diag, ex); that stores a weak reference to it and posts a Driving51ScoreList
 * request. The reply's array is kept and pushed to the dialog, and a row click opens CVDScore's
 * dialog for that row's car name.
 */
package com.IxneRel.VehicleDynamicResult;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.IxneRel.BuildConfig;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.Main.User;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CVDScoreList implements ListCommonDialogDataSrc {

    static CVDScoreList sInstance ;
    public static CVDScoreList Instance(){
        if( sInstance == null )
            sInstance = new CVDScoreList();
        return  sInstance ;
    }

    void CreateQuery( ) {
        CListCommonDialog.CreateNew(this);
    }

    WeakReference<ListCommonDialogImpl> Dialog;

    View MainView ;

    /**
     * Kept so QueryVDScore can look up rows by position; each successful reply replaces it.
     */
    private JSONArray Driving51ScoreList;
    /**
     * Blocks every further request until the pending one ends in success or failure; unlike
     * CVDScore, there is no per-car key, so a query made meanwhile is dropped rather than queued.
     */
    private boolean IsQuery = false;

    void QueryResult( JSONObject rsp ){
        if( Dialog == null ) return;
        if( Dialog.get() == null ) return;
        Driving51ScoreList = Util.getJSONArray( rsp, "Driving51ScoreList");
        // Returns without updating when the dialog reference is unset or already collected, though
        // the array is still kept for row clicks.
        Dialog.get().NotifyDataChanged( Driving51ScoreList);
    }

    @Override
    public void Query(ListCommonDialogImpl diag, CCommonListBaseEx ex ) {
        Dialog = new WeakReference<ListCommonDialogImpl>(diag);
        Query();
    }

    public void Query( ) {
        if( IsQuery ) return ;
        IsQuery = true ;
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put( "uid",          CFuncCommon.Uid);
        params.put( "phone",        CFuncCommon.AppId);
        params.put( "MANUFACTURER", Build.MANUFACTURER);
        params.put( "BRAND",        Build.BRAND);
        params.put("Version", BuildConfig.VERSION_CODE);
        // Car type and model come from the User singleton, so the list follows whichever car the
        // user has chosen when the dialog opens.
        params.put("CarType", User.Instance().getCartype());
        params.put("CarModel", User.Instance().carmodel);

        params.put("CMD", "Driving51ScoreList");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post( CFuncCommon.BaseURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                IsQuery = false ;
                try {
                    JSONObject rsp = JSON.parseObject(new String(responseBody));
                    QueryResult( rsp);
                } catch (JSONException e) {
                    Log.v( "IxneRel", "Resp Error:"+responseBody.toString() );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                IsQuery = false ;
                if( responseBody != null )
                    Log.v( "IxneRel", "onFailure Recv:"+new String(responseBody));
            }
        });

    }


    /**
     * Ignores calls made before any reply and positions outside 0 to size-1; each element is read
     * as a JSONObject, and its CarName opens the single-car score dialog. Detail is not used.
     */
    void QueryVDScore( int pos, boolean Detail ) {
        if( Driving51ScoreList == null ) return ;
        if( pos < 0 || pos >= Driving51ScoreList.size() ) return ;
        JSONObject car = (JSONObject) Driving51ScoreList.get(pos);
        if( car == null )
            return ;

        String CarName = Util.getString( car, "CarName" );
        CVDScore.Instance().CreateQuery(CarName);
    }

    @Override
    public void OnItemClickListener(int pos, View view) {
        QueryVDScore(pos, false);
    }
}

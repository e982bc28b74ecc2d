/*
 * Uploads recorded .sen sensor files from the app's WavSensor storage folder to a server, one at a
 * time and oldest first. UploadImpl resets the counters, lists the folder and reads the last
 * handled date number from LastUpload.txt. ListFileSize then asks the server which files it
 * already holds, and its handler starts the DoUpload loop. Each pass picks the next file and
 * either skips it or posts it, and Next stores the progress and schedules the following pass until
 * no file is left. IsRunning blocks overlapping runs, and the listener is told when a run ends or
 * fails.
 */
package com.IxneRel.Main;

import android.content.Context;
import android.os.Handler;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import net.oschina.app.ui.dialog.WaitDialog;
import net.oschina.app.util.FileUtil;

public class CWavSensorUpload {
    /**
     * Eager singleton: all upload state lives in instance fields, so only one run can be tracked
     * at a time.
     */
    private static CWavSensorUpload sInstance = new CWavSensorUpload();
    private File WavStorageDir;

    private CWavSensorUpload() {
    }

    public static CWavSensorUpload Instance() {
        return sInstance;
    }

    public interface OnResultListener {
        void OnResult();
    }

    /**
     * IsRunning stays true from the server listing until the run ends; LastUpload is the highest
     * date number already handled, and CurrUpload is the one being handled now.
     */
    boolean IsRunning=false;
    long LastUpload=0;
    long CurrUpload=-1;
    File[] FileList=null;
    int UploadFileNum=0;
    int DiscardFileNum=0;
    int DiscardFileBytes=0;
    OnResultListener Listener;
    /**
     * Replaces any earlier listener; the Context overload reaches here through Upload() with null,
     * so those runs report to no listener.
     */
    public void Upload( OnResultListener pListener){
        Listener=pListener;
        UploadImpl();
    }
    WaitDialog WaitUploadDialog;
    /**
     * A null message closes the run in the UI: the dialog is hidden and a summary shows the
     * uploaded and the too-large counts. In silent runs the dialog is null and nothing is shown.
     */
    void ShowProgress(String Msg){
        if (WaitUploadDialog==null) return;
        if (Msg==null){
            WaitUploadDialog.hide();
            if (DiscardFileNum==0)
                CFuncCommon.AlartDialog(WaitUploadDialog.getContext(),"传感器原始数据",String.format("数据上传结束，成功上传%d个文件",UploadFileNum));
            else CFuncCommon.AlartDialog(WaitUploadDialog.getContext(),"传感器原始数据",String.format("数据上传结束，成功上传%d个文件,%d个文件因超过100M未能上传",UploadFileNum,DiscardFileNum));
            return;
        }
        WaitUploadDialog.setMessage(Msg);
        WaitUploadDialog.show();
    }
    /**
     * Silent mode leaves WaitUploadDialog null, which turns off every progress message and alert
     * for this run.
     */
    public void Upload(Context context,boolean SlientUpload){
        WaitUploadDialog=null;
        if (!SlientUpload) WaitUploadDialog= new WaitDialog(context);
        Upload();
    }
    public void Upload(){
        Upload(null);
    }
    public  void UploadImpl(){
        // A call made during a run only warns and returns, because the counters and the file list
        // are shared fields.
        if (IsRunning) {
            if (WaitUploadDialog!=null)
                CFuncCommon.AlartDialog(WaitUploadDialog.getContext(),"上传文件","上次上传文件没成成功，请稍后再试");

            return;
        }
        UploadFileNum=0;
        DiscardFileNum=0;
        DiscardFileBytes=0;
        WavStorageDir = CAutoApp.GetBaseStorageDir();
        WavStorageDir = new File(WavStorageDir, "WavSensor");
        // listFiles gives null when the folder does not exist or cannot be read, and the run then
        // stops before any request.
        FileList=WavStorageDir.listFiles();
        if (FileList==null) {
            if (WaitUploadDialog!=null)
                CFuncCommon.AlartDialog(WaitUploadDialog.getContext(),"上传文件","没有上传的文件，请勾选【记录...]选项，测试数据后再试");
            return;
        }
        String LastUploadNumStr = CAutoApp.File2Str(new File(WavStorageDir, "LastUpload.txt"));
        LastUpload= MathFunc.parseLong(LastUploadNumStr);
        // Set before the server request, so a call made while the listing is in flight is refused.
        IsRunning=true;
        ListFileSize();
    }
    void UpdateLastUpload(){
        // Stored after every handled file, whether uploaded or skipped, so later passes and later
        // runs start after it and never pick it again.
        CAutoApp.Str2File(Long.toString(LastUpload=CurrUpload),new File(WavStorageDir, "LastUpload.txt"));
    }
    AsyncHttpResponseHandler GetListHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            JSONObject data=null;
            try {
                data= JSON.parseObject(new String(responseBody));
            } catch (JSONException ignored) {}
            // An unparsable reply or a nonzero errorCode ends the run without touching any file.
            if (data==null) {IsRunning =false; if (Listener!=null) Listener.OnResult(); return;}
            int Err=data.getInteger("errorCode");
            if (Err!=0) {IsRunning =false; if (Listener!=null) Listener.OnResult(); return;}
            FileSizeListSvr= Util.getJSONArray(data,"FileList");
            DoUpload();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            IsRunning =false;
            if (Listener!=null) Listener.OnResult();
        }
    };
    JSONArray FileSizeListSvr;
    void ListFileSize(){
        RequestParams params = new RequestParams();
        // The uid is sent as a JSON body; the reply's FileList gives the server-side size of each
        // file it already stores.
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post("https://q.vendor.example/WavSensorDataUpload/ListFileSize/phone/Android", params, GetListHandler);
    }

    AsyncHttpResponseHandler UploadHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
           Next();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            // The upload ends here; the file is not counted and stays for the next upload.
            UploadFileNum--;
            // The summary therefore counts only the files whose upload succeeded.
            ShowProgress(null);
            IsRunning=false;
            if (Listener!=null)
                Listener.OnResult();
        }
    };
    void Next(){
        UpdateLastUpload();
        // Posting, instead of calling DoUpload directly, lets the current callback or DoUpload
        // return first, so a long run of skipped files does not nest calls; new Handler() needs a
        // thread with a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DoUpload();
            }
        }, 1);
    }

    /**
     * The listener fires here only when this pass found nothing left; while a request is pending
     * IsRunning stays true and the upload handler continues the chain.
     */
    void DoUpload(){
        DoUploadImpl();
        if (!IsRunning){
            if (Listener!=null)
                Listener.OnResult();
        }
    }
    /**
     * Takes the text before the first dot, e.g. "123.sen" gives 123.
     */
    long GetDateNumFromName(String Name){
        String[] NameArr=Name.split("\\.");
        if (NameArr.length==0) return 0;
        return MathFunc.parseLong(NameArr[0]);
    }
    // Picks the oldest .sen file whose date number is newer than the last uploaded one
    int GetCurrUploadIndex(){
        // -1 means no candidate yet. Example: with 100.sen, 200.sen and 300.sen and LastUpload
        // 150, this picks 200.sen; after Next stores 200 the next pass picks 300.sen, then
        // nothing.
        int UploadIndex=-1;
        long oldestDateNum=-1;
        for (int i=0;i<FileList.length;i++){
            String Name=FileList[i].getName();
            if (FileUtil.getFileFormat(Name).contentEquals("sen")) {
                long DateNum= GetDateNumFromName(Name);
                if (DateNum > LastUpload)
                if (oldestDateNum==-1 || (DateNum<oldestDateNum)){
                    oldestDateNum=DateNum;
                    UploadIndex=i;
                }
            }
        }
        // When nothing qualifies, CurrUpload keeps its old value.
        if (UploadIndex>=0) CurrUpload=oldestDateNum;
        return UploadIndex;
    }
    void DoUploadImpl(){
        if (FileList==null) {
            ShowProgress(null);
            IsRunning=false;
            return;
        }
        int iFile=GetCurrUploadIndex();
        if (iFile<0) {
            ShowProgress(null);
            IsRunning=false;
            return;
        }
        File myFile=FileList[iFile];
        if (myFile==null) {
            ShowProgress(null);
            IsRunning=false;
            return;
        }
        // Empty or vanished files are skipped but still recorded as handled by Next.
        long fileSize = myFile.exists() ? myFile.length() : 0;
        if (fileSize<=0) {Next();return;}

        // The limit is 104857600 bytes; larger files are counted for the summary, skipped and
        // recorded as handled, so later runs do not retry them.
        if (fileSize>100*1024*1024){
            DiscardFileNum++;
            DiscardFileBytes+=fileSize;
            Next();
            return;
        }

        // A file whose size matches the server's entry is treated as already uploaded.
        if (GetFileSizeInSvr(myFile.getName())==fileSize) {Next();return;}

        UploadFileNum++;
        ShowProgress(String.format("正在上传%s，共%d字节",myFile.getName(),fileSize));
        UploadFile(myFile,CurrUpload);
    }
    int GetFileSizeInSvr(String theFileName){
        // Each array element is an object keyed by file name, and the first one that holds this
        // name decides. No entry gives 0, which never matches here because empty files were
        // skipped before.
        for (int i=0;i<FileSizeListSvr.size();i++){
            JSONObject One=FileSizeListSvr.getJSONObject(i);
            if (!One.containsKey(theFileName)) continue;
            return Util.getInt(One,theFileName);
        }
        return 0;
    }
    void UploadFile(File file,long DateNum){
        // The server gets a name rebuilt from the date number, so anything after the first dot in
        // the local name is replaced by ".sen".
        String FileName=Long.toString(DateNum)+".sen";
        RequestParams params = new RequestParams();
        params.put("uid", User.Instance().getId());
        params.put("FileSize",file.length());
        params.put("DateNum",DateNum);
        params.put("FileName",FileName);

        try {
            params.put("userfile",FileName, file);
        } catch (Exception ignored) {
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // 6000000 ms is 100 minutes, room for files up to the 100 MB limit on slow links; this
        // request is multipart rather than a JSON body because it carries the file.
        client.setTimeout(6000000);
        client.post("https://q.vendor.example/WavSensorDataUpload/UploadFile/phone/Android", params, UploadHandler);
    }
}

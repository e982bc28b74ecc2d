/*
 * Uploads recorded test data files whose size differs from the server's copy. UploadImpl blocks
 * re-entry with IsRunning. ListFileSize fetches the server's size list, PreUpload scans the report
 * directory and queues mismatched files in UploadFileList, and DoUpload sends them one at a time,
 * with each response scheduling the next through Next. The optional listener fires once the queue
 * is drained or the list request fails.
 */
package com.IxneRel.Main;

import android.os.Build;
import android.os.Handler;

import com.IxneRel.BuildConfig;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.CFuncCommon;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.TreeMap;

/**
 * 测试数据上传
 *   向服务器请求现有文件大小，
 *   上传大小不一致的数据
 */

public class CTestDataUpload {
    private static CTestDataUpload sTestDataUpload = new CTestDataUpload();
    public static CTestDataUpload Instance() {
        return sTestDataUpload;
    }

    private CTestDataUpload() {
    }

    public interface OnResultListener {
        void OnResult();
    }
    /**
     * Replaced on every call; Upload() sets it to null so that a later run does not reach an old
     * listener.
     */
    OnResultListener Listener;
    public void Upload(OnResultListener Listener) {
        this.Listener = Listener;
        UploadImpl();
    }

    public void Upload() {
        this.Listener = null;
        UploadImpl();
    }


    public void UploadImpl() {
        // Devices whose PhoneModel is "UQBox" never upload.
        if (CAutoApp.PhoneModel.equalsIgnoreCase("UQBox"))
            return;
        // A call made while a run is active is ignored, but its listener has already replaced the
        // running one, because Upload assigns it first.
        if (IsRunning)
            return;
        IsRunning = true;

        ListFileSize();
    }
    /**
     * Set by UploadImpl and cleared when the list request fails, when the report directory gives
     * no listing, or when the queue empties.
     */
    boolean IsRunning = false;
    void ListFileSize() {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post("https://q.driveserver.example/TestDataUpload/ListFileSize/phone/Android", params, GetListHandler);
    }

    AsyncHttpResponseHandler GetListHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            JSONObject Json = null;
            try {
                Json = JSON.parseObject(new String(response));
            } catch (JSONException e) {
            }
            if (Json == null) {
                IsRunning = false;
                if (Listener != null) Listener.OnResult();
                return;
            }
            Integer errorCode = Json.getInteger("errorCode");
            // Any nonzero errorCode ends the run the same way as a failed request.
            if (errorCode != 0) {
                IsRunning = false;
                if (Listener != null) Listener.OnResult();
                return;
            }
            JSONArray FileList = Json.getJSONArray("FileList");
            PreUpload(FileList);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            IsRunning = false;
            if (Listener != null) Listener.OnResult();
        }
    };

    /**
     * Posts to a new Handler with a 1 ms delay, so the next upload starts on a fresh message-loop
     * turn instead of inside the previous response callback.
     */
    void Next() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DoUpload();
            }
        };
        handler.postDelayed(runnable, 1);
    }

    /**
     * DateNum of the file being uploaded, which TouchTask reads after a success.
     */
    long CurrDateNum;
    AsyncHttpResponseHandler UploadHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            // Only a successful upload triggers TouchTask; a failed one just moves on, so that
            // file waits for a later run.
            TouchTask();
            Next();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            Next();
        }
    };

    void TouchTask() {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);
        params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.put("BRAND", android.os.Build.BRAND);
        params.put("Version", BuildConfig.VERSION_CODE);
        params.put("CarName", CurrDateNum);
        params.put("DateNum", CurrDateNum);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post(CFuncCommon.BaseURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Keyed by DateNum, so firstKey yields the smallest remaining number, and a DateNum found in
     * two directories keeps only the last file scanned.
     */
    TreeMap<Long, File> UploadFileList = new TreeMap<Long, File>();

    /**
     * Searches every entry for a key equal to DateNum's decimal text and returns its size, or 0
     * when no entry has it, so a file the server lacks is queued unless it is empty. For example,
     * DateNum 20000001 with the entry {"20000001":4096} returns 4096.
     */
    static int GetSizeDateNum(JSONArray FileList, long DateNum) {
        for (int i = 0; i < FileList.size(); i++) {
            JSONObject JsonItem = (JSONObject) FileList.get(i);
            String key = String.valueOf(DateNum);
            if (JsonItem.containsKey(key)) {
                return JsonItem.getInteger(key);
            }
        }
        return 0;
    }

    void PreUpload(JSONArray FileList) {
        File RootDir = CStorageManager.GetReportSaveDir();
        final File[] DirList = RootDir.listFiles();
        if (DirList == null) {
            IsRunning = false;
            return;
        }
        for (File f : DirList) {
            if (f.isDirectory()) {
                String dirname = f.getName();
                // Only directories whose names parse to a value from 1000 to 10000 are scanned.
                int nameval = (int) CStorageManager.StrToLong(dirname);
                if (nameval < 1000 || nameval > 10000)
                    continue;
                File[] FileList2 = f.listFiles();
                for (File file : FileList2) {
                    if (file.isFile()) {
                        String Filename = file.getName();
                        long DateNum = CStorageManager.StrToLong(Filename);
                        // Only file names that parse to a value from 19700000 to 22000000 are
                        // considered.
                        if (DateNum < 19700000 || DateNum > 22000000) {
                            continue;
                        }

                        {
                            int SizeDateNum = GetSizeDateNum(FileList, DateNum);
                            long localSize = file.length();
                            // For example, a server size of 4096 and a local size of 5120 queue
                            // the file; equal sizes skip it.
                            if (SizeDateNum != localSize) {
                                UploadFileList.put(DateNum, file);
                            }
                        }
                    }
                }
            }
        }

        DoUpload();
    }

    /**
     * DoUploadImpl clears IsRunning only when the queue is empty, so the listener fires after the
     * last file's response.
     */
    void DoUpload() {
        DoUploadImpl();
        if (!IsRunning) {
            if (Listener != null) {
                Listener.OnResult();
            }
        }
    }
    void DoUploadImpl() {
        if (UploadFileList.isEmpty()) {
            IsRunning = false;
            return;
        }
        long DateNum = UploadFileList.firstKey();
        File file = UploadFileList.get(DateNum);
        // Removed before sending, so a failed file is not retried within this run.
        UploadFileList.remove(DateNum);
        UploadFile(file, DateNum);
    }

    void UploadFile(File file, long DateNum) {
        CurrDateNum = DateNum;
        // The server receives the name DateNum plus ".bin", whatever the local file is called.
        String Filename = String.valueOf(DateNum) + ".bin";
        RequestParams params = new RequestParams();
        params.put("uid", CFuncCommon.Uid);
        params.put("FileSize", file.length());
        params.put("DateNum", DateNum);
        params.put("FileName", Filename);
        try {
            params.put("userfile", Filename, file);
        } catch (Exception e) {
            Next();
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post("https://q.driveserver.example/TestDataUpload/UploadFile/phone/Android", params, UploadHandler);
    }

    /**
     * Asks the server to delete the upload for DateNum; the reply is ignored.
     */
    public void DelUploadFile(long DateNum) {
        RequestParams params = new RequestParams();
        params.put("uid", CFuncCommon.Uid);
        params.put("DateNum", DateNum);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(6000);
        client.post("https://q.driveserver.example/TestDataUpload/DelUploadFile/phone/Android", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }


}

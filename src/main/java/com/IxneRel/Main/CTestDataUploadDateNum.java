/*
 * Uploads the recorded file for one DateNum on demand and reports the outcome through a callback.
 * Upload finds the file through CStorageManager and returns -1 without sending when the file is
 * missing or empty; otherwise it posts the file and returns 0. The callback then receives 0 on
 * success and -1 on failure.
 */
package com.IxneRel.Main;

import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.ICallBackResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class CTestDataUploadDateNum {
    private static CTestDataUploadDateNum sTestDataUpload = new CTestDataUploadDateNum();
    public static CTestDataUploadDateNum Instance() {
        return sTestDataUpload;
    }
    private CTestDataUploadDateNum() {}

    public int Upload(long DateNum, ICallBackResult onFinish) {
        // The callback lives in the shared instance, so a second Upload before the first finishes
        // sends the first reply to the new callback.
        CallBackResult = onFinish;
        File file = CStorageManager.ToFileName(DateNum);
        if (file == null)
            return -1;
        long FileLen = 0;
        if (file.exists()) {
            FileLen = file.length();
        }
        if (FileLen <= 0)
            return -1;

        UploadFile(file, DateNum);
        return 0;
    }

    ICallBackResult CallBackResult;
    AsyncHttpResponseHandler UploadHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (CallBackResult != null) {
                CallBackResult.onCallback(0);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            if (CallBackResult != null) {
                CallBackResult.onCallback(-1);
            }
        }
    };
    void UploadFile(File file, long DateNum) {
        // Uses the same request format as CTestDataUpload, with the file named DateNum plus
        // ".bin".
        String Filename = String.valueOf(DateNum) + ".bin";
        RequestParams params = new RequestParams();
        params.put("uid", CFuncCommon.Uid);
        params.put("FileSize", file.length());
        params.put("DateNum", DateNum);
        params.put("FileName", Filename);
        try {
            params.put("userfile", Filename, file);
        } catch (Exception e) {
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post("https://q.driveserver.example/TestDataUpload/UploadFile/phone/Android", params, UploadHandler);
    }


}

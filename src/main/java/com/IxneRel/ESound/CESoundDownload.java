/*
 * Fetches a list of sound files of one type from the server and downloads them into a folder named
 * after that type under the app's files directory. DownloadWavFile posts the query, HdlData stores
 * the returned FileList and resets DownloadSeq, and Download takes the next entry. Download is
 * called again from each finish or failure callback, so only one file is in flight at a time.
 * FileList, DownloadSeq and FileType are shared by these steps, so a new query started mid-run
 * restarts the sequence.
 */
package com.IxneRel.ESound;

import android.os.Build;

import com.IxneRel.BuildConfig;
import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.CFuncBase;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;

public class CESoundDownload {
    private JSONArray FileList = new JSONArray();
    /**
     * Index of the next FileList entry to fetch.
     */
    int DownloadSeq = 0;
    String FileType = "";

    public void DownloadWavFile(String FileType) {
        this.FileType = FileType;
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);//使用json流的方式传递body数据
        params.put("uid", CAutoApp.GenUinStr());//1.uid
        params.put("phone", "And");//2.phone
        params.put("Version", BuildConfig.VERSION_CODE);
        params.put("NoWechat", !CFuncBase.Instance().wxapi.isWXAppInstalled());
        params.put("MANUFACTURER", Build.MANUFACTURER);//3.设备制造商
        params.put("BRAND", Build.BRAND);//设备品牌
        params.put("IsWifi", CAutoApp.isWifiConnected());

        params.put("CMD", "QueryFileList");
        params.put("FileType", FileType);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.setTimeout(6000);

        // A failed query is ignored, so nothing is downloaded.
        client.post("https://server.example/tsvr/NewESound", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HdlData(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * A null body or a missing JSON object stops here; a missing FileList becomes empty, so
     * Download returns at once.
     */
    void HdlData(byte[] responseBody) {
        if (responseBody == null) return;
        String responseBodyStr = new String(responseBody);
        JSONObject responseJo = JSON.parseObject(responseBodyStr);
        if (responseJo == null) return;
        FileList = responseJo.getJSONArray("FileList");
        if (FileList == null) FileList = new JSONArray();
        DownloadSeq = 0;
        Download();
    }

    /**
     * Each call consumes one index before any check, so skipped entries recurse straight on and
     * the chain ends when DownloadSeq reaches the list size. An entry is skipped when its path
     * leaves the type folder or its FileSize equals the file's length; File.length() is 0 for a
     * missing file, so an entry with FileSize 0 is skipped.
     */
    void Download()
    {
        if (DownloadSeq >= FileList.size())
            return;
        JSONObject FileInfo = FileList.getJSONObject(DownloadSeq);
        DownloadSeq++;
        String FileName = Util.getString(FileInfo, "FileName");
        long FileSize = Util.getInt(FileInfo, "FileSize");
        String Url = Util.getString(FileInfo, "url");

        File typeDir = CAutoApp.MyContext.getFilesDir();
        typeDir = new File(typeDir, FileType);
        typeDir.mkdirs();
        File targetFile = new File(typeDir, FileName);
        if (!isInsideDir(typeDir, targetFile)) {
            Download();
            return;
        }
        // 已下载且大小一致则跳过
        if (FileSize == targetFile.length()) {
            Download();
            return;
        }

        AsyncHttpClient fileClient = new AsyncHttpClient();
        fileClient.setTimeout(3000);
        FileAsyncHttpResponseHandler fileResponseHandler = new FileAsyncHttpResponseHandler(targetFile) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Download();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Only a 404 shows an alert; every failure still moves on to the next file.
                if (statusCode == 404) {
                    CAutoApp.Alart("声浪资源下载失败，声浪可能异常，请重新打开APP");
                }
                Download();
            }
        };
        fileClient.get(Url, new RequestParams(), fileResponseHandler);
    }

    /**
     * The separator is appended so a sibling folder sharing the prefix does not pass: base
     * /files/Wav/ rejects /files/WavX/a. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}

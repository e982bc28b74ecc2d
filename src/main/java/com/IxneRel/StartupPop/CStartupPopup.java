/*
 * Sends a startup request to a server and applies its JSON reply to local settings: storage and
 * location flags, grant info, a required-version check, and a list of vehicle-dynamic
 * notifications to disable. DispOptionStartUP posts device and storage details, and on success
 * passes the bytes through HdlData to HdlStartupPopupData. The IsRunning flag keeps only one such
 * request in flight. When the reply holds a non-empty RollbackOrigUid, the app switches to that id
 * and records it in preferences. DownloadOrigStorageFile then fetches files one at a time, calling
 * itself after each success until a request fails. OnlyQueryGrant sends a lighter request that
 * only refreshes grant info and always runs its callback.
 */
package com.IxneRel.StartupPop;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.IxneRel.BuildConfig;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.CFuncBase;
import com.IxneRel.Main.CPayManager;
import com.IxneRel.Main.MainActivity;
import com.IxneRel.VDCommon.CVehicleDynamicEvent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;

import net.oschina.app.AppContext;

/*
    APP开始使用时默认弹窗
    每次开始使用时，均"尝试"请求——超时3秒
 */
public class CStartupPopup {
    /**
     * Created eagerly and shared through Instance(), so IsRunning and the callback field hold
     * state for the whole app.
     */
    static CStartupPopup sStartupPopup = new CStartupPopup();

    public static CStartupPopup Instance() {
        return sStartupPopup;
    }

    /**
     * Stores the flag under EnableLBSFlag in the private "Config" file with apply(), which returns
     * without waiting for the disk write.
     */
    public void SetLBSEnable(boolean enable) {
        SharedPreferences sharedPreferences = CAutoApp.MyContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("EnableLBSFlag", enable);
        editor.apply();
    }

    /**
     * Applies a reply in a fixed order: flags, then grant info, then the version check, then the
     * disabled list. A null object does nothing.
     */
    public void HdlStartupPopupData(JSONObject jsonObject) {
        if (jsonObject==null) return ;
        Boolean StorageOrigData = jsonObject.getBoolean("StorageOrigData");
        Preferences.saveBoolean("Config.StorageOrigData", Util.CheckNull(StorageOrigData));
        Boolean EnableLBS = jsonObject.getBoolean("EnableLBS");
        SetLBSEnable(Util.CheckNull(EnableLBS));

        JSONObject GrantObj = jsonObject.getJSONObject("Grant");
        CPayManager.Instance().SaveGrantInfo(GrantObj);

        JSONObject ReqVersion = jsonObject.getJSONObject("ReqVersion");
        if (ReqVersion != null) {
            int Version = Util.getInt(ReqVersion, "Version");
            // A newer required version prompts an update and returns at once, so neither the
            // rollback nor the disabled list is applied. Example: Version 20 against VERSION_CODE
            // 18 shows the prompt and stops here.
            if (Version > BuildConfig.VERSION_CODE) {
                CFuncCommon.ReqUpdateSoft(MainActivity.Instance());
                return ;
            }

            // Rollback is checked only when ReqVersion is present and not newer than this build.
            CheckRollbackOrigUid(jsonObject);
        }

        JSONArray jsonArray = Util.getJSONArray(jsonObject, "DisableNotifyVDList");
        // Only String entries are added to the shared collection. Other types are skipped, and
        // entries from earlier replies are never removed here.
        for(Object object1: jsonArray) {
            if (object1 instanceof String) {
                CVehicleDynamicEvent.Instance().DisableNotifyVDList.add((String)object1);
            }
        }
    }

    /**
     * Returns quietly when the key is missing or the object is empty, so an empty object in the
     * reply means no rollback.
     */
    void CheckRollbackOrigUid(JSONObject jsonObject) {
        JSONObject RollbackOrigUid = jsonObject.getJSONObject("RollbackOrigUid");
        if ( RollbackOrigUid == null) return ;
        if (RollbackOrigUid.isEmpty()) return ;
        long OrigUid = Util.getLong(RollbackOrigUid, "OrigUid");
        DoRollbackOrigUid(OrigUid);
    }

    /**
     * Sets the new id in three places, then stores it as NewUid, which marks a download as
     * pending. Clearing LastFile makes the download chain start from the server's first file. The
     * DoneRollbackOrigUid report is dropped if another startup request is still running, because
     * IsRunning is set.
     */
    void DoRollbackOrigUid(long OrigUid) {
        CAutoApp.ForceChangeUin(OrigUid);

        CAutoApp.PhoneId = OrigUid;
        CFuncCommon.Uid = OrigUid;

        Preferences.saveString("RollbackOrigUid.NewUid", String.valueOf(OrigUid));
        Preferences.saveString("RollbackOrigUid.LastFile", "");

        CStartupPopup.Instance().DispOptionStartUP("DoneRollbackOrigUid");

        DownloadOrigStorageFile();
    }

    /**
     * Takes everything after the first "filename=" in a Content-Disposition header, removes all
     * double quotes and trims. Example: attachment; filename="2500ab.bin" gives 2500ab.bin.
     * Returns an empty string when there are no headers or no usable header.
     */
    private String getFileNameFromHeaders(Header[] headers) {
        if (headers == null) return "";

        for (Header header : headers) {
            if ( "Content-Disposition".equalsIgnoreCase(header.getName())) {
                String value = header.getValue();
                if (value == null) continue;
                final String key = "filename=";
                int keyPos = value.indexOf(key);
                if (keyPos == -1) continue;

                int end = keyPos + key.length();
                String filename = value.substring(end);
                filename = filename.replace("\"", "");
                return filename.trim();
            }
        }
        return "";
    }

    /**
     * Downloads one file per call and runs only while NewUid is non-empty. It sends the current
     * Uid and the last saved file name so the server can return the next file. The body goes to a
     * temp file in the report directory, named with the current milliseconds.
     */
    public void DownloadOrigStorageFile() {
        String Uid = Preferences.getString("RollbackOrigUid.NewUid", "");
        if (Uid == null || Uid.isEmpty()) return ;
        String LastFile = Preferences.getString("RollbackOrigUid.LastFile", "");
        RequestParams params = new RequestParams();
        params.put("uid", CFuncCommon.Uid);
        params.put("lastfilename", LastFile);
        
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(3000);
        File ReportSaveDir = CStorageManager.Instance().GetReportSaveDir();
        String NewFileName = "temp_" +  System.currentTimeMillis() + ".download";
        File NewFile = new File(ReportSaveDir, NewFileName);
        httpClient.get("https://p.startup-server.example/tsvr/DownloadOrigStorageFile", params, new FileAsyncHttpResponseHandler(NewFile) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A 404 means no file is left: NewUid is cleared so later calls return at once,
                // and the user is alerted. Any other failure leaves the state as it is and ends
                // the chain without a retry.
                if (statusCode == 404) {
                    Preferences.saveString("RollbackOrigUid.NewUid", "");
                    CAutoApp.Alart("所有文件已经下载完成，请重新打开APP");
                    return ;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                String FileName = getFileNameFromHeaders(headers);
                if (FileName == null || FileName.isEmpty()) return ;
                // Removes every ".bin" in the name, not only a trailing one.
                String BaseName = FileName.replace(".bin", "");
                // Rejects names that contain a path separator or are dot entries, so the target
                // stays directly inside the year directory.
                if (!BaseName.equals(new File(BaseName).getName()) || BaseName.equals("..") || BaseName.equals(".")) return ;
                // The first four characters name the subdirectory and must parse to a year from
                // 2000 to 3000. Otherwise the temp file stays where it is and the chain stops.
                // Example: 2500ab goes to directory 2500 as 2500/2500ab.
                String FirstFour = BaseName.substring(0, 4);                    // 年份
                long YearInt = MathFunc.parseLong(FirstFour);
                if (YearInt < 2000 || YearInt > 3000) return ;
                File YearDir = new File(ReportSaveDir, FirstFour);
                YearDir.mkdir();
                File targetFile = new File(YearDir, BaseName);
                // When the rename fails, LastFile is not updated, so the next request asks for the
                // same file again.
                if (!file.renameTo(targetFile) ) {
                    AppContext.showToastShort(String.format("下载数据文件，重命名[%s]=>[%s]失败", NewFile.getAbsolutePath(), targetFile.getAbsolutePath()));
                } else {
                    AppContext.showToastShort(String.format("成功下载数据文件[%s]", targetFile.getName()));
                    Log.e("UQDrvChe", String.format("成功下载数据文件[%s]", targetFile.getAbsolutePath()));

                    // Records the full header name, including .bin, as the point to resume from.
                    Preferences.saveString("RollbackOrigUid.LastFile", FileName);
                }

                // Asks again after every accepted file, even after a failed rename. The chain ends
                // only on a failure response or a rejected name.
                DownloadOrigStorageFile();                  // 可以尝试下载，有可能还有
            }
        });
    }

    /**
     * Set before each DispOptionStartUP request and cleared in both callbacks. Calls made while it
     * is set return at once and are dropped, not queued.
     */
    boolean IsRunning = false;

    /**
     * The bytes are decoded with the platform default charset before parsing.
     */
    void HdlData(byte[] data) {
        if (data == null) return ;
        String jsonstr = new String(data);
        JSONObject jsonObject = JSON.parseObject(jsonstr);
        if (jsonObject == null) return ;
        HdlStartupPopupData(jsonObject);
    }

    public void DispOptionStartUP(final String Mode) {
        DispOptionStartUP(Mode, null);
    }

    public void DispOptionStartUP(final String Mode, final String ErrMsg) {
        DispOptionStartUP(Mode, ErrMsg, null);
    }

    /**
     * Sends parameters as a JSON body. Mode "UsageList", in any case, adds ForceUsageList.
     * FuncVersion falls back to "Detection". ErrMsg is shown in a dialog only on failure and only
     * when it is non-null.
     */
    public void DispOptionStartUP(final String Mode, final String ErrMsg, String ESId) {
        if (IsRunning) return ;
        IsRunning = true;
        int StorageCount = 0;
        if (CStorageManager.Instance() !=null) StorageCount = CStorageManager.Instance().GetStorageCount();
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", "And");
        params.put("StorageCount", StorageCount);
        String MANUFACTURER = Build.MANUFACTURER;
        String BRAND = Build.BRAND;
        params.put("MANUFACTURER", MANUFACTURER);
        params.put("BRAND", BRAND);
        int Version = 14;
        params.put("Version", Version);
        // True when the WeChat app is not installed.
        params.put("NoWechat", !CFuncBase.Instance().wxapi.isWXAppInstalled());

        if (ESId!=null)params.put("ESId", ESId);

        params.put("IsWifi", CAutoApp.isWifiConnected());
        params.put("Mode", Mode);
        if (Mode.equalsIgnoreCase("UsageList")) {
            boolean b = true;
            params.put("ForceUsageList", b);
        }
        SharedPreferences sharedPreferences = CAutoApp.MyContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        String FuncVersion = sharedPreferences.getString("FuncVersion", "Detection");
        params.put("FuncVersion", FuncVersion);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
        httpClient.setTimeout(3000);
        httpClient.post("https://p.startup-server.example/tsvr/DispOptionStartUP", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                IsRunning = false;
                HdlData(data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                IsRunning = false;
                if (ErrMsg!=null) {
                    new iosAlertDialog(MainActivity.Instance()).builder()
                            .setTitle("网络故障")
                            .setMsg(ErrMsg)
                            .setCancelable(true)
                            .show();
                }
            }
        });
    }

    /**
     * Does not read or set IsRunning, so it can run alongside DispOptionStartUP. The callback runs
     * exactly once: on failure, on a null body or null parse result, or after the grant is saved.
     */
    public void OnlyQueryGrant(final Runnable callback) {

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", "And");
        String MANUFACTURER = Build.MANUFACTURER;
        String BRAND = Build.BRAND;
        params.put("MANUFACTURER", MANUFACTURER);
        params.put("BRAND", BRAND);
        int Version = 14;
        params.put("Version", Version);
        params.put("IsWifi", CAutoApp.isWifiConnected());
        params.put("Mode", "GrantToUseT");

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
        httpClient.setTimeout(3000);
        httpClient.post("https://p.startup-server.example/tsvr/DispOptionStartUP", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                if (data == null) {
                    DoRunnable(callback);
                    return ;
                }
                String jsonstr = new String(data);
                JSONObject jsonObject = JSON.parseObject(jsonstr);
                if (jsonObject == null) {
                    DoRunnable(callback);
                    return ;
                }
                JSONObject GrantObj = jsonObject.getJSONObject("Grant");
                CPayManager.Instance().SaveGrantInfo(GrantObj);
                DoRunnable(callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                DoRunnable(callback);
            }
        });
    }

    /**
     * Runs the Runnable on the calling thread and ignores null.
     */
    static void DoRunnable(Runnable CbRun) {
        if (CbRun != null) {
            CbRun.run();
        }
    }

    /**
     * Held weakly, so the Runnable can be collected once nothing else refers to it; get() then
     * returns null.
     */
    private WeakReference<Runnable> GrantToUseTCallback;

    /**
     * Does nothing when no callback was set or it has been collected.
     */
    public void DoGrantToUseTCallback() {
        if (GrantToUseTCallback == null) return ;
        DoRunnable(GrantToUseTCallback.get());
    }

}

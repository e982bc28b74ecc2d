/*
 * Runs the whole app through Host against LocalServers and checks what MainActivity does with the
 * server's startup answer. This covers the settings it applies, the intro link, silent uploads of
 * raw sensor files, the grant, a demanded update and a uid rollback. It also covers surviving a
 * server outage, the setup menu pages, back and screen-off handling while a test is running or
 * not, and CSystemFunc commands. ResetServer runs both before and after every test, so server
 * state never carries from one test to the next. Start accepts the protocol and then waits for a
 * key written from the startup answer, so later assertions see settings already applied.
 */
package com.IxneRel.Main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.StartupPop.CStartupPopup;
import com.IxneRel.VDCommon.CVehicleDynamicEvent;
import com.IxneRel.VehicleDynamicResult.CVehicleDynamic;
import com.NorteTix.CAutoMgr;
import com.NorteTix.CAutoMgrServiceCmd;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import apphost.Host;
import apphost.Views;
import cz.msebera.android.httpclient.Header;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J2 main screen at open, J3 setup menu, J10 keys, J11 system functions
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static SharedPreferences Config() {
        // Mode 0 is MODE_PRIVATE. This is the same Config file the app writes its settings to.
        return CAutoApp.MyContext.getSharedPreferences("Config", 0);
    }

    // first start with the protocol accepted; returns once the start-up settings have come back
    static MainActivity Start() {
        Host.Launch();
        Host.Tap("BtnOK");
        // EnableLBSFlag is only written once the startup answer is applied, so waiting for it (up
        // to 8 s) means the answer has arrived.
        assertTrue(Host.Until(() -> Host.Front() instanceof MainActivity && Config().contains("EnableLBSFlag"), 8000));
        return (MainActivity) Host.Front();
    }

    // closes the app and starts it again (the protocol was accepted before)
    static MainActivity Restart() {
        // Finishing and pumping destroys the main activity before relaunching. Launch returning
        // MainActivity directly shows that the protocol screen was skipped.
        Host.Front().finish();
        Host.Pump();
        assertTrue(Host.Launch() instanceof MainActivity);
        return (MainActivity) Host.Front();
    }

    /**
     * The server records uids as strings, so the match is made on String.valueOf(uid).
     */
    static JSONArray Startups(long uid) {
        JSONArray ret = new JSONArray();
        for (Object o : LocalServers.Records().getJSONArray("Startups"))
            if (String.valueOf(uid).equals(((JSONObject) o).getString("uid")))
                ret.add(o);
        return ret;
    }

    static String LastOutside() {
        // Returns null when nothing has left the app yet.
        return Host.Outside.isEmpty() ? null : Host.Outside.get(Host.Outside.size() - 1).getDataString();
    }

    static boolean TapText(String text) {
        // Returns false when the text is absent instead of failing, so callers can assert on it or
        // use it inside Until.
        if (Views.FindText(text) == null)
            return false;
        Views.FindText(text).performClick();
        Host.Pump();
        return true;
    }

    static String ServerLog() throws Exception {
        // server.log sits in the same directory as the trust store named by the
        // javax.net.ssl.trustStore property. The whole file is read, and callers slice it by an
        // earlier length.
        return new String(Files.readAllBytes(new File(new File(System.getProperty("javax.net.ssl.trustStore"))
                .getAbsoluteFile().getParentFile(), "server.log").toPath()));
    }

    @Before
    @After
    public void ResetServer() {
        // Running before and after each test keeps server state from leaking in either direction.
        LocalServers.Reset();
    }

    @Test
    public void OpenAppliesStartupSettingsAndUploadsRawFiles() throws Exception {
        // nanoTime makes the URL unique, so a value left from an earlier run cannot satisfy the
        // equality check.
        String intro = "https://p.driveapp.example/intro.html?" + System.nanoTime();
        LocalServers.Settings(JSON.parseObject("{\"Startup\":{\"StorageOrigData\":true,\"EnableLBS\":true,\"DisableNotifyVDList\":[\"测量虚位横摆\"]},"
                + "\"Driving51Startup\":{\"URL\":\"" + intro + "\"}}"));
        // Emptied first, so finding the entry afterwards proves the startup answer put it there.
        CVehicleDynamicEvent.Instance().DisableNotifyVDList.clear();
        File dir = CAutoApp.GetBaseStorageDir("WavSensor");
        // The two files get different sizes so each one can be matched in the server's record. By
        // name, 20240302 is the later of the two.
        Files.write(new File(dir, "20240301080000.sen").toPath(), new byte[1234]);
        Files.write(new File(dir, "20240302080000.sen").toPath(), new byte[2345]);
        // Only the log written after this offset is searched below, so older lines cannot match.
        int logFrom = ServerLog().length();
        Start();
        long uid = CFuncCommon.Uid;
        assertTrue(Config().getBoolean("Config.StorageOrigData", false));
        assertTrue(Config().getBoolean("EnableLBSFlag", false));
        assertTrue(CVehicleDynamicEvent.Instance().DisableNotifyVDList.contains("测量虚位横摆"));
        // the intro link opens the server's page in the browser
        assertTrue(Host.Until(() -> Host.Tap("tvURLTitle") && intro.equals(LastOutside()), 5000));
        // raw sensor files uploaded without a word, oldest first, LastUpload.txt follows
        assertTrue(Host.Until(() -> "20240302080000".equals(CAutoApp.File2Str(new File(dir, "LastUpload.txt"))), 8000));
        // The record is nested as Uploads, then the upload kind, then the uid, and maps each file
        // name to its received byte count.
        JSONObject up = LocalServers.Records().getJSONObject("Uploads").getJSONObject("WavSensorDataUpload").getJSONObject(String.valueOf(uid));
        assertEquals(1234, up.getIntValue("20240301080000.sen"));
        assertEquals(2345, up.getIntValue("20240302080000.sen"));
        // No visible text may contain the upload word; the uploads happen without telling the
        // user.
        assertFalse(Views.Texts().toString(), Views.Texts().toString().contains("上传"));
        // the grant asked for on its own, the score list asked for
        assertTrue(Startups(uid).toString().contains("QueryOnlyGrantInfo"));
        // (?s) lets .* cross newlines. [^\n]* then keeps the uid and the ScoreList name on the
        // same log line. The \b stops a prefix from matching: for uid 12, a line with 123 fails
        // because 3 follows.
        assertTrue(ServerLog().substring(logFrom).matches("(?s).*\"uid\":\"?" + uid + "\\b[^\\n]*Driving51ScoreList.*"));
    }

    @Test
    public void ServerDownLeavesMainAsItWas() {
        LocalServers.Down(true);
        Host.LaunchToMain();
        Host.Wait(1000);
        // A single window means no dialog opened while the server was unreachable.
        assertEquals(1, Views.Windows().size());
        assertFalse(Config().contains("EnableLBSFlag"));
        assertFalse(Config().contains("Grant.GrantToUQDriving51"));
        // the failed ask does not block the next one
        LocalServers.Down(false);
        // Asking again with an empty argument must now succeed, so the earlier failure left no
        // lock behind.
        CStartupPopup.Instance().DispOptionStartUP("");
        assertTrue(Host.Until(() -> Config().contains("EnableLBSFlag"), 5000));
    }

    @Test
    public void GrantFromServerStoredAtNextOpen() {
        Start();
        assertFalse(CPayManager.Instance().IsGrantToUse());
        // The purchase is recorded after the first start, so only the restart's startup answer can
        // bring it in, along with its expiry date.
        LocalServers.Purchase(CFuncCommon.Uid, "UQDriving51", "2030-12-31");
        Restart();
        assertTrue(Host.Until(() -> CPayManager.Instance().IsGrantToUse(), 5000));
        assertEquals("2030-12-31", Config().getString("Grant.ExpirationDateUQDriving51", ""));
    }

    @Test
    public void RequiredVersionPromptsUpdate() {
        LocalServers.Settings(new JSONObject().fluentPut("NewestVersion", 15));
        // Emptied first, so its staying empty below shows that nothing filled it.
        CVehicleDynamicEvent.Instance().DisableNotifyVDList.clear();
        Start();
        assertTrue(Host.Until(() -> Views.FindText("版本升级") != null, 3000));
        assertTrue(TapText("升级"));
        // Tapping upgrade opens the store page for the app's own package.
        assertEquals("market://details?id=" + CAutoApp.MyContext.getPackageName(), LastOutside());
        // the update comes first: nothing after it in the answer is applied
        assertTrue(CVehicleDynamicEvent.Instance().DisableNotifyVDList.isEmpty());
    }

    @Test
    public void IdRollbackDownloadsOldDataFiles() throws Exception {
        Start();
        // The files are uploaded under the old uid. The settings then point the current uid at it,
        // so the restart downloads them under the report directory, one year folder per file.
        long uid = CFuncCommon.Uid, orig = 123456789L;
        UploadOrigFile(orig, "20230105", "day one");
        UploadOrigFile(orig, "20240216", "day two");
        LocalServers.Settings(JSON.parseObject("{\"Users\":{\"" + uid + "\":{\"RollbackOrigUid\":" + orig + "}}}"));
        Restart();
        assertTrue(Host.Until(() -> Views.FindText("所有文件已经下载完成，请重新打开APP") != null, 10000));
        File report = CStorageManager.GetReportSaveDir();
        assertEquals("day one", CAutoApp.File2Str(new File(report, "2023/20230105")));
        assertEquals("day two", CAutoApp.File2Str(new File(report, "2024/20240216")));
        // After the rollback, the phone id, Uid and stored uin all switch to the old uid. NewUid
        // is left as an empty string, and LastFile names the last file fetched.
        assertEquals(orig, CAutoApp.PhoneId);
        assertEquals(orig, CFuncCommon.Uid);
        assertEquals(String.valueOf(orig), Config().getString("Config.Uin", ""));
        assertEquals("", Config().getString("RollbackOrigUid.NewUid", null));
        assertEquals("20240216.bin", Config().getString("RollbackOrigUid.LastFile", ""));
        assertTrue(Startups(orig).toString().contains("DoneRollbackOrigUid"));
    }

    /**
     * SyncHttpClient runs the response handler on the calling thread before post returns, so code
     * is set by the time the assert runs. It stays 0 if neither callback ran.
     */
    static void UploadOrigFile(long uid, String DateNum, String text) throws Exception {
        File f = File.createTempFile(DateNum, ".bin");
        Files.write(f.toPath(), text.getBytes());
        RequestParams p = new RequestParams();
        p.put("uid", uid);
        p.put("DateNum", DateNum);
        p.put("userfile", f);
        int[] code = {0};
        new SyncHttpClient().post("https://q.driveserver.example/TestDataUpload/UploadFile/phone/Android", p, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                code[0] = statusCode;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                code[0] = statusCode;
            }
        });
        assertEquals(200, code[0]);
    }

    @Test
    public void SetupMenuShowsAboutAgreementPrivacy() {
        Start();
        assertTrue(Host.Tap("btr_main_setup"));
        assertTrue(Host.Tap("MenuAbout"));
        // Choosing About closes the menu and shows a dialog with the app name and version.
        assertNull(Views.Find("MenuAbout"));
        assertNotNull(Views.FindText("关于"));
        assertNotNull(Views.FindText(User.AppName + CAutoApp.VersionName));
        assertTrue(TapText("确定"));
        // Each row holds a menu item id, the expected page title and the asset URL its WebView
        // must load.
        String[][] pages = {{"MenuAgreement", "用户协议", "file:///android_asset/agreement.html"},
                {"MenuPrivate", "隐私政策", "file:///android_asset/privage.html"}};
        for (String[] p : pages) {
            assertTrue(Host.Tap("btr_main_setup"));
            assertTrue(Host.Tap(p[0]));
            assertEquals(p[1], ((TextView) Views.Find("Title")).getText().toString());
            assertEquals(p[2], shadowOf((WebView) Views.Find("webView")).getLastLoadedUrl());
            assertTrue(Host.Tap("closeParent"));
            assertTrue(Host.Front() instanceof MainActivity);
        }
    }

    static boolean Key(MainActivity m, int code) {
        // Only the ACTION_DOWN event is dispatched. The return value says whether the activity
        // consumed it.
        return m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void BackClosesUnlessTestRuns() {
        MainActivity m = Start();
        // The menu key is consumed without finishing the activity.
        assertTrue(Key(m, KeyEvent.KEYCODE_MENU));
        assertFalse(m.isFinishing());
        // With no test running, back finishes the activity instead of moving the task back. After
        // pumping, the activity is destroyed and its screen-off receiver is gone.
        Key(m, KeyEvent.KEYCODE_BACK);
        assertTrue(m.isFinishing());
        assertFalse(shadowOf(m).isTaskMovedToBack());
        Host.Pump();
        assertTrue(m.isDestroyed());
        assertFalse("its screen receiver goes with it", shadowOf(Host.App()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void RunningTestGoesToBackOnBackAndScreenOff() {
        MainActivity m = Start();
        // no test running: the screen going off changes nothing
        CAutoApp.MyContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.Pump();
        assertFalse(shadowOf(m).isTaskMovedToBack());

        // Permissions are granted first so that starting work is not stopped by a permission
        // request.
        Host.GrantAll();
        assertTrue(Host.Tap("StartWorkBtn"));
        assertTrue(Host.Until(() -> CAutoMgr.Instance().IsWorking(), 5000));
        try {
            assertTrue(Key(m, KeyEvent.KEYCODE_BACK));
            assertFalse(m.isFinishing());
            assertTrue(shadowOf(m).isTaskMovedToBack());

            // The shadow's flag is reset by reflection, so the next check proves a second
            // move-to-back caused by screen-off.
            ReflectionHelpers.setField(shadowOf(m), "isTaskMovedToBack", false);
            CAutoApp.MyContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            Host.Pump();
            assertTrue(shadowOf(m).isTaskMovedToBack());
        } finally {
            // Stopping work in finally keeps a running test from outliving this test even when an
            // assertion fails.
            Host.Tap("StartWorkBtn");
            Host.Until(() -> !CAutoMgr.Instance().IsWorking(), 5000);
        }
        // Once work has stopped, the service command object no longer reports it as started.
        assertFalse(CAutoMgrServiceCmd.Instance().IsStartWorking());
    }

    @Test
    public void SystemFuncOpensPagesAndDialogs() {
        MainActivity m = Start();
        // FuncCode 1 opens the Content page in-app, with Name as its title.
        CSystemFunc.NewSystemFunc(JSON.parseObject("{\"FuncCode\":1,\"Content\":\"file:///android_asset/agreement.html\",\"Name\":\"协议\"}"));
        Host.Pump();
        assertEquals("协议", ((TextView) Views.Find("Title")).getText().toString());
        assertTrue(Host.Tap("closeParent"));

        // FuncCode 2 sends Content out of the app. With ShowDiag it leaves no confirm dialog
        // behind.
        CSystemFunc.NewSystemFunc(JSON.parseObject("{\"FuncCode\":2,\"Content\":\"http://p.vendor.example/pay\",\"FuncCmd\":\"ShowDiag\"}"));
        Host.Pump();
        assertEquals("http://p.vendor.example/pay", LastOutside());
        assertNull(Views.FindText("确定"));

        // An empty Content sends nothing, so the outside list still holds one intent.
        CSystemFunc.NewSystemFunc(JSON.parseObject("{\"FuncCode\":2,\"Content\":\"\"}"));
        Host.Pump();
        assertEquals(1, Host.Outside.size());

        // the join-group function the server hands with the intro link
        assertTrue(Host.Until(() -> CVehicleDynamic.Instance().JoinWXGFunc != null, 5000));
        CSystemFunc.DoJoinWXGFunc();
        Host.Pump();
        assertNotNull(Views.FindText("请添加客服微信，邀请您加入车友群"));
        assertTrue(TapText("确定"));

        CSystemFunc.NewSystemFunc(JSON.parseObject("{\"FuncCmd\":\"ReqUpdateSoft\"}"));
        Host.Pump();
        assertTrue(TapText("升级"));
        assertEquals("market://details?id=" + m.getPackageName(), LastOutside());

        // An unknown FuncCode falls back to a toast.
        CSystemFunc.NewSystemFunc(JSON.parseObject("{\"FuncCode\":400}"));
        Host.Pump();
        assertEquals("功能开发中,敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void WechatFuncsWithoutWechat() {
        MainActivity m = Start();
        // This call passes the activity. Without WeChat it still shows a notice dialog, dismissed
        // with its button.
        CSystemFunc.NewSystemFunc(JSON.parseObject("{\"FuncCmd\":\"OpenWXMP\",\"AppId\":\"gh_1\",\"URL\":\"pages/index\",\"Version\":\"RELEASE\"}"), m);
        Host.Pump();
        assertNotNull(Views.FindText("我准备打开微信啦"));
        assertTrue(TapText("好的"));

        CSystemFunc.NewSystemFunc(JSON.parseObject("{\"FuncCmd\":\"WXShareURL\",\"Title\":\"t\",\"URL\":\"http://p.vendor.example/invite\"}"));
        Host.Pump();
        assertEquals("没有安装微信，无法分享", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Toasts are reset before each case so the wait sees only the new one. A missing image
        // gives the download-failed toast, while an existing one reaches the no-WeChat toast.
        CSystemFunc.NewSystemFunc(JSON.parseObject("{\"FuncCmd\":\"WXShareImgURL\",\"URL\":\"http://q.server.example/logo/none.png\"}"));
        assertTrue(Host.Until(() -> "图片下载失败，无法分享".equals(ShadowToast.getTextOfLatestToast()), 5000));

        ShadowToast.reset();
        CSystemFunc.NewSystemFunc(JSON.parseObject("{\"FuncCmd\":\"WXShareImgURL\",\"URL\":\"http://q.server.example/logo/byd.png\"}"));
        assertTrue(Host.Until(() -> "没有安装微信，无法分享".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // None of the WeChat commands sent anything out of the app.
        assertTrue(Host.Outside.isEmpty());
    }
}

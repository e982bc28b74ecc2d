/*
 * Runs driving-test sessions through the main screen. It covers the permission and GPS checks at
 * start, simulated driving with Host.Drive, voice prompts, events and status reports recorded by
 * the local server, and the stop with wake-lock release and the day-file upload, as well as a
 * timed task and the engine-sound message. Prompts reaches the private Pool field by reflection
 * and clears its plays. Rows filters a recorded table to this user, and Reports reads the report
 * count from the single Tests row. The @After hook runs StopTest, which VoicePromptTest also
 * calls, so every test ends with the engine stopped and no upload running.
 */
package com.IxneRel.VehicleDynamicResult;

import android.content.Context;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Main.CTestDataUpload;
import com.IxneRel.R;
import com.IxneRel.VDCommon.CVDPlayerSoundPool;
import com.NorteTix.CAutoMgr;
import com.NorteTix.CAutoMgrServiceCmd;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.Common.MathFunc;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import apphost.Host;
import apphost.Views;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J4 driving test: start, voice prompts, events and status reported, stop and upload; timed task
@RunWith(RobolectricTestRunner.class)
public class DrivingTestTest {
    /** The voice prompts' SoundPool, its plays cleared. */
    static ShadowSoundPool Prompts() throws Exception {
        // Pool is private, so it is read by reflection. Initialize runs first so the field holds
        // the pool the prompts will use.
        java.lang.reflect.Field f = CVDPlayerSoundPool.class.getDeclaredField("Pool");
        f.setAccessible(true);
        CVDPlayerSoundPool.Instance().Initialize();
        ShadowSoundPool sp = shadowOf((SoundPool) f.get(CVDPlayerSoundPool.Instance()));
        sp.clearPlayed();
        return sp;
    }

    /** This user's rows of a table the server recorded. */
    static List<JSONObject> Rows(String table, String key, String value) {
        List<JSONObject> mine = new ArrayList<>();
        JSONArray all = LocalServers.Records().getJSONArray(table);
        // A row is kept when its uid equals this user's. With a null key every such row counts;
        // otherwise the named field must equal value.
        for (int i = 0; all != null && i < all.size(); i++)
            if (String.valueOf(CFuncCommon.Uid).equals(all.getJSONObject(i).getString("uid"))
                    && (key == null || value.equals(all.getJSONObject(i).getString(key))))
                mine.add(all.getJSONObject(i));
        return mine;
    }

    static int Reports() {
        List<JSONObject> t = Rows("Tests", null, null);
        // With exactly one Tests row, this returns that row's Reports count. No row gives 0 and
        // two rows give 200, so a duplicate test row fails every exact count.
        return t.size() == 1 ? t.get(0).getIntValue("Reports") : t.size() * 100;
    }

    static String PlayText() {
        return ((TextView) Views.Find("txt_play")).getText().toString();
    }

    static void OpenMain() {
        Host.LaunchToMain();
    }

    /** Ends a driving test left running and waits until the engine stopped and the upload ended. */
    @After
    public void Stop() {
        StopTest();
    }

    public static void StopTest() {
        // Clears any timed-task setting a test left, so it doesn't carry into the next one.
        CStartWorking.Instanc().TestTime = -1;
        // Stops only when the service object exists and is working; otherwise there is nothing to
        // stop.
        if (CAutoMgrServiceCmd.Instance() != null && CAutoMgrServiceCmd.Instance().IsStartWorking)
            CStartWorking.Instanc().StopWorking(true);
        // Waits for both the engine and the upload, whose IsRunning flag is read by reflection, so
        // the next test doesn't start while an upload is still in flight.
        assertTrue(Host.Until(() -> !CAutoMgr.Instance().IsWorking()
                && !(Boolean) ReflectionHelpers.getField(CTestDataUpload.Instance(), "IsRunning"), 8000));
    }

    @Test
    public void DrivingTestPromptsReportsAndUploads() throws Exception {
        LocalServers.Reset();
        OpenMain();
        ShadowSoundPool sp = Prompts();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps the shadow of every MediaPlayer created, so the end tone can be checked after the
        // stop.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        assertTrue(Host.Tap("StartWorkBtn"));
        assertNotNull("permission dialog", Views.FindText("申请权限"));
        Views.FindText("好的").performClick();
        // Starting produces the first status report, so Reports goes to 1.
        assertTrue(Host.Until(() -> CAutoMgr.Instance().IsWorking() && Reports() == 1, 5000));
        assertTrue(sp.wasResourcePlayed(R.raw.beginworktips));
        assertEquals("停止\n检测", PlayText());
        // Both wake locks are private and read by reflection. Both must be held while the session
        // runs.
        PowerManager.WakeLock lock = ReflectionHelpers.getField(CStartWorking.Instanc(), "wakeLock");
        PowerManager.WakeLock cmdLock = ReflectionHelpers.getField(CAutoMgrServiceCmd.Instance(), "wakeLock");
        assertTrue(lock.isHeld() && cmdLock.isHeld());

        Host.Drive(400, 40, 42, 44, 20, 20);
        assertTrue("brake prompt", Host.Until(() -> sp.wasResourcePlayed(R.raw.u9119u89c6u4f60), 3000));
        assertTrue("event uploaded", Host.Until(() -> Rows("Events", "Reason", "急刹车").size() >= 1, 3000));
        assertTrue(Views.Find("speeddarboard") != null && Views.Find("RunningTips") != null);
        assertTrue("trip summary", CAutoMgrServiceCmd.Instance().GPSDataSummery.DrivingMetre > 0);
        assertTrue("status 2 after 120 results", Host.Until(() -> Reports() == 2, 25000));

        // A second tap on the same button stops the session, which sends the third status report.
        assertTrue(Host.Tap("StartWorkBtn"));
        assertTrue(Host.Until(() -> !CAutoMgr.Instance().IsWorking() && Reports() == 3, 5000));
        assertFalse("wake locks released at stop", lock.isHeld() || cmdLock.isHeld());
        assertTrue(Rows("Tests", null, null).get(0).getIntValue("DrivingMetre") > 0);
        // Today's day file is named from the date as yyyyMMdd, and the server must hold its exact
        // current length.
        File data = CStorageManager.ToFileName(MathFunc.parseLong(MathFunc.LongTime2Str(System.currentTimeMillis(), "yyyyMMdd")));
        assertTrue(Host.Until(() -> LocalServers.Records().getJSONObject("Uploads").getJSONObject("TestDataUpload")
                .getJSONObject(String.valueOf(CFuncCommon.Uid)) != null, 5000));
        assertEquals(data.length(), LocalServers.Records().getJSONObject("Uploads").getJSONObject("TestDataUpload")
                .getJSONObject(String.valueOf(CFuncCommon.Uid)).getLongValue(data.getName()));
        // The first MediaPlayer created must be the end tone, either playing or already finished.
        assertTrue(Host.Until(() -> !players.isEmpty() && players.get(0).getSourceResId() == R.raw.endworktips && (players.get(0).getState() == ShadowMediaPlayer.State.STARTED
                || players.get(0).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED), 3000));
        assertEquals("开始\n检测", PlayText());
        // After 1.1 seconds the speed board and the running tips have left the screen.
        Host.Wait(1100);
        assertTrue(Views.Find("speeddarboard") == null && Views.Find("RunningTips") == null);
    }

    @Test
    public void StartRefusedWithoutPermissionOrGps() {
        OpenMain();
        // With permissions refused, confirming the dialog ends in a toast and no session.
        Host.AllowPermissions = false;
        Host.Tap("StartWorkBtn");
        Views.FindText("好的").performClick();
        Host.Pump();
        assertEquals("没有权限，无法开始检测", ShadowToast.getTextOfLatestToast());
        Host.GrantAll();
        LocationManager lm = (LocationManager) Host.App().getSystemService(Context.LOCATION_SERVICE);
        // Permissions are now granted but the GPS provider is off, so a dialog asks for location
        // instead of starting.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host.Tap("StartWorkBtn");
        assertNotNull(Views.FindText("请打开手机卫星定位"));
        Views.FindText("去设置").performClick();
        Host.Pump();
        // The last intent sent outside the app opens the location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.Outside.get(Host.Outside.size() - 1).getAction());
        Host.Wait(300);
        assertFalse(CAutoMgr.Instance().IsWorking());
        assertEquals("开始\n检测", PlayText());
    }

    @Test
    public void TimedTaskAutoStopsWithItsDialog() throws Exception {
        LocalServers.Reset();
        OpenMain();
        Host.GrantAll();
        ShadowSoundPool sp = Prompts();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        // A positive TestTime makes this a timed task, which ends itself with a dialog.
        CStartWorking.Instanc().TestTime = 20;
        Host.Tap("StartWorkBtn");
        assertTrue(Host.Until(() -> CAutoMgr.Instance().IsWorking(), 5000));
        Host.Drive(400, 40, 42, 44, 20, 20);
        assertTrue(Host.Until(() -> Views.FindText("任务时间到") != null, 8000));
        // A timed task plays no prompts and commits no brake events, although the same driving as
        // in the first test is simulated.
        assertFalse("no prompt in a timed task", sp.wasResourcePlayed(R.raw.u9119u89c6u4f60) || sp.wasResourcePlayed(R.raw.beginworktips));
        assertEquals(0, Rows("Events", "Reason", "急刹车").size());
        Views.FindText("结束任务").performClick();
        // Only the start and stop reports arrive, so the count is 2, against 3 in the untimed
        // session.
        assertTrue(Host.Until(() -> !CAutoMgr.Instance().IsWorking() && Reports() == 2, 5000));
        assertTrue(Host.Until(() -> LocalServers.Records().getJSONObject("Uploads").getJSONObject("TestDataUpload")
                .containsKey(String.valueOf(CFuncCommon.Uid)), 5000));
        Host.Wait(300);
        // No MediaPlayer was created, so the end tone never played.
        assertTrue("no end tone", players.isEmpty());
        assertEquals("开始\n检测", PlayText());
    }

    @Test
    public void EngineSoundPushAccelYAnswersRpm() {
        Host.Init();
        Host.GrantAll();
        List<Bundle> answers = new ArrayList<>();
        // Collects the service's message-25 answers on the main looper.
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 25)
                    answers.add((Bundle) msg.obj);
            }
        };
        CAutoMgrServiceCmd cmd = CAutoMgrServiceCmd.CreateNew(Host.App());
        cmd.Open(Host.App(), ui, false, false, false, true, null);
        assertTrue(Host.Until(() -> CAutoMgr.Instance().IsWorking(), 5000));
        // Host.Fix sets the GPS value that the mode-1 answer reports.
        Host.Fix(50, 1000);
        Host.Pump();
        for (int Mode = 0; Mode < 2; Mode++) {
            Bundle b = new Bundle();
            b.putInt("Mode", Mode);
            b.putInt("GPSSpeed", 60);
            b.putFloat("AccelY", 1.0f);
            // Sends one request for mode 0 and one for mode 1, both claiming 60 km/h.
            cmd.PassbyMsg2Svc(25, 0, 0, b);
        }
        assertTrue(Host.Until(() -> answers.size() == 2, 2000));
        assertEquals(0, answers.get(0).getInt("Mode"));
        assertTrue(answers.get(0).getInt("RPM") > 0);
        assertEquals(1, answers.get(1).getInt("Mode"));
        assertTrue(answers.get(1).containsKey("AccelY"));
        // The answer carries 50 from the fix, not the 60 sent in the request.
        assertEquals(50, answers.get(1).getInt("GPSSpeed"));
        cmd.StopESoundService();
    }
}

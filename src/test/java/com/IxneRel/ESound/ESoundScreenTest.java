/*
 * Robolectric tests of the engine-sound screen, reached from the main screen's tab. Each test
 * waits for the local stub server's sound list to fill the carousel. The tests then start and stop
 * sounds, seek in music, open the pay prompt, retry a failed list, and follow the status header.
 * Shared static helpers poll views and the service singleton through Host.Until with time limits,
 * and the simulation test uses them too. Services and singletons outlive a test in this JVM, so
 * each test ends by waiting until CAutoMgr no longer reports working.
 */
package com.IxneRel.ESound;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.IxneRel.Main.MainActivity;
import com.IxneRel.StartupPop.CStartupPopup;
import com.NorteTix.CAutoMgr;
import com.NorteTix.CAutoMgrServiceCmd;
import com.PrisaTro.CPrisaTroJni;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apphost.Host;
import apphost.Views;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ESoundScreenTest {
    /**
     * This is the stub server's directory for the host the app fetches from. Fetched compares each
     * download byte for byte against the file under it, and one test sizes a local file from it.
     */
    static final String Www = "stubs/host/localserver/data/www/server.example/";

    /** The main screen, then its tab 声浪. */
    static void OpenTab() {
        Host.LaunchToMain();
        assertTrue(Host.Tap("gmenu_esound"));
        assertTrue(Host.Until(() -> Views.Find("frameLayout2") != null, 5000));
    }

    /** The engine-sound screen with the server's list in its carousel. */
    static CESoundFunc OpenESound() {
        OpenTab();
        // The thumb tip shows the first sound's name only after the list has arrived, so that text
        // is the sign the screen is ready.
        assertTrue(Host.Until(() -> Text("tv_thumb_tips").equals("V8跑车"), 10000));
        return CESoundFunc.Instance();
    }

    /**
     * A missing or non-text view gives an empty string, so waits can call equals on the result
     * without a null check.
     */
    static String Text(String id) {
        View v = Views.Find(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /**
     * Reads the service singleton's start flag directly, which is the same flag the play button
     * toggles.
     */
    static boolean Working() {
        return CAutoMgrServiceCmd.Instance().IsStartWorking;
    }

    /**
     * The caller's assignment or cast picks T, e.g. int for speed and float for GCurr. The named
     * private field is read by reflection.
     */
    static <T> T Gauge(String id, String field) {
        return ReflectionHelpers.getField(Views.Find(id), field);
    }

    /** The texts the service answers the screen with, by message kind (the last of each). */
    static Map<Integer, String> Listen() {
        // The handler runs on the main looper, so the map fills only as that looper runs and
        // callers read it inside Host.Until. String.valueOf turns a missing "Msg" into the text
        // null.
        Map<Integer, String> got = new HashMap<>();
        CAutoMgrServiceCmd.Instance().AddUIHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got.put(m.what, String.valueOf(((Bundle) m.obj).getString("Msg")));
            }
        });
        return got;
    }

    /** Taps the play button (it ignores taps within 1 s of the last) until the sound runs or not;
     *  a start's guide is closed with a tap, as a user would. */
    static void Play(boolean on) {
        // Each poll clicks only while the flag differs, so a state that already matches returns at
        // once without a click.
        assertTrue(Host.Until(() -> {
            if (Working() != on)
                Views.Find("menu_startwork").performClick();
            return Working() == on;
        }, 5000));
        if (on)
            CloseGuide();
    }

    /** The start's guide shows, and a tap closes it. */
    static void CloseGuide() {
        assertTrue(Host.Until(() -> Views.Find("HelpMsg") != null, 5000));
        // MainView is the guide's root. frameLayout2 showing again marks the sound screen as back
        // in front.
        assertTrue(Host.Tap("MainView"));
        assertTrue(Host.Until(() -> Views.Find("frameLayout2") != null, 3000));
    }

    /** Stops the sound, leaves the screen and waits until the engine has stopped. */
    static void Leave() {
        Play(false);
        assertTrue(Host.Tap("menu_dismiss"));
        // Both conditions are needed because the main screen can be in front before the engine,
        // which closes off the main thread, has stopped.
        assertTrue(Host.Until(() -> Host.Front() instanceof MainActivity && !CAutoMgr.Instance().IsWorking(), 10000));
    }

    /**
     * page is the carousel position counted from 0, so 1 is the second sound. The wait ends once
     * the info label names the page the scroll settled on.
     */
    static void Swipe(int page, String name) {
        ((RecyclerView) Views.Find("recyclerView0")).smoothScrollToPosition(page);
        assertTrue(Host.Until(() -> Text("baseinfo_tips").equals(name), 5000));
    }

    /**
     * True only when the download under the app's files dir has exactly the server file's bytes. A
     * missing file on either side throws and gives false, so the method also serves as a poll for
     * an unfinished download.
     */
    static boolean Fetched(String dir, String name) {
        try {
            return Arrays.equals(Files.readAllBytes(new File(Www + dir, name).toPath()),
                    Files.readAllBytes(new File(new File(Host.App().getFilesDir(), dir), name).toPath()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scans the stub server's rows for the table and matches when both key strings equal the given
     * values. A table never recorded gives null rows and false, and a row lacking a key is no
     * match because value is on the left of equals.
     */
    static boolean Recorded(String table, String key, String value, String key2, String value2) {
        JSONArray rows = LocalServers.Records().getJSONArray(table);
        for (int i = 0; rows != null && i < rows.size(); i++)
            if (value.equals(rows.getJSONObject(i).getString(key)) && value2.equals(rows.getJSONObject(i).getString(key2)))
                return true;
        return false;
    }

    /** GPS fixes 300 ms apart on Android's clock, 8 km/h faster each, until cond holds. */
    static boolean Accelerate(BooleanSupplier cond) {
        // At most 30 fixes, from 8 to 240 km/h. The clock moves 300 ms before each pump, so the
        // service sees fixes spaced in time. For example, a check for speed 16 can first hold
        // after the second fix.
        for (int i = 1; i <= 30; i++) {
            Host.Fix(8 * i, 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Host.Pump();
            if (cond.getAsBoolean())
                return true;
        }
        return false;
    }

    @Test
    public void TabShowsServerSoundsStartsThemAndStops() throws Exception {
        // a file already there at the server's size is kept, one of another size fetched again
        File cfg = new File(Host.App().getFilesDir(), "ESoundConfig");
        cfg.mkdirs();
        Files.write(new File(cfg, "V8.cfg").toPath(), new byte[(int) new File(Www + "ESoundConfig/V8.cfg").length()]);
        Files.write(new File(cfg, "V12.cfg").toPath(), new byte[3]);
        OpenESound();
        assertTrue(Host.Until(() -> Views.Find("video_view") != null, 5000));
        // The preview streams the first sound from its server URL, not from the local copy.
        assertEquals("https://server.example/ESoundWav/V8.wav", shadowOf((VideoView) Views.Find("video_view")).getVideoURIString());
        assertEquals("V8跑车", Text("baseinfo_tips"));
        assertEquals("使用帮助", Text("moreinfo_tips"));
        // Every listed sound's config and wav are fetched, not only the page on show.
        assertTrue(Host.Until(() -> Fetched("ESoundConfig", "V12.cfg") && Fetched("ESoundConfig", "L4.cfg")
                && Fetched("ESoundWav", "V8.wav") && Fetched("ESoundWav", "L4.wav") && Fetched("ESoundWav", "V12.wav"), 10000));
        assertEquals(0, Files.readAllBytes(new File(cfg, "V8.cfg").toPath())[0]);

        // start: permissions asked, the guide shows, the engine opens the downloaded sound file
        Map<Integer, String> got = Listen();
        assertTrue(Host.Tap("menu_startwork"));
        // Nothing was granted up front in this test, so a start first shows a permission prompt,
        // whose confirm button is clicked.
        assertTrue(Host.Until(() -> Views.FindText("好的") != null, 3000));
        Views.FindText("好的").performClick();
        assertTrue(Host.Until(() -> Views.Find("HelpMsg") != null, 5000));
        assertTrue(Text("HelpMsg").startsWith("1.请在开车时使用本功能"));
        CloseGuide();
        String wav = new File(Host.App().getFilesDir(), "ESoundWav/V8.wav").getAbsolutePath();
        // Message kind 17 must carry the absolute path of the downloaded V8.wav, not the server
        // URL.
        assertTrue(Host.Until(() -> wav.equals(got.get(17)), 10000));
        assertEquals("停止", Text("txt_play"));
        // The service's wake lock is read by reflection and must be held while the sound runs.
        PowerManager.WakeLock lock = ReflectionHelpers.getField(CAutoMgrServiceCmd.Instance(), "wakeLock");
        assertTrue(lock.isHeld());

        // the gauges follow the service's speed and acceleration
        assertTrue(Accelerate(() -> (int) Gauge("speedMeterView", "speed") >= 16 && (float) Gauge("v_GForce", "GCurr") > 0));

        // stop: the service closes, the server hears the start and the end
        Play(false);
        assertEquals("实车声浪", Text("txt_play"));
        assertFalse("the CPU may sleep again", lock.isHeld());
        assertTrue(Host.Until(() -> !CAutoMgr.Instance().IsWorking(), 8000));
        // The server must have rows for ES001 with Status 0 and with Status 3.
        assertTrue(Recorded("ESoundWork", "ESId", "ES001", "Status", "0"));
        assertTrue(Recorded("ESoundWork", "ESId", "ES001", "Status", "3"));
        Leave();
    }

    @Test
    public void SoundWithMusicShowsProgressSeeksAndMovesOn() {
        String L4 = "https://server.example/ESoundWav/L4.wav";
        // A 1,000,000 ms duration for the L4 URL shows as 16:40 on the total-time label (1000 s is
        // 16 min 40 s).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(L4), new ShadowMediaPlayer.MediaInfo(1000000, 0));
        Host.GrantAll();
        OpenESound();
        Swipe(1, "直列四缸");
        assertTrue(Host.Until(() -> Views.Find("video_view") != null
                && L4.equals(shadowOf((VideoView) Views.Find("video_view")).getVideoURIString()), 5000));
        Play(true);
        assertTrue(Host.Until(() -> Views.Find("seek_view") != null && Text("tv_total_time").equals("16:40"), 8000));
        // The string compare works because both labels are zero-padded mm:ss.
        assertTrue(Text("tv_current_time").compareTo("01:00") < 0);

        // a drag to the end of the bar seeks the service's player there
        View bar = Views.Find("sb_progress");
        // x lies at 99% of the track between the paddings, which is about 990 s of 1000, or 16:30.
        // The check that follows asks for at least 16:10 to allow some slack.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.99f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        // The UP comes 50 ms after the DOWN at the same x, so the bar sees a tap at one point
        // rather than a drag across it.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        assertTrue(Host.Until(() -> Text("tv_current_time").compareTo("16:10") >= 0, 5000));

        // played to its end: the carousel moves on; the next sound is not enabled, so it plays on
        assertTrue(Host.Until(() -> "V12超跑没有开通，已经忽略".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The flag stays set because the sound keeps playing after the skip.
        assertTrue(Working());
        Leave();
    }

    @Test
    public void SoundNotEnabledOpensPayPromptUntilPaid() {
        Host.GrantAll();
        CESoundFunc f = OpenESound();
        // The wait continues only once CStartupPopup's IsRunning flag has cleared.
        assertTrue(Host.Until(() -> !(boolean) ReflectionHelpers.getField(CStartupPopup.Instance(), "IsRunning"), 5000));
        Swipe(2, "V12超跑");
        assertTrue(Host.Tap("menu_startwork"));
        // Starting a sound that is not enabled records a Startups row with Mode ESoundPay and ESId
        // ES003 on the server, and then the guide shows.
        assertTrue(Host.Until(() -> Recorded("Startups", "Mode", "ESoundPay", "ESId", "ES003"), 5000));
        CloseGuide();
        assertFalse(Working());
        assertEquals("实车声浪", Text("txt_play"));

        // once paid the sound shows what was bought and starts
        f.UpdatePayInfo("ES003", new JSONObject().fluentPut("Tips", "已开通V12超跑").fluentPut("Func", new JSONObject()));
        assertEquals("已开通V12超跑", Text("moreinfo_tips"));
        Map<Integer, String> got = Listen();
        Play(true);
        assertTrue(Host.Until(() -> String.valueOf(got.get(17)).endsWith("ESoundWav/V12.wav"), 10000));
        Leave();
    }

    @Test
    public void ListFailedShowsRetry() {
        Host.LaunchToMain();
        LocalServers.Down(true);
        // finally brings the server back even if an assertion fails, because the stub server's
        // state outlives this test.
        try {
            assertTrue(Host.Tap("gmenu_esound"));
            assertTrue(Host.Until(() -> Views.Find("btn_retry") != null, 10000));
            assertEquals("", Text("baseinfo_tips"));
        } finally {
            LocalServers.Down(false);
        }
        assertTrue(Host.Tap("btn_retry"));
        // The retry button is gone right after the tap, before the list reloads.
        assertNull(Views.Find("btn_retry"));
        assertTrue(Host.Until(() -> Text("tv_thumb_tips").equals("V8跑车") && Text("baseinfo_tips").equals("V8跑车"), 10000));
        Leave();
    }

    @Test
    public void MoreInfoActions() {
        OpenESound();
        assertTrue(Host.Tap("moreinfo"));
        assertTrue(Host.Until(() -> Text("Title").equals("帮助"), 5000));
        assertTrue(Host.Tap("closeParent"));
        assertTrue(Host.Tap("baseinfo"));
        assertTrue(Host.Until(() -> Views.FindText("V8跑车：8缸自然吸气，转速越高声浪越响") != null, 5000));
        Leave();
    }

    @Test
    public void HeadStatusAndVolumePrompt() {
        Host.GrantAll();
        OpenESound();
        // below full volume the screen in front asks for it
        AudioManager am = (AudioManager) Host.App().getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The front activity is told it has window focus before the volume changes.
        Host.Stack.get(Host.Stack.size() - 1).windowFocusChanged(true);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        // Each volume change is followed by a change notice on the system settings URI, so an
        // observer there re-reads the volume.
        Host.App().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        assertTrue(Host.Until(() -> Views.FindText("音量提示") != null, 3000));
        am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        Host.App().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        assertTrue(Host.Until(() -> Views.FindText("音量提示") == null, 3000));

        // playing: Bluetooth off, a tap opens its settings; a Bluetooth speaker shows connected
        Play(true);
        assertTrue(Host.Until(() -> Text("head_tips").equals("蓝牙未打开\n点击打开蓝牙"), 5000));
        assertTrue(Host.Tap("head_status"));
        // Host.Outside holds intents started outside the app, and the latest must be the Bluetooth
        // settings action.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, Host.Outside.get(Host.Outside.size() - 1).getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        // The A2DP device is added as a connected output, which the header must report as a
        // connected speaker.
        shadowOf(am).addOutputDevice(speaker, true);
        assertTrue(Host.Until(() -> Text("head_tips").equals("蓝牙音响\n已连接") && Views.Find("BTStatus") != null, 3000));

        // GPS lost, then back
        LocationManager lm = (LocationManager) Host.App().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertTrue(Host.Until(() -> Text("head_tips").equals("GPS信号丢失") && Views.Find("gps_status") != null, 5000));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fixes from Accelerate bring GPS back, after which the header shows Bluetooth again
        // and the GPS icon goes.
        assertTrue(Accelerate(() -> Text("head_tips").equals("蓝牙音响\n已连接") && Views.Find("gps_status") == null));
        Leave();
    }

    @Test
    public void ScreenClosedWhileSoundPlaysLeavesNothingRunning() {
        Host.GrantAll();
        CESoundFunc f = OpenESound();
        Play(true);
        // This runs while playing, so the close that follows comes after a page was drawn without
        // its tips and with a null last argument.
        f.DispThumb(new JSONObject().fluentPut("ESName", "V8跑车"), new ImageView(Host.App()), null); // a page without its tips
        Host.Front().finish();
        assertTrue(Host.Until(() -> Host.Front() instanceof MainActivity && !CAutoMgr.Instance().IsWorking(), 10000));
        // After the close, the screen's accel handler must be off the service's list and its timer
        // and motion handler must hold no pending work.
        List<Handler> ui = ReflectionHelpers.getField(CAutoMgrServiceCmd.Instance(), "UIHandlerList");
        assertFalse(ui.contains(f.PushAccelYUIHandler));
        assertFalse(ReflectionHelpers.callInstanceMethod(f.PushAccelYTimer, "hasMessagesOrCallbacks"));
        assertFalse(ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(f, "RecvCalcResultMotionHdl"), "hasMessagesOrCallbacks"));
    }

    @Test
    public void EngineMessageKeepsItsArgument() {
        CPrisaTroJni jni = new CPrisaTroJni();
        int[] got = {-1};
        jni.UIHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got[0] = m.arg1;
            }
        };
        // The main looper must idle before the handler runs, and the arg 3 passed in must arrive
        // as arg1.
        jni.PassbyMsgToUI("", CPrisaTroJni.Msg_StatusMsg, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, got[0]);
    }

    @Test
    public void TabRefusedWhileDrivingTestRuns() {
        Host.LaunchToMain();
        Host.GrantAll();
        // StartWorkBtn starts the driving service, whose flag must be set before the tab is tried.
        assertTrue(Host.Tap("StartWorkBtn"));
        assertTrue(Host.Until(() -> CAutoMgrServiceCmd.Instance().IsStartWorking, 5000));
        assertTrue(Host.Tap("gmenu_esound"));
        assertEquals("智能陪驾运行中，请结束后再进入声浪系统", ShadowToast.getTextOfLatestToast());
        // The 300 ms wait shows that no screen change happened after the refusal.
        Host.Wait(300);
        assertTrue(Host.Front() instanceof MainActivity);
        // A second tap stops the service, so the next test starts without it.
        assertTrue(Host.Tap("StartWorkBtn"));
        assertTrue(Host.Until(() -> !CAutoMgr.Instance().IsWorking(), 10000));
    }
}

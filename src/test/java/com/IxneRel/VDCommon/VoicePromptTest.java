/*
 * Checks the voice-prompt settings list and the rules CVehicleDynamicEvent applies before it plays
 * a prompt through CVDPlayerSoundPool. Fresh clears the static Instance field of
 * CVehicleDynamicEvent by reflection and empties the shadow SoundPool's play record. Event builds
 * the message-19 bundle the handler takes through PassbyMsg. Played counts the playbacks of a
 * prompt's raw resource. The settings test works the UI and reads the "VDPlayConfig." preference
 * keys, which CVDPlayerConfig.IsPlayEnable follows.
 */
package com.IxneRel.VDCommon;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Main.MainActivity;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.DrivingTestTest;
import com.NorteTix.CAutoMgr;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import apphost.Host;
import apphost.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// J5 voice-prompt settings, and the rules a vehicle-dynamics event's prompt follows
@RunWith(RobolectricTestRunner.class)
public class VoicePromptTest {
    /** The prompts' SoundPool with its plays cleared, and a prompt handler without earlier plays. */
    static ShadowSoundPool Fresh() {
        ReflectionHelpers.setStaticField(CVehicleDynamicEvent.class, "Instance", null);
        CVDPlayerSoundPool.Instance().Initialize();
        ShadowSoundPool sp = shadowOf(CVDPlayerSoundPool.Instance().Pool);
        sp.clearPlayed();
        return sp;
    }

    static int Played(ShadowSoundPool sp, String Name) {
        // ResName turns a prompt name into a raw resource name, and getIdentifier looks it up in
        // this package, so each count is per sound resource.
        return sp.getResourcePlaybacks(Host.App().getResources().getIdentifier(CVDPlayerSoundPool.ResName(Name), "raw", Host.App().getPackageName())).size();
    }

    /** A vehicle-dynamics result as the service hands it on (message 19), not uploaded. */
    static void Event(String Type, String Reason, int GPSSpeed, double AccelY) {
        JSONObject e = new JSONObject();
        e.put("Type", Type);
        e.put("Reason", Reason);
        e.put("GPSSpeed", GPSSpeed);
        e.put("AccelY", AccelY);
        e.put("NoCommitSvr", true);
        Bundle b = new Bundle();
        b.putString("Msg", e.toJSONString());
        Message m = Message.obtain();
        m.what = 19;
        m.obj = b;
        CVehicleDynamicEvent.Instance().PassbyMsg(m);
    }

    static CheckBox Box(String Name) {
        // The checkbox is found by R.id.isselect in the row view two parents above the label text.
        return ((View) Views.FindText(Name).getParent().getParent()).findViewById(R.id.isselect);
    }

    @Test
    public void SettingsListStoresChoicesAndResets() {
        Host.LaunchToMain();
        Host.GrantAll();
        Host.Tap("StartWorkBtn");
        assertTrue(Host.Until(() -> Views.Find("RunningTips") != null, 3000));
        Host.Tap("RunningTips");
        assertTrue(Host.Until(() -> Host.Front() instanceof ActivityFullScreenCommon && Views.FindText("十级急刹") != null, 3000));
        CVDPlayerConfig cfg = CVDPlayerConfig.Instance();
        // Defaults: the level-10 brake prompt starts off and the perfect-driving prompt starts on.
        assertFalse(Box("十级急刹").isChecked());
        assertTrue(Box("达成完美驾驶").isChecked());
        Box("十级急刹").performClick();
        Box("达成完美驾驶").performClick();
        // Each click stores 1 or 0 under "VDPlayConfig." plus the name. The -1 default would show
        // that the key was never written.
        assertEquals(1, Preferences.getInt("VDPlayConfig.十级急刹", -1));
        assertEquals(0, Preferences.getInt("VDPlayConfig.达成完美驾驶", -1));
        assertTrue(cfg.IsPlayEnable("十级急刹"));
        assertFalse(cfg.IsPlayEnable("达成完美驾驶"));

        Host.Tap("btnOK3");
        // btnOK3 restores both boxes to their defaults, and IsPlayEnable follows without a
        // restart.
        assertTrue(Host.Until(() -> !Box("十级急刹").isChecked() && Box("达成完美驾驶").isChecked(), 2000));
        assertFalse(cfg.IsPlayEnable("十级急刹"));
        assertTrue(cfg.IsPlayEnable("达成完美驾驶"));
        Host.Tap("BtnOK");
        assertTrue(Host.Until(() -> Host.Front() instanceof MainActivity, 2000));
        // StopTest ends the session that StartWorkBtn began and waits for the engine to stop.
        DrivingTestTest.StopTest();
        assertFalse(CAutoMgr.Instance().IsWorking());
    }

    @Test
    public void BrakePromptNeedsSpeedAnEnabledNameAndAGap() {
        Host.Init();
        ShadowSoundPool sp = Fresh();
        Event("HiAccBrake", "急刹车", 5, -4);
        CVehicleDynamicEvent.Instance().DisableNotifyVDList.add("鄙视你");
        // 5 km/h is too slow for a brake prompt, and at 30 km/h the name is in
        // DisableNotifyVDList, so both events stay silent.
        Event("HiAccBrake", "急刹车", 30, -4);
        assertEquals("silent at 5 km/h and when disabled", 0, Played(sp, "鄙视你"));
        CVehicleDynamicEvent.Instance().DisableNotifyVDList.remove("鄙视你");
        Event("HiAccBrake", "急刹车", 30, -4);
        assertEquals(1, Played(sp, "鄙视你"));
        // This comes right after the brake prompt, so it falls inside the 2-second gap and is
        // dropped, not delayed.
        Event("HiAccBrake", "急加速", 30, 3);
        assertEquals("2 s gap", 0, Played(sp, "你在开飞机"));
        Host.Wait(2000);
        Event("HiAccBrake", "急加速", 3, 3);
        assertEquals("no speed check for a hard acceleration", 1, Played(sp, "你在开飞机"));
    }

    @Test
    public void ForcedPromptsStay900msApart() {
        Host.Init();
        ShadowSoundPool sp = Fresh();
        // Two forced prompts in a row: the first plays at once and the second is held back, then
        // plays within 2 seconds.
        Event("SnakeWarning", "", 30, 0);
        Event("AccelYShockTransmission", "", 30, 0);
        assertEquals(1, Played(sp, "稳点"));
        assertEquals("the second waits", 0, Played(sp, "变速箱耸动"));
        assertTrue(Host.Until(() -> Played(sp, "变速箱耸动") == 1, 2000));
    }

    @Test
    public void Level10PromptReplacesTheCommonOne() {
        Host.Init();
        ShadowSoundPool sp = Fresh();
        CVDPlayerConfig cfg = CVDPlayerConfig.Instance();
        // A name that was never registered counts as disabled.
        assertFalse(cfg.IsPlayEnable("未登记的提示"));
        Event("HiAccBrakeLv10", "急刹车", 30, -6.0);
        assertEquals("level 10 off by default", 0, Played(sp, "急刹十"));
        Preferences.saveInt("VDPlayConfig.十级急刹", 1);
        // With level 10 enabled, the common brake prompt is replaced, yet IsPlayEnable still
        // reports it on. The silence comes from the replacement, not from the setting.
        Event("HiAccBrake", "急刹车", 30, -6.0);
        Event("HiAccBrakeLv10", "急刹车", 30, -6.0);
        assertEquals("replaced by level 10", 0, Played(sp, "鄙视你"));
        assertEquals(1, Played(sp, "急刹十"));
        assertTrue(cfg.IsPlayEnable("鄙视你"));
    }
}

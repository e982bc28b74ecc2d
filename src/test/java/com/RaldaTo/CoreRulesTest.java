/*
 * Pins down the helper rules the app leans on: percentages, parsing, range mapping, clamping and
 * time formatting in MathFunc, and the lenient JSON getters of Util, which turn missing, null or
 * unparsable values into zero, false, an empty string or empty containers. It also checks how
 * CStorageManager names and counts day report files, that the generated user id is kept in
 * preferences and read back, and that the crash handler writes a log to the Crash folder and then
 * hands the crash on to the handler that was there before. Tests that need the running app call
 * Host.Init or launch to the main screen first.
 */
package com.RaldaTo;

import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.RaldaTo.Common.MathFunc;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import apphost.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    static void StartToMain() {
        Host.LaunchToMain();
    }

    @Test
    public void MathRules() {
        // 1 of 3 gives 33, so the percentage is truncated, not rounded; a total of 0 gives 0
        // rather than a division by zero.
        assertEquals(33, MathFunc.P100(1, 3));
        assertEquals(0, MathFunc.P100(5, 0));
        assertEquals(42, MathFunc.parseLong(" 42 "));
        for (String bad : new String[]{null, "", "4.2", "abc"})
            assertEquals(0, MathFunc.parseLong(bad));
        // The mapping is linear: 100 is halfway from 0 to 200, so the result is halfway from 1.6
        // to 0.2, that is 1.6 − 0.7 = 0.9.
        assertEquals(0.9, MathFunc.RangeMap(100, 0, 200, 1.6, 0.2), 1e-9); // the pedal's falling map
        assertEquals(1, MathFunc.clamp(0, 1, 10));
        assertEquals(10, MathFunc.clamp(12, 1, 10));
        // clamp also takes floats and returns an object, hence the floatValue call.
        assertEquals(0.4f, MathFunc.clamp(0.7f, -0.4f, 0.4f).floatValue(), 0);
        // Calendar months count from 0, so month 11 prints as 12 in the expected string.
        long t = new GregorianCalendar(2026, 11, 5, 8, 5, 9).getTimeInMillis();
        assertEquals("20261205080509", MathFunc.LongTime2Str(t, "yyyyMMddHHmmss"));
    }

    @Test
    public void JsonGettersReadTextNumbersAndMissingValues() {
        JSONObject j = JSON.parseObject("{\"i\":\"12\",\"f\":\"2.5\",\"l\":\"123456789012\",\"n\":7,\"b\":\"true\","
                + "\"e\":\"\",\"x\":\"abc\",\"o\":{\"a\":1},\"a\":[1,2],\"nul\":null}");
        assertEquals(12, Util.getInt(j, "i"));
        // Text numbers are parsed and truncated, so "2.5" read as an int or a long gives 2.
        assertEquals(2, Util.getInt(j, "f"));
        assertEquals(123456789012L, Util.getLong(j, "l"));
        assertEquals(2, Util.getLong(j, "f"));
        // getString gives a JSON number back as its text.
        assertEquals("7", Util.getString(j, "n"));
        assertTrue(Util.getBoolean(j, "b"));
        // e is empty text, x is text that is not a number, nul is a JSON null and none is an
        // absent key; each one reads as 0, false or an empty container instead of throwing.
        for (String k : new String[]{"e", "x", "nul", "none"}) {
            assertEquals(k, 0, Util.getInt(j, k));
            assertEquals(k, 0, Util.getLong(j, k));
            assertFalse(k, Util.getBoolean(j, k));
            assertEquals(k, 0, Util.getJSONArray(j, k).size());
            assertEquals(k, 0, Util.getJSONObject(j, k).size());
        }
        // A missing key gives "" from getString, while getJSONObjectNull keeps null, so callers
        // can tell absent from empty.
        assertEquals("", Util.getString(j, "none"));
        assertNull(Util.getJSONObjectNull(j, "none"));
        assertEquals(1, Util.getJSONObject(j, "o").getIntValue("a"));
        assertEquals(2, Util.getJSONArray(j, "a").size());
        assertFalse(Util.CheckNull((Boolean) null));
        assertEquals("", Util.CheckNull((String) null));
        assertEquals(0, Util.CheckNull((Integer) null));
        assertEquals(0, Util.CheckNull((JSONObject) null).size());
        assertNotEquals(0, Util.NameToDrawableId("starh"));
        // A name that matches no drawable gives id 0.
        assertEquals(0, Util.NameToDrawableId("no_such_drawable"));
    }

    @Test
    public void StorageNamesDayFilesInYearFolders() throws Exception {
        Host.Init();
        // A yyyyMMdd number becomes <report dir>/<year>/<yyyyMMdd>, and the year folder is created
        // along the way.
        File day = CStorageManager.ToFileName(20261205);
        assertEquals(new File(new File(CStorageManager.GetReportSaveDir(), "2026"), "20261205"), day);
        assertTrue(day.getParentFile().isDirectory());
        // A month of 13, a 30th of February, a seven-digit number and 0 are all refused with null.
        for (long bad : new long[]{20261305, 20260230, 2026125, 0})
            assertNull(String.valueOf(bad), CStorageManager.ToFileName(bad));
        CAutoApp.Str2File("a", day);
        CAutoApp.Str2File("b", CStorageManager.ToFileName(20251231));
        CAutoApp.Str2File("c", new File(day.getParentFile(), "notes.txt"));
        CAutoApp.Str2File("d", new File(day.getParentFile(), "20261399"));
        CStorageManager.Initializ(true);
        // Only the two files named after real days are counted: notes.txt and 20261399 (month 13)
        // in the same folder are skipped.
        assertEquals(2, CStorageManager.Instance().GetStorageCount());
        CAutoApp.Str2File("e", CStorageManager.ToFileName(20261206));
        // The count is not updated on its own; LoadStorageDir rescans the folders, and only then
        // does the third day file count.
        CStorageManager.Instance().LoadStorageDir();
        assertEquals(3, CStorageManager.Instance().GetStorageCount());
    }

    @Test
    public void StartKeepsOneUserId() {
        StartToMain();
        long id = CAutoApp.PhoneId;
        // The id has nine digits, from 100000000 to 999999999, and is also saved as text under
        // Config.Uin.
        assertTrue(String.valueOf(id), id >= 100000000L && id <= 999999999L);
        assertEquals(String.valueOf(id), Preferences.getString("Config.Uin", ""));
        CAutoApp.PhoneId = 0;
        assertEquals(id, CAutoApp.GenUin());              // read back, not made again
        assertEquals(id, CAutoApp.PhoneId);
        // ForceChangeUin replaces the kept id, and GenUin and GenUinStr then report the new one.
        CAutoApp.ForceChangeUin(123456789L);
        assertEquals(123456789L, CAutoApp.GenUin());
        assertEquals("123456789", CAutoApp.GenUinStr());
    }

    @Test
    public void CrashIsLoggedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new ArrayList<>();
        // A recording handler is set as the earlier default, so the test can see what the app's
        // handler passes on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        try {
            StartToMain(); // the start installs the crash handler over the one there was
            Thread t = new Thread(() -> {
                throw new IllegalStateException("crash-for-test");
            });
            t.start();
            t.join();
            // Exactly one throwable reached the earlier handler, and it is the one the thread
            // threw.
            assertEquals(1, handed.size());
            assertEquals("crash-for-test", handed.get(0).getMessage());
            File[] logs = CAutoApp.GetBaseStorageDir("Crash").listFiles();
            assertEquals(1, logs.length);
            assertTrue(CAutoApp.File2Str(logs[0]).contains("IllegalStateException: crash-for-test"));
        } finally {
            // Putting back the earlier handler stops the app's handler from outliving this test in
            // the shared JVM.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

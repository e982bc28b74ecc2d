/*
 * Checks the test-data uploads (all day files, or a single day) and the incremental sensor-file
 * upload against a local server that records each user's uploaded sizes and the day files it
 * touched. StartToMain resets those records and clears the IsRunning flags of the upload
 * singletons. A test then writes day files or sparse .sen files into app storage, starts an upload
 * and polls Host.Until until it ends. Uploaded and Touched read the server's records back, so
 * assertions compare byte sizes per file name. Steps within a test run in order, because later
 * uploads depend on the server state and on the LastUpload.txt that earlier steps left.
 */
package com.IxneRel.Main;

import android.app.Activity;

import com.IxneRel.Common.CFuncCommon;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

import apphost.Host;
import apphost.Views;
import localserver.LocalServers;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    static Activity StartToMain() {
        Host.LaunchToMain();
        Host.Wait(300);
        // The records are cleared only after the launch and the wait, so Uploaded and Touched
        // reflect what the test body causes rather than anything the launch sent.
        LocalServers.Reset();
        // singletons outlive a test: an upload another test left in flight must not block this one
        CTestDataUpload.Instance().IsRunning = false;
        CWavSensorUpload.Instance().IsRunning = false;
        return Host.Front();
    }

    static File Day(long DateNum, String text) {
        // The server records the file's byte length, so a text of "aaaa" later appears as 4 in
        // Uploaded.
        File f = CStorageManager.ToFileName(DateNum);
        CAutoApp.Str2File(text, f);
        return f;
    }

    static JSONObject Uploaded(String kind) {
        // Walks Uploads, then the upload kind, then this user's uid. No entry becomes an empty
        // object, so assertEquals against parsed JSON still works when nothing was sent.
        JSONObject up = LocalServers.Records().getJSONObject("Uploads").getJSONObject(kind).getJSONObject(String.valueOf(CFuncCommon.Uid));
        return up == null ? new JSONObject() : up;
    }

    static int Touched(long DateNum) {
        // Counts the Touched entries for one DateNum, which tells how many times that day's data
        // was sent. A missing array counts as zero.
        JSONArray t = LocalServers.Records().getJSONArray("Touched");
        int n = 0;
        for (int i = 0; t != null && i < t.size(); i++)
            n += t.getJSONObject(i).getLongValue("DateNum") == DateNum ? 1 : 0;
        return n;
    }

    static boolean TestDataUpload() {
        AtomicInteger done = new AtomicInteger();
        // The listener only increments the counter, so a run that never calls it back fails the
        // 10-second wait and the method returns false.
        CTestDataUpload.Instance().Upload(done::incrementAndGet);
        return Host.Until(() -> done.get() == 1, 10000);
    }

    @Test
    public void TestDataUploadSendsWhatDiffers() {
        StartToMain();
        Day(20261201, "aaaa");
        File second = Day(20261202, "bbbbbbbb");
        // A .tmp file beside the day files and a file under another report directory must both be
        // ignored, which the exact two-key expectation below checks.
        CAutoApp.Str2File("x", new File(second.getParentFile(), "20261203.tmp"));
        CAutoApp.Str2File("x", new File(CAutoApp.GetBaseStorageDir("Report/0999"), "20261204"));
        assertTrue(TestDataUpload());
        // The values are the byte sizes: 4 for "aaaa" and 8 for "bbbbbbbb".
        assertEquals(JSON.parseObject("{\"20261201\":4,\"20261202\":8}"), Uploaded("TestDataUpload"));
        assertTrue(Host.Until(() -> Touched(20261202) == 1 && Touched(20261201) == 1, 5000));

        // The second day grows from 8 to 10 bytes and becomes the only file that differs, so its
        // touch count rises to 2 and the first day's stays at 1.
        CAutoApp.Str2File("bbbbbbbbcc", second);
        assertTrue(TestDataUpload());
        assertEquals(10, Uploaded("TestDataUpload").getIntValue("20261202"));
        assertTrue(Host.Until(() -> Touched(20261202) == 2, 5000));
        assertEquals(1, Touched(20261201));
        assertTrue(TestDataUpload()); // nothing differs: the listener still hears the end
        assertFalse(CTestDataUpload.Instance().IsRunning);
    }

    @Test
    public void DateNumUploadSendsThatDayOnly() {
        StartToMain();
        Day(20261201, "aaaa");
        Day(20261202, "bb");
        AtomicInteger result = new AtomicInteger(9);
        // A return of 0 means the upload started for a day that has a file. The listener then
        // reports 0. The initial 9 keeps a value that was never set from passing.
        assertEquals(0, CTestDataUploadDateNum.Instance().Upload(20261202, result::set));
        assertTrue(Host.Until(() -> result.get() == 0, 10000));
        // Only the requested day is sent, although 20261201 also has a file.
        assertEquals(JSON.parseObject("{\"20261202\":2}"), Uploaded("TestDataUpload"));
        assertEquals(-1, CTestDataUploadDateNum.Instance().Upload(20261203, result::set)); // no file that day
        assertEquals(-1, CTestDataUploadDateNum.Instance().Upload(20261301, result::set)); // no date
    }

    static File Sen(String name, long size) throws Exception {
        File dir = CAutoApp.GetBaseStorageDir("WavSensor");
        File f = new File(dir, name);
        // setLength alone fixes the size that the upload and the 100 MB check see; no bytes are
        // written.
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size); // sparse: a 101 MB file costs no disk
        }
        return f;
    }

    static void WavUpload(Activity a, String summary) {
        CWavSensorUpload.Instance().Upload(a, false);
        // Waits until the run has ended and its summary text is shown, with every visible text as
        // the failure message. The wait dialog must be gone by then. Clicking the confirm button
        // and pumping leaves no dialog open for the next upload.
        assertTrue(Views.Texts().toString(), Host.Until(() -> !CWavSensorUpload.Instance().IsRunning && Views.FindText(summary) != null, 10000));
        assertFalse(CWavSensorUpload.Instance().WaitUploadDialog.isShowing());
        Views.FindText("确定").performClick();
        Host.Pump();
    }

    @Test
    public void WavSensorUploadIsIncrementalAndSkipsBigFiles() throws Exception {
        Activity a = StartToMain();
        File first = Sen("20261201080000.sen", 1000);
        Sen("20261202080000.sen", 101L * 1024 * 1024);
        Sen("20261203080000.sen", 2000);
        // The .txt file beside the .sen files is never counted as a sensor file.
        CAutoApp.Str2File("not raw data", new File(first.getParentFile(), "20261209080000.txt"));
        // Of the three .sen files, the 101 MB one is over the 100 MB limit, so the summary reports
        // 2 uploaded and 1 skipped.
        WavUpload(a, "数据上传结束，成功上传2个文件,1个文件因超过100M未能上传");
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof net.oschina.app.ui.dialog.WaitDialog));
        assertEquals(JSON.parseObject("{\"20261201080000.sen\":1000,\"20261203080000.sen\":2000}"), Uploaded("WavSensorDataUpload"));
        File last = new File(first.getParentFile(), "LastUpload.txt");
        // LastUpload.txt holds the name, without extension, of the newest file uploaded. The
        // skipped file 20261202 lies between the two that were sent.
        assertEquals("20261203080000", CAutoApp.File2Str(last));

        Sen("20261204080000.sen", 500);
        Sen("20261201080000.sen", 1500); // older than the last upload: left alone
        // Only 20261204 is newer than the marker, so one file goes up, and the server keeps 1000
        // for the rewritten 20261201.
        WavUpload(a, "数据上传结束，成功上传1个文件");
        assertEquals(1000, Uploaded("WavSensorDataUpload").getIntValue("20261201080000.sen"));
        assertEquals(500, Uploaded("WavSensorDataUpload").getIntValue("20261204080000.sen"));

        assertTrue(last.delete()); // from the start again: only sizes the server lacks go up
        // With no marker all four files are looked at: 20261201 changed from 1000 to 1500 and is
        // sent, 20261203 and 20261204 match the server, and 20261202 is still too big.
        WavUpload(a, "数据上传结束，成功上传1个文件,1个文件因超过100M未能上传");
        assertEquals(1500, Uploaded("WavSensorDataUpload").getIntValue("20261201080000.sen"));
        assertEquals("20261204080000", CAutoApp.File2Str(last));
    }

    @Test
    public void ServerDownLeavesUploadsReady() throws Exception {
        Activity a = StartToMain();
        Day(20261201, "aaaa");
        File sen = Sen("20261201080000.sen", 100);
        AtomicInteger listened = new AtomicInteger(), result = new AtomicInteger(9);
        // While the server is down, every upload path must end without recording anything. The
        // test-data run stops running, the single-day upload reports -1, and the sensor upload
        // writes no marker.
        LocalServers.Down(true);
        try {
            CTestDataUpload.Instance().Upload(listened::incrementAndGet);
            assertTrue(Host.Until(() -> !CTestDataUpload.Instance().IsRunning, 10000));
            assertEquals(0, CTestDataUploadDateNum.Instance().Upload(20261201, result::set));
            assertTrue(Host.Until(() -> result.get() == -1, 10000));
            CWavSensorUpload.Instance().Upload(a, false);
            assertTrue(Host.Until(() -> !CWavSensorUpload.Instance().IsRunning, 10000));
            assertFalse(CWavSensorUpload.Instance().WaitUploadDialog.isShowing());
            assertFalse(new File(sen.getParentFile(), "LastUpload.txt").exists());
        } finally {
            // The server is brought back even if an assertion fails, so the steps after the block
            // see it up.
            LocalServers.Down(false);
        }
        // Once the server is back, the same day file and sensor file go up in full.
        assertTrue(TestDataUpload());
        assertEquals(4, Uploaded("TestDataUpload").getIntValue("20261201"));
        WavUpload(a, "数据上传结束，成功上传1个文件");
        assertEquals(100, Uploaded("WavSensorDataUpload").getIntValue("20261201080000.sen"));

        // down after the first of two files: the upload ends, the second waits for the next one
        Sen("20261202080000.sen", 200);
        Sen("20261203080000.sen", 300);
        CWavSensorUpload.Instance().Upload(a, false);
        // A marker naming the first new file shows that file was sent. Only then is the server
        // taken down, so the second file fails mid-run.
        assertTrue(Host.Until(() -> "20261202080000".equals(CAutoApp.File2Str(new File(sen.getParentFile(), "LastUpload.txt"))), 10000));
        LocalServers.Down(true);
        try {
            assertTrue(Host.Until(() -> !CWavSensorUpload.Instance().IsRunning, 10000));
        } finally {
            LocalServers.Down(false);
        }
        assertFalse(CWavSensorUpload.Instance().WaitUploadDialog.isShowing());
        // The summary counts just the one file that reached the server before it went down.
        assertNotNull(Views.FindText("数据上传结束，成功上传1个文件"));
        Views.FindText("确定").performClick();
        Host.Pump();
        // The next run starts after the marker and sends only the 300-byte file that is left.
        WavUpload(a, "数据上传结束，成功上传1个文件");
        assertEquals(300, Uploaded("WavSensorDataUpload").getIntValue("20261203080000.sen"));
    }
}

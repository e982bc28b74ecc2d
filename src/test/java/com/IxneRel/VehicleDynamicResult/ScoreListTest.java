/*
 * Covers the score list, a car's score page and the list dialog framework that hosts them in
 * ActivityFullScreenCommon, where CListCommonDialog draws the rows that a ListCommonDialogDataSrc
 * supplies. Report posts JSON as this user straight to the app's server URL, and Trip uses it to
 * record one trip and one hard brake per speed given. OpenMain resets the server and waits until
 * the main screen's first score-list query has ended, which Querying reads from the private
 * IsQuery flag. Cells and Rows look only at the ListView's laid-out children under the tall screen
 * set by the Config qualifier, and Cells shows which cell class drew each row.
 */
package com.IxneRel.VehicleDynamicResult;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.Main.MainActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.Host;
import apphost.Views;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// J6 score list, J7 scores; the list framework and the full-screen host they run in
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ScoreListTest {
    /** What earlier trips of this user left on the server, as the app reports them. */
    static void Report(JSONObject p) throws Exception {
        // NO_PROXY connects directly to the local server.
        HttpURLConnection c = (HttpURLConnection) new URL(CFuncCommon.BaseURL).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            // fluentPut changes p itself and sets this user's uid on it, replacing any uid it
            // already had.
            os.write(p.fluentPut("uid", String.valueOf(CFuncCommon.Uid)).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails at once, so a seeding step that didn't go through can't
        // pass unnoticed.
        assertEquals(200, c.getResponseCode());
    }

    /** A trip of that car (10 minutes, 6 km) with a hard brake at each speed given. */
    static void Trip(JSONObject car, String... brakes) throws Exception {
        // The car object is cloned so the trip fields stay off the caller's object. 600 s and 6000
        // m later show as 6.0 km and 36.0 km/h.
        Report(((JSONObject) car.clone()).fluentPut("CMD", "Driving51Working").fluentPut("BeginWorkTime", 1)
                .fluentPut("RunningTime", 600).fluentPut("DrivingMetre", 6000));
        for (String speed : brakes)
            Report(new JSONObject().fluentPut("CMD", "CommitTestData").fluentPut("CarName", car.getString("CarName"))
                    .fluentPut("Type", "HiAccBrake").fluentPut("Reason", "急刹车").fluentPut("GPSSpeed", speed));
    }

    /** Main screen up and its start-up score-list query answered. */
    static void OpenMain() throws Exception {
        LocalServers.Reset();
        Host.LaunchToMain();
        // Waiting here keeps the start-up query from overlapping the trips a test records next.
        assertTrue(Host.Until(() -> !Querying(), 3000));
    }

    /** The score list's request is in flight. */
    static boolean Querying() {
        try {
            java.lang.reflect.Field f = CVDScoreList.class.getDeclaredField("IsQuery");
            f.setAccessible(true);
            return f.getBoolean(CVDScoreList.Instance());
        } catch (ReflectiveOperationException e) {
            // The reflective exception is rethrown unchecked, so Querying can be called from the
            // Until lambdas.
            throw new IllegalStateException(e);
        }
    }

    static ListView List() {
        return (ListView) Views.Find("MainView");
    }

    /** The cell classes that drew the list's rows, one a row on screen. */
    static String Cells() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < List().getChildCount(); i++)
            s.append(List().getChildAt(i).getTag().getClass().getSimpleName()).append(' ');
        return s.toString().trim();
    }

    static int Rows() {
        // Returns -1 when no list is shown, which keeps it apart from a list with 0 rows.
        return List() == null ? -1 : List().getChildCount();
    }

    @Test
    public void ScoreListOpensCarScoresThatAreShared() throws Exception {
        OpenMain();
        Trip(new JSONObject().fluentPut("CarName", "2024-05-01"));
        Trip(new JSONObject().fluentPut("CarName", "2024-05-02张三").fluentPut("CarVendor", "一汽大众")
                .fluentPut("CarType", "大众").fluentPut("CarModel", "朗逸"), "40");
        assertTrue(Host.Tap("gmenu_stepbystep"));
        assertTrue(Host.Until(() -> Rows() == 2, 3000));
        assertEquals("CellVDScore CellVDScore", Cells());
        // The second trip is listed first. One brake at 40 km/h gives it 95 points against 100 for
        // the car with none.
        assertEquals(Arrays.asList("2024-05-02张三", "95分", "2024-05-01", "100分"), Views.Texts().subList(2, 6));

        ListView list = List();
        // Clicking a row opens that car's page, which is a new ListView with two rows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Host.Until(() -> List() != list && Rows() == 2, 3000));
        assertEquals("CellVDScoreTitle CellVD2All", Cells());
        for (String t : new String[]{"2024-05-02张三", "尊贵客户:张三", "大众 朗逸", "10分", "6.0公里", "36.0km/h", "急刹车1次 急加速0次 急弯0次", "急刹车"})
            assertNotNull(t, Views.FindText(t));

        // Screenshot, then confirm: the last outside intent must be a chooser that wraps an image
        // share.
        assertTrue(Host.Tap("screenshot"));
        assertTrue(Host.Until(() -> Views.FindText("截图已保存，是否分享？") != null, 2000));
        assertTrue(Host.Tap("BtnOK"));
        Intent share = Host.Outside.get(Host.Outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("image/*", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());

        // The first closeParent closes the car page and the second closes the list.
        assertTrue(Host.Tap("closeParent"));
        assertTrue(Host.Tap("closeParent"));
        assertTrue(Host.Tap("gmenu_score"));
        assertTrue(Host.Until(() -> Rows() == 2, 3000));
        // The score tab shows the newest car, with one test and one event.
        assertNotNull("tab 3: the newest car's scores", Views.FindText("共1次测试，1个事件"));
    }

    @Test
    public void RowsAreDrawnByTheCellTheirTypeNames() throws Exception {
        OpenMain();
        JSONArray rows = JSON.parseArray("[{'Type':'SystemTips','Tips':'系统提示'},{'Type':'TitleTipsBY','Title':'标题','Tips':'黄底'},"
                + "{'Type':'Space'},{'Type':'ReportAll2','DataName':'急加速','DataResult':'10:00:00'},{'Tips':'无类型'},{'Type':'Unknown','Tips':'未知'}]");
        ListCommonDialogImpl[] impl = new ListCommonDialogImpl[1];
        int[] clicked = {-1};
        CListCommonDialog.CreateNew(new ListCommonDialogDataSrc() {
            @Override
            public void Query(ListCommonDialogImpl i, CCommonListBaseEx ex) {
                impl[0] = i;
                i.NotifyDataChanged(rows);
            }

            @Override
            public void OnItemClickListener(int i, View view) {
                clicked[0] = i;
            }
        });
        assertTrue(Host.Until(() -> Host.Front() instanceof ActivityFullScreenCommon && Rows() == 6, 3000));
        assertEquals("CellCommonSystemTips CellCommonTitleSingleTipsBY CellCommonSpace CellVD2All CellCommonSmallSingleTips CellCommonSmallSingleTips", Cells());
        // The sublist starts at index 2 because the first two texts on screen are not rows.
        assertEquals(Arrays.asList("系统提示", "标题", "黄底", "急加速", "10:00:00", "无类型", "未知"), Views.Texts().subList(2, 9));

        // new rows in another order: a row view is only reused for a row of its own cell class
        JSONArray reversed = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--)
            reversed.add(rows.get(i));
        impl[0].NotifyDataChanged(reversed);
        Host.Pump();
        assertEquals("CellCommonSmallSingleTips CellCommonSmallSingleTips CellVD2All CellCommonSpace CellCommonTitleSingleTipsBY CellCommonSystemTips", Cells());
        assertEquals(Arrays.asList("未知", "无类型", "急加速", "10:00:00", "标题", "黄底", "系统提示"), Views.Texts().subList(2, 9));

        // The listener receives the clicked position, here 3.
        List().performItemClick(List().getChildAt(3), 3, 3);
        assertEquals(3, clicked[0]);
        Host.Front().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("any key closes the list", Host.Until(() -> Host.Front() instanceof MainActivity, 2000));
    }

    @Test
    public void ReusedRowShowsOnlyItsOwnItem() throws Exception {
        OpenMain();
        ListCommonDialogImpl[] impl = new ListCommonDialogImpl[1];
        CListCommonDialog.CreateNew(new ListCommonDialogDataSrc() {
            @Override
            public void Query(ListCommonDialogImpl i, CCommonListBaseEx ex) {
                impl[0] = i;
                // The first row has no SubTitle. The update that follows must show one in the
                // reused view.
                i.NotifyDataChanged(JSON.parseArray("[{'Type':'ResultSummeryTitle','Title':'无副标题'}]"));
            }

            @Override
            public void OnItemClickListener(int i, View view) {
            }
        });
        assertTrue(Host.Until(() -> Views.FindText("无副标题") != null, 3000));
        impl[0].NotifyDataChanged(JSON.parseArray("[{'Type':'ResultSummeryTitle','Title':'有副标题','SubTitle':'副标题'}]"));
        Host.Pump();
        assertNotNull(Views.FindText("有副标题"));
        assertNotNull(Views.FindText("副标题"));
        impl[0].NotifyDataChanged(JSON.parseArray("[{'Type':'ReportAll2','SubTitle':'客户甲','CarType':'大众','phone':'13800000000'}]"));
        Host.Pump();
        assertNotNull(Views.FindText("13800000000"));
        // This row has no phone, so a reused row view must not keep the earlier customer's number.
        impl[0].NotifyDataChanged(JSON.parseArray("[{'Type':'ReportAll2','SubTitle':'客户乙'}]"));
        Host.Pump();
        assertNotNull(Views.FindText("客户乙"));
        assertNull("no earlier row's customer", Views.FindText("13800000000"));
    }

    @Test
    public void ScoresOfTheCarOpenedWhileAnotherCarsArePending() throws Exception {
        OpenMain();
        Trip(new JSONObject().fluentPut("CarName", "2024-05-01"));
        Trip(new JSONObject().fluentPut("CarName", "2024-05-02"));
        List<String> shown = new ArrayList<>();
        ListCommonDialogImpl dialog = ja -> shown.add(ja.getJSONObject(0).getString("CarName"));
        CVDScore.Instance().CarName = "2024-05-01";
        // Two queries go out back to back for different cars. Only the answer for the car asked
        // for last may reach the dialog.
        CVDScore.Instance().Query(dialog, null);
        CVDScore.Instance().CarName = "2024-05-02";
        CVDScore.Instance().Query(dialog, null);
        assertTrue(Host.Until(() -> !shown.isEmpty(), 3000));
        // The extra wait gives a late answer for the first car time to arrive, so the single-entry
        // check would catch it.
        Host.Wait(300);
        assertEquals(Arrays.asList("2024-05-02"), shown);
    }

    @Test
    public void ServerDownLeavesTheListEmptyUntilOpenedAgain() throws Exception {
        OpenMain();
        Trip(new JSONObject().fluentPut("CarName", "2024-05-01"));
        LocalServers.Down(true);
        assertTrue(Host.Tap("gmenu_stepbystep"));
        // With the server down the list still opens, its query ends, and no rows appear.
        assertTrue(Host.Until(() -> !Querying(), 5000));
        assertTrue(Host.Front() instanceof ActivityFullScreenCommon);
        assertEquals(0, Rows());
        LocalServers.Down(false);
        assertTrue(Host.Tap("closeParent"));
        // Reopening after the server is back queries again and shows the one car.
        assertTrue(Host.Tap("gmenu_stepbystep"));
        assertTrue(Host.Until(() -> Rows() == 1, 3000));
    }
}

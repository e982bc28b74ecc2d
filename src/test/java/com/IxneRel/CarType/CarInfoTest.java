/*
 * Robolectric tests of the test-drive records dialog, the car type picker, the my-cars screen, the
 * car-name chooser and the car logo loader. They are driven by Host taps and text typed on the
 * main screen, with LocalServers answering server calls. CNewCarConfig keeps the records in one
 * JSON file. Tests null its singleton through reflection to act out an app restart, and an @After
 * step also clears the user's car fields, so every test starts from the same state.
 */
package com.IxneRel.CarType;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Main.MainActivity;
import com.IxneRel.Main.User;
import com.IxneRel.VDCommon.CCommonSelectCarNameDialog;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.Common.MathFunc;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.IxneRel.VehicleDynamicResult.CInputTestDrivingInfoDialog;
import com.IxneRel.VehicleDynamicResult.CStartWorking;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.Host;
import apphost.Views;
import localserver.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// J13 test-drive records, J14 car type picker, J15 my cars, J16 car-name chooser, J22 car logo, CNewCarConfig
@RunWith(RobolectricTestRunner.class)
public class CarInfoTest {
    /**
     * JUnit builds a new instance for each test, so this counter starts at 0 every time.
     */
    final int[] Called = {0};

    /** Main screen up; the records config read afresh, as after a restart of the app. */
    static void OpenMain() throws Exception {
        // Server state is reset before the launch.
        LocalServers.Reset();
        Host.LaunchToMain();
        Restart();
    }

    /** Leaves the app's singletons as a fresh start finds them. */
    @After
    public void Fresh() throws Exception {
        Restart();
        // Clearing the User car fields keeps one test's entries out of the next test.
        User u = User.Instance();
        u.cartype = u.carmodel = u.carage = u.mileage = u.cardesc = "";
    }

    static void Restart() throws Exception {
        // Nulling the private static instance makes the next Instance() read the records file
        // again, as after an app restart.
        java.lang.reflect.Field f = CNewCarConfig.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static String Text(String id) {
        return ((TextView) Views.Find(id)).getText().toString();
    }

    /**
     * The text is set directly, with no key events.
     */
    static void Type(String id, String text) {
        ((TextView) Views.Find(id)).setText(text);
    }

    static ListView List() {
        return (ListView) Views.Find("MainView");
    }

    static boolean Rows(int n) {
        // Polls for up to 3 s until the list shows exactly n rows.
        return Host.Until(() -> List() != null && List().getChildCount() == n, 3000);
    }

    /** Taps the list row that shows text. */
    static void Pick(String text) {
        View v = Views.FindText(text);
        assertNotNull(text, v);
        ListView l = List();
        // getChildAt counts only visible children, so the adapter position is shifted: position 5
        // with first visible 3 is child 2.
        int pos = l.getPositionForView(v);
        l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
        Host.Pump();
    }

    void OpenRecords() {
        CInputTestDrivingInfoDialog.CreateNew(() -> Called[0]++);
        // The dialog counts as open once its title view exists.
        assertTrue(Host.Until(() -> Views.Find("CarTypeTitle") != null, 3000));
    }

    @Test
    public void TestDriveRecordSavedWithCarTypePicked() throws Exception {
        OpenMain();
        OpenRecords();
        // A fresh file shows one record, the first of one.
        assertEquals("客户1/1", Text("CarTypeTitle"));
        String today = MathFunc.LongTime2Str(System.currentTimeMillis(), "yyyy-MM-dd");
        assertEquals(today, Text("DateNum"));
        assertTrue(Host.Tap("BtnOK"));
        // Saving without a customer name only shows a toast and leaves the dialog open.
        assertEquals("请输入客户名或标识", ShadowToast.getTextOfLatestToast());
        assertNotNull("a name is required", Views.Find("CarTypeTitle"));

        Type("CarName", "张三");
        Type("Employee", "李四");
        assertTrue(Host.Tap("Register_BtnCarType"));
        // The picker goes from brand to series to model: three brands, then two series after the
        // pick, then one after the search.
        assertTrue(Rows(3));
        Pick("大众");
        assertTrue(Rows(2));
        Type("querystring", "帕");
        assertTrue(Host.Tap("btn_menu"));
        assertTrue(Rows(1));
        Pick("帕萨特");
        assertTrue(Rows(2));
        // Picking the model closes the picker and fills the type and model fields.
        Pick("2023款 380TSI 旗舰版");
        assertEquals("帕萨特", Text("Register_CarType"));
        assertEquals("2023款 380TSI 旗舰版", Text("CarModel"));

        assertTrue(Host.Tap("BtnOK"));
        // OK saves, runs the callback once and returns to the main screen.
        assertEquals(1, Called[0]);
        assertTrue(Host.Front() instanceof MainActivity);
        JSONObject file = JSON.parseObject(CAutoApp.File2Str(CNewCarConfig.Instance().GetFile()));
        assertEquals("张三", file.getString("CarNameCurr"));
        // The saved file holds the current name and a car list with each record's fields.
        assertEquals("李四", file.getJSONArray("CarList").getJSONObject(0).getString("Employee"));
        assertEquals("帕萨特", file.getJSONArray("CarList").getJSONObject(0).getString("CarType"));
        // a driving test takes the current record's car
        assertEquals("帕萨特", CStartWorking.Instanc().GetCarInfoData().getString("CarType"));
        // A test's car name is today's date followed by the customer name.
        assertEquals(today + "张三", CStartWorking.Instanc().CarName);

        // the type screen remembers its last search
        CFuncCarTypeDialog.CreateNew("大众", null);
        assertTrue(Rows(2));
        Views.Find("querystring").requestFocus();
        assertEquals("帕", Text("querystring"));
        // A BACK press is sent as a down event and then an up event.
        for (int a : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            Host.Front().dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_BACK));
        assertTrue("BACK closes the picker", Host.Until(() -> Host.Front() instanceof MainActivity, 2000));
    }

    @Test
    public void RecordsPagedAddedDeletedAndKeptInTheirFile() throws Exception {
        OpenMain();
        OpenRecords();
        Type("CarName", "张三");
        Type("CarVendor", "一汽大众");
        Type("Register_CarType", "朗逸");
        assertTrue(Host.Tap("BtnOK"));

        OpenRecords();
        assertEquals("张三", Text("CarName"));
        // Once saved, the name field no longer takes focus.
        assertFalse("a saved name is locked", Views.Find("CarName").isFocusable());
        assertTrue(Host.Tap("AddCar"));
        // The new record is inserted ahead of the current one, so it shows as 1 of 2.
        assertEquals("客户1/2", Text("CarTypeTitle"));
        assertEquals("", Text("CarName"));
        // Vendor and type carry over from the record that was current; only the name starts empty.
        assertEquals("一汽大众", Text("CarVendor"));
        assertEquals("朗逸", Text("Register_CarType"));
        assertTrue(Host.Tap("AddCar"));
        // A second add before saving is refused with a toast.
        assertEquals("当前记录没有保存", ShadowToast.getTextOfLatestToast());
        Type("CarName", "王五");
        assertTrue(Host.Tap("BtnOK"));

        Restart();
        OpenRecords();
        // The restart opens on the record that the file names as current.
        assertEquals("the saved record is current", "王五", Text("CarName"));
        assertEquals("客户1/2", Text("CarTypeTitle"));
        assertTrue(Host.Tap("Prev"));
        // Prev on the first record stays there.
        assertEquals("客户1/2", Text("CarTypeTitle"));
        assertTrue(Host.Tap("Next"));
        assertTrue(Host.Tap("Next"));
        // Two taps of Next end on the last record.
        assertEquals("客户2/2", Text("CarTypeTitle"));
        assertEquals("张三", Text("CarName"));
        assertTrue(Host.Tap("DelCar"));
        // Deleting moves to the remaining record.
        assertEquals("客户1/1", Text("CarTypeTitle"));
        assertEquals("王五", Text("CarName"));
        // The server learns of the deletion asynchronously, so the test polls for it.
        assertTrue("server told", Host.Until(() -> LocalServers.Records().getJSONArray("DeletedCars") != null, 3000));
        assertEquals("张三", LocalServers.Records().getJSONArray("DeletedCars").getJSONObject(0).getString("CarName"));

        Restart();
        // The deletion is already in the file when it is read afresh.
        assertEquals(1, CNewCarConfig.Instance().GetCarNum());
        assertEquals("王五", CNewCarConfig.Instance().GetValue("CarName"));
    }

    @Test
    public void ConfigAddsAheadDeletesSavesAndReloadsTheCurrentCar() throws Exception {
        OpenMain();
        // Three cars written straight to the records file, with B current.
        CAutoApp.Str2File("{'CarNameCurr':'B','CarList':[{'CarName':'A'},{'CarName':'B'},{'CarName':'C'}]}", CNewCarConfig.Instance().GetFile());
        Restart();
        CNewCarConfig c = CNewCarConfig.Instance();
        // The current index comes from matching CarNameCurr against the cars' CarName.
        assertEquals(1, c.CurrCarIdx);
        c.DelCar();
        // Deleting B moves C into its index.
        assertEquals("C", c.GetValue("CarName"));
        c.AddCar();
        // The new car goes in at the current index, ahead of C.
        assertEquals(1, c.CurrCarIdx);
        // A new car starts with 4 cylinders.
        assertEquals(4, c.GetCurrCarData().getIntValue("CylinderNum"));
        // Adding changes only memory; the file keeps two cars until a save.
        assertEquals("added, not written", 2, JSON.parseObject(CAutoApp.File2Str(c.GetFile())).getJSONArray("CarList").size());
        c.SaveCurrCarData(new JSONObject().fluentPut("CarName", "D"));
        JSONObject file = JSON.parseObject(CAutoApp.File2Str(c.GetFile()));
        assertEquals("D", file.getString("CarNameCurr"));
        // The saved data replaces the added car in place, and its name becomes the current one.
        assertEquals("[\"A\",\"D\",\"C\"]", JSON.toJSONString(file.getJSONArray("CarList").stream().map(o -> ((JSONObject) o).getString("CarName")).toArray()));

        CAutoApp.Str2File(file.fluentPut("CarNameCurr", "X").toJSONString(), c.GetFile());
        Restart();
        assertEquals("no match: the last car", "C", CNewCarConfig.Instance().GetValue("CarName"));
    }

    @Test
    public void MyCarsKeptInPreferencesAndSavedToTheProfile() throws Exception {
        OpenMain();
        // The my-cars screen opens as an ActivityCommon.
        CFuncInputCarInfo.Instance().OpenActivity(Host.Front(), () -> Called[0]++);
        assertTrue(Host.Until(() -> Host.Front() instanceof ActivityCommon, 3000));
        assertEquals("我的车辆1/1", Text("CarTypeTitle"));
        Type("Register_CarType", "大众");
        Type("CarModel", "朗逸");
        Type("CarAge", "3年");
        Type("MileAge", "5万公里");
        assertTrue(Host.Tap("AddCar"));
        // Adding stores the current car, then shows an empty one ahead of it.
        assertEquals("车辆1/2", Text("CarTypeTitle"));
        assertEquals("", Text("Register_CarType"));
        assertEquals("大众", Preferences.getString("User.cartype", ""));
        assertEquals("3", Preferences.getString("User.carage", ""));
        // Age and mileage are stored as plain numbers: "3年" as 3, and "5万公里" as 5 × 10000 = 50000.
        assertEquals("50000", Preferences.getString("User.mileage", ""));

        Type("Register_CarType", "丰田");
        assertTrue(Host.Tap("Next"));
        assertEquals("车辆2/2", Text("CarTypeTitle"));
        // The earlier car, now second, shows its mileage in the stored form.
        assertEquals("朗逸", Text("CarModel"));
        assertEquals("50000", Text("MileAge"));
        assertTrue(Host.Tap("Prev"));
        assertEquals("丰田", Text("Register_CarType"));
        // Deleting the newly typed car brings back the first one.
        assertTrue(Host.Tap("DelCar"));
        assertEquals("车辆1/1", Text("CarTypeTitle"));
        assertEquals("大众", Text("Register_CarType"));

        Type("MileAge", "6万");
        assertTrue(Host.Tap("BtnOK"));
        assertEquals(1, Called[0]);
        assertTrue(Host.Front() instanceof MainActivity);
        assertEquals("60000", Preferences.getString("User.mileage", ""));
        // Mileage is also kept per car in the "CarList" preferences, under MileAge plus the car's
        // index.
        assertEquals("60000", Host.App().getSharedPreferences("CarList", 0).getString("MileAge.0", ""));
    }

    @Test
    public void CarNameChooserTakesOneChoiceAndNeedsOne() throws Exception {
        OpenMain();
        JSONArray cars = JSON.parseArray("[{'CarName':'2024-05-01'},{'CarName':'2024-05-02张三'},{'CarName':'2024-05-03'}]");
        CCommonSelectCarNameDialog.CreateNew(cars, () -> Called[0]++);
        assertTrue(Rows(3));
        assertTrue(Host.Tap("BtnOK"));
        // OK with nothing ticked shows a toast and leaves the chooser open.
        assertEquals("请选择车名", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.Front() instanceof ActivityFullScreenCommon);

        ((CheckBox) List().getChildAt(0).findViewById(Views.Id("isselect"))).performClick();
        ((CheckBox) List().getChildAt(1).findViewById(Views.Id("isselect"))).performClick();
        Host.Pump();
        // Ticking a second row unticks the first, so only one name can be chosen.
        assertFalse(((CheckBox) List().getChildAt(0).findViewById(Views.Id("isselect"))).isChecked());
        assertTrue(Host.Tap("BtnOK"));
        assertEquals(1, Called[0]);
        // The choice is passed on through the static CarName.
        assertEquals("2024-05-02张三", CCommonSelectCarNameDialog.CarName);
        assertTrue(Host.Front() instanceof MainActivity);
    }

    @Test
    public void CarLogoFromTheServerThenFromItsCachedUrl() throws Exception {
        OpenMain();
        ImageView[] logo = new ImageView[3];
        for (int i = 0; i < logo.length; i++) {
            logo[i] = new ImageView(Host.Front());
            logo[i].setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        }
        CFuncCarLogo.DispCarLogo("大众", logo[0]);
        assertTrue(Host.Until(() -> logo[0].getDrawable() != null, 5000));
        // The logo URL from the server is cached in the preferences under CarLogo plus the brand.
        assertEquals("http://q.server.example/logo/volkswagen.png", Preferences.getString("CarLogo.大众", ""));

        LocalServers.Down(true);
        CFuncCarLogo.DispCarLogo("大众", logo[1]);
        // With the server down, the cached URL alone still loads the logo.
        assertTrue("cached URL, no query", Host.Until(() -> logo[1].getDrawable() != null, 5000));
        LocalServers.Down(false);

        CFuncCarLogo.DispCarLogo("无此车", logo[2]);
        // An unknown brand, after a second's wait, has no image and nothing cached.
        Host.Wait(1000);
        assertNull(logo[2].getDrawable());
        assertEquals("", Preferences.getString("CarLogo.无此车", ""));
    }
}

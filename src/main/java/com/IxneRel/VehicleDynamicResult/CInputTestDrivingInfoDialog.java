/*
 * A full-screen form for browsing and editing the list of customer car records held in the
 * CNewCarConfig singleton. The Prev, Next, Add and Del buttons change the singleton's current
 * index or list, and DispCarInfo then copies the current record into the EditTexts. BtnOK reads
 * the fields back into a new JSONObject, passes it to SaveCurrCarData, closes the page and runs
 * the callback given to CreateNew. Whether the car-name field is focusable serves as the record's
 * unsaved state: it is editable while the record has no CarName and locked after a save. Init also
 * posts a QueryCarList request, and deleting posts a DelCar request before the local record is
 * removed.
 */
package com.IxneRel.VehicleDynamicResult;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.IxneRel.BuildConfig;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.CarType.CFuncCarBrandDialog;
import com.IxneRel.CarType.CNewCarConfig;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.ICallBackResultSN;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.User;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CInputTestDrivingInfoDialog implements ActivityFullScreenCommonFunc {
    /**
     * Appended to the server path by both Query and NotifyDelCar.
     */
    String DetectionType = "NewCarDetection";
    int GetCarNum() {
        return CNewCarConfig.Instance().GetCarNum();
    }
    /**
     * Name-field focusability doubles as the unsaved flag: DispCarInfo turns it on for a record
     * with an empty CarName, and DataSaveCar turns it off after saving.
     */
    boolean IsEnableEditCarName() {
        return tvCarName.isFocusable();
    }
    /**
     * Adding is refused while the current record is still being edited, with a tip saying the
     * record is unsaved.
     */
    void AddCar() {
        if (IsEnableEditCarName()) {
            CAutoApp.Tips("当前记录没有保存");
            return;
        }

        // The current record is cloned first because GetCurrCarData is read again after AddCar,
        // and that result is the one the copied fields are written into.
        JSONObject currcar = CNewCarConfig.Instance().GetCurrCarData().clone();
        CNewCarConfig.Instance().AddCar();
        JSONObject car = CNewCarConfig.Instance().GetCurrCarData();
        car.put("CarVendor", Util.getString(currcar,"CarVendor"));
        car.put("CarType", Util.getString(currcar,"CarType"));
        car.put("CarModel", Util.getString(currcar,"CarModel"));
        car.put("Employee", Util.getString(currcar,"Employee"));
        // Vendor, type, model and employee carry over, and the date is set to today as yyyy-MM-dd,
        // e.g. 2000-01-31. CarName is not written, so DispCarInfo unlocks the name field whenever
        // it is empty.
        car.put("DateNum", MathFunc.LongTime2Str(System.currentTimeMillis(), "yyyy-MM-dd"));
        DispCarInfo();
    }
    void DelCar() {
        // Must run before DelCar and DispCarInfo, because it reads the name from tvCarName, which
        // DispCarInfo overwrites with the next record.
        NotifyDelCar();
        CNewCarConfig.Instance().DelCar();
        DispCarInfo();
    }

    /**
     * Disabling only removes focus and greys the background; setEnabled is only ever called with
     * true here.
     */
    void EnableEditCarName(boolean enable) {
        tvCarName.setFocusable(enable);
        tvCarName.setFocusableInTouchMode(enable);
        if (enable) {
            tvCarName.setBackgroundColor(Color.WHITE);
            tvCarName.setEnabled(true);
        }
        else {
            tvCarName.setBackgroundColor(Color.parseColor("#f0f0f0"));
        }
    }

    /**
     * Moves only when the target index is in range. With 3 records at index 0, Incre -1 gives -1
     * and nothing changes, while Incre 1 gives 1 and the next record is shown. At index 2, Incre 1
     * gives 3 and is ignored.
     */
    void DispNextCarType(int Incre) {
        int id = CNewCarConfig.Instance().CurrCarIdx + Incre;
        if (id >= 0 && id < GetCarNum()) {
            CNewCarConfig.Instance().NextCar(Incre);
            DispCarInfo();
        }
    }

    public void InitView(final View view) {
        MainView = view;

        tvCarType = (EditText) view.findViewById(R.id.Register_CarType);
        tvCarModel = (EditText) view.findViewById(R.id.CarModel);
        tvCarName = (EditText) view.findViewById(R.id.CarName);

        tvDateNum = (EditText) view.findViewById(R.id.DateNum);

        tvCarVendor = (EditText) view.findViewById(R.id.CarVendor);
        Employee = (EditText) view.findViewById(R.id.Employee);
        tvCarTypeTitle = (TextView) view.findViewById(R.id.CarTypeTitle);

        tvCarName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        view.findViewById(R.id.Prev).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DispNextCarType(-1);
                    }
                });
        view.findViewById(R.id.Next).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DispNextCarType(1);
                    }
                });
        view.findViewById(R.id.AddCar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddCar();
                    }
                });
        view.findViewById(R.id.DelCar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DelCar();
                    }
                });

        BtnSelectCartype = view.findViewById(R.id.Register_BtnCarType);
        BtnSelectCartype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker callback puts SN[1] into the type field and SN[2] into the model
                // field. Only the form changes; the stored record is updated when BtnOK saves.
                CFuncCarBrandDialog.CreateNew(new ICallBackResultSN() {
                    @Override
                    public void onCallback(String[] SN) {
                        tvCarType.setText(SN[1]);
                        tvCarModel.setText(SN[2]);
                    }
                });
            }
        });

        // Fills the form for the current index, or creates a first record when the list is empty.
        DispCarInfo();
    }
    void DispCarInfo() {
        int curr_idx = CNewCarConfig.Instance().CurrCarIdx;
        int car_num = CNewCarConfig.Instance().GetCarNum();

        if (car_num <= 0) {
            // Focus is cleared first because AddCar returns early while the name field is
            // focusable. Without this, an empty list could get no record at all.
            tvCarName.setFocusable(false);
            AddCar();
            return;
        }

        JSONObject car = CNewCarConfig.Instance().GetCurrCarData();
        // The title shows a 1-based position, e.g. CurrCarIdx 0 of 3 records gives 客户1/3.
        tvCarTypeTitle.setText(String.format("客户%d/%d", curr_idx + 1, car_num));

        tvCarType.setText(Util.getString(car,"CarType"));
        tvCarModel.setText(Util.getString(car,"CarModel"));
        tvCarName.setText(Util.getString(car,"CarName"));
        tvCarVendor.setText(Util.getString(car,"CarVendor"));
        Employee.setText(Util.getString(car,"Employee"));
        tvDateNum.setText(Util.getString(car,"DateNum"));

        // A record with no stored name opens with the name field unlocked for entry; a named
        // record stays locked.
        if (Util.getString(car,"CarName").isEmpty()) {
            EnableEditCarName(true);
        } else {
            EnableEditCarName(false);
        }
    }
    View MainView;
    public EditText tvCarModel;
    public EditText tvCarName;
    public EditText tvDateNum;
    public EditText tvCarVendor;
    public EditText Employee;
    public EditText tvCarType;
    public TextView tvCarTypeTitle;
    /**
     * Weak reference to the hosting page; DataSaveCar finishes the page through it.
     */
    WeakReference <ActivityFullScreenCommon> that;
    private View BtnSelectCartype;

    Runnable CallBack;
    /**
     * The callback runs only after a successful save in DataSaveCar; closing with btnCloseParent
     * does not run it.
     */
    public static void CreateNew(Runnable callback) {
        CInputTestDrivingInfoDialog dialog = new CInputTestDrivingInfoDialog();
        dialog.CallBack = callback;
        ActivityFullScreenCommon.CreateNew(dialog);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.test_driving_info_input;
    }
    @Override
    public void Init(final ActivityFullScreenCommon That) {
        this.that = new WeakReference<ActivityFullScreenCommon>(That);

        That.findViewById(R.id.btnCloseParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                That.finish();
            }
        });
        Button btnNext = (Button) That.findViewById(R.id.BtnOK);
        btnNext.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataSaveCar();
                    }
                });

        // The decor view spans the whole window, so InitView's findViewById calls can reach every
        // view in the layout.
        View view = That.getWindow().getDecorView();
        InitView(view);
        Query();

    }
    /**
     * Saving needs a non-empty name, and otherwise shows a tip asking for a customer name or
     * identifier. The record is rebuilt from the six form fields only.
     */
    void DataSaveCar() {
        if (tvCarName.getText().toString().isEmpty()) {
            CAutoApp.Tips("请输入客户名或标识");
            return;
        }

        JSONObject car = new JSONObject();
        car.put("CarName", tvCarName.getText().toString());
        car.put("DateNum", tvDateNum.getText().toString());
        car.put("CarVendor", tvCarVendor.getText().toString());
        car.put("Employee", Employee.getText().toString());
        car.put("CarType", tvCarType.getText().toString());
        car.put("CarModel", tvCarModel.getText().toString());
        CNewCarConfig.Instance().SaveCurrCarData(car);

        EnableEditCarName(false);

        // The page is finished first, then the callback runs.
        that.get().finish();
        CallBack.run();
    }

    /**
     * Posts a QueryCarList request carrying the user id, app id, device maker and brand, app
     * version code and the user's car type and model. On success it parses the body and reads its
     * CarList array.
     */
    void Query() {
        RequestParams params = new RequestParams();
        // With the JSON streamer on, the request parameters are sent as a JSON body.
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND", Build.BRAND);
        params.put("Version", BuildConfig.VERSION_CODE);
        params.put("CarType", User.Instance().getCartype());
        params.put("CarModel", User.Instance().carmodel);
        params.put("CMD","QueryCarList");

        String url = "https://api.cartest.example/tsvr/" + DetectionType;
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[]
                    responseBody) {
                try {
                    JSONObject cm = JSON.parseObject(new String(responseBody));
                    Util.getJSONArray(cm,"CarList");
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[]
                    responseBody, Throwable error) {
                // Failures are only logged, and only when the server returned a body.
                if (responseBody != null)
                    Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
            }
        });
    }
    /**
     * Records without a name are never reported, so deleting an unsaved record only removes it
     * locally. Otherwise the request carries the same fields as Query plus CMD DelCar and CarName.
     */
    void NotifyDelCar() {
        String CarName = tvCarName.getText().toString();
        if (CarName.isEmpty())
            return;

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND", Build.BRAND);
        params.put("Version", BuildConfig.VERSION_CODE);
        params.put("CarType", User.Instance().getCartype());
        params.put("CarModel", User.Instance().carmodel);
        params.put("CMD","DelCar");
        params.put("CarName", CarName);

        String url = "https://api.cartest.example/tsvr/" + DetectionType;
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[]
                    responseBody) {
                try {
                    JSONObject cm = JSON.parseObject(new String(responseBody));
                    Util.getJSONArray(cm,"CarList");
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[]
                    responseBody, Throwable error) {
                if (responseBody != null)
                    Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onDestroy() {

    }

}

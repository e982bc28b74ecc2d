/*
 * A header cell for a driving score report. InitId only keeps the root view. Disp then shows one
 * of two sub-layouts inside it: v_normal when the row has no CarVendor, and v_testdriver
 * otherwise. It hides the other sub-layout, binds the shared field views inside the chosen one
 * with InitView, and fills them. For test-drive rows, DispTestDriver also fills customer,
 * employee, car type and date. Times arrive in seconds and are shown rounded to whole minutes, and
 * distance arrives in metres and is shown in kilometres.
 */
package com.IxneRel.CommonList;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.CarType.CNewCarConfig;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellVDScoreTitle  implements CCommonListBaseCell {
    View RootView;//单元格的根View
    /**
     * The text fields below are rebound by InitView on every Disp to whichever sub-layout is
     * visible.
     */
    TextView Title;
    TextView vd_SubTitle;
    TextView RunningTime;
    TextView DrivingTime;
    TextView DrivingTime50;
    TextView DrivingTime50P;
    TextView DrivingTime80;
    TextView DrivingMetre;
    TextView DrvScore;
    TextView DrvScoreTips;
    TextView CarSicknessScore;
    TextView CarSicknessScoreTips;

    TextView Y0100;
    TextView BrakeMetre;
    @Override
    public int GetLayoutId(int position) {
        return R.layout.cell_vd_score_title;
    }

    @Override
    public void InitId(View v) {
        // Disp works from RootView rather than its own view argument, so InitId must run first.
        RootView=v;
    }


    //试驾员信息
    void DispTestDriver(JSONObject Data,View vRoot){
        String TitleStr=Util.getString(Data, "CarName");
        // CarName is the test's date (yyyy-MM-dd) followed by the customer's name; a name of 10 or
        // fewer characters gives an empty name.
        String CustomName=(TitleStr.length()>10?TitleStr.substring(10):"");
        TextView CustomNameTxt=( TextView )vRoot.findViewById(R.id.CustomName);
        CustomNameTxt.setText("尊贵客户:"+CustomName);

        TextView  EmployeeTxt=( TextView )vRoot.findViewById(R.id.Employee);
        // The employee comes from the current car data in CNewCarConfig, not from the row.
        EmployeeTxt.setText("试驾员:"+Util.getString(CNewCarConfig.Instance().GetCurrCarData(),"Employee"));

        TextView  CarType=( TextView )vRoot.findViewById(R.id.CarType);
        CarType.setText(Util.getString(Data, "CarType") + " " + Util.getString(Data, "CarModel"));


        TextView  DateNum=( TextView )vRoot.findViewById(R.id.DateNum);
        DateNum.setText(Util.getString(Data, "DateNum"));
    }
    /**
     * Both sub-layouts use the same ids, so one call rebinds every field to the chosen one. Views
     * missing from that sub-layout come back null.
     */
    void InitView(View vRoot){

        Title=( TextView )vRoot.findViewById(R.id.Title);
        vd_SubTitle=( TextView )vRoot.findViewById(R.id.vd_SubTitle);
        RunningTime=( TextView )vRoot.findViewById(R.id.RunningTime);
        DrivingTime=( TextView )vRoot.findViewById(R.id.DrivingTime);
        DrivingTime50=( TextView )vRoot.findViewById(R.id.DrivingTime50);
        DrivingTime50P=( TextView )vRoot.findViewById(R.id.DrivingTime50P);
        DrivingTime80=( TextView )vRoot.findViewById(R.id.DrivingTime80);
        DrivingMetre=( TextView )vRoot.findViewById(R.id.DrivingMetre); //总里程
        DrvScore=( TextView )vRoot.findViewById(R.id.DrvScore);//驾驶行为评分
        DrvScoreTips=( TextView )vRoot.findViewById(R.id.DrvScoreTips);
        CarSicknessScore=( TextView )vRoot.findViewById(R.id.CarSicknessScore);//晕车指数
        CarSicknessScoreTips=( TextView )vRoot.findViewById(R.id.CarSicknessScoreTips);
        Y0100=( TextView )vRoot.findViewById(R.id.Y0100);
        BrakeMetre=( TextView )vRoot.findViewById(R.id.BrakeMetre);
    }
    @Override
    public void Disp(int position, JSONObject Data, View v1) {

        String CarVendor = Util.getString(Data, "CarVendor");
        View v_normal = RootView.findViewById(R.id.v_normal);
        View v_testdriver= RootView.findViewById(R.id.v_testdriver);
        // Both sub-layouts are hidden first, so exactly one ends up visible even when the cell is
        // reused for a row of the other kind.
        v_normal.setVisibility(View.GONE);
        v_testdriver.setVisibility(View.GONE);
        if(CarVendor.isEmpty()){
            v_normal.setVisibility(View.VISIBLE);
            InitView(v_normal);
        }  else {
            v_testdriver.setVisibility(View.VISIBLE);
            InitView(v_testdriver);
            DispTestDriver(Data,v_testdriver);
        }



        this.Title.setText(Util.getString(Data, "Title"));
        this.vd_SubTitle.setText(Util.getString(Data, "SubTitle"));

        // Metres per second times 3.6 gives km/h: 12000 m in 1200 s gives 36 km/h. A RunningTime
        // of 0 or less gives 0 rather than a division by zero.
        float AvgSpeed = Util.getInt(Data, "RunningTime") > 0 ? Util.getFloat(Data, "DrivingMetre") * 3.6f / Util.getInt(Data, "RunningTime") : 0;//平均速度（km/h）
        // Adding 30 before integer division by 60 rounds to the nearest minute: 89 s gives 119/60
        // = 1, and 90 s gives 120/60 = 2.
        this.RunningTime.setText(String.format("%d分", (Util.getInt(Data, "RunningTime") + 30) / 60));
        this.DrivingTime.setText(String.format("%d分", (Util.getInt(Data, "DrivingTime") + 30) / 60));
        this.DrivingTime50.setText(String.format("%d分", (Util.getInt(Data, "DrivingTime50") + 30) / 60));
        this.DrivingTime50P.setText(String.format("%d分", (Util.getInt(Data, "DrivingTime50P") + 30) / 60));
        // The DrivingTime80 view shows the average speed computed above, to one decimal.
        this.DrivingTime80.setText(String.format("%.1fkm/h", AvgSpeed));
        // 12345 metres shows as "12.3公里".
        this.DrivingMetre.setText(String.format("%.1f公里", Util.getFloat(Data, "DrivingMetre") / 1000));

        this.CarSicknessScore.setText(Util.getString(Data, "CarSicknessScore"));
        this.CarSicknessScoreTips.setText(Util.getString(Data, "CarSicknessScoreTips"));

        this.DrvScore.setText(Util.getString(Data, "Score"));
        this.DrvScoreTips.setText(Util.getString(Data, "ScoreTips"));

        // These two views may be absent from the chosen sub-layout, so they are only set when
        // InitView found them.
        if (this.BrakeMetre != null)
            this.BrakeMetre.setText(Util.getString(Data, "BrakeMetre"));
        if (this.Y0100 != null)
            this.Y0100.setText(Util.getString(Data, "Y0100"));
    }
}

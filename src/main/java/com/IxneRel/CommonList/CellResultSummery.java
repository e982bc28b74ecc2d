/*
 * A list cell that shows one result summary. InitId looks up its views once in the layout that
 * GetLayoutId names, and Disp fills them from a JSON row, reading each field as a string through
 * Util.getString. Rows alternate between two background shades by position. Disp also stores the
 * last position and row in Row and Data.
 */
package com.IxneRel.CommonList;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellResultSummery implements  CCommonListBaseCell{
    TextView CarName;
    TextView CarType;
    TextView DateNum;
    TextView Score;
    TextView ScoreTips;
    TextView Advice;
    View Advice_Group;
    ImageView imgtips;

    TextView RPMPSD;
    TextView RPMPSDTips;
    TextView CarSicknessScore;
    TextView CarSicknessScoreTips;

    /**
     * The position and row from the latest Disp call.
     */
    int Row;
    JSONObject Data;
    @Override
    public void InitId(View v) {
        CarName = (TextView) v.findViewById(R.id.CarName);
        CarType= (TextView) v.findViewById(R.id.CarType);
        DateNum= (TextView) v.findViewById(R.id.DateNum);
        Score= (TextView) v.findViewById(R.id.Score);
        Advice = (TextView) v.findViewById(R.id.Advice);
        imgtips = (ImageView) v.findViewById(R.id.imgtips);
        Advice_Group=v.findViewById(R.id.Advice_Group);

        RPMPSD= (TextView) v.findViewById(R.id.RPMPSD);
        RPMPSDTips= (TextView) v.findViewById(R.id.RPMPSDtips);
        ScoreTips= (TextView) v.findViewById(R.id.ScoreTips);
        CarSicknessScoreTips= (TextView) v.findViewById(R.id.CarSicknessScoreTips);
        CarSicknessScore= (TextView) v.findViewById(R.id.CarSicknessScore);

    }

    @Override
    public int GetLayoutId(int position){
        return  R.layout.cell_newcar_result_summery;
    }
    @Override
    public void Disp(int position, JSONObject Data, View RootView) {

        this.Data=Data;
        this.Row=position;

        // Even positions (0, 2, ...) get light grey #f5f5f5 and odd positions get white.
        if(position%2==0){
            RootView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }else {
            RootView.setBackgroundColor(Color.parseColor("#ffffff"));
        }


        this.CarName.setText(Util.getString(Data, "CarName"));
        // Type and model are joined with one space.
        this.CarType.setText(Util.getString(Data, "CarType") + " " + Util.getString(Data, "CarModel"));
        this.DateNum.setText(Util.getString(Data, "DateNum"));

        String ImgTips = Util.getString(Data, "ImgTips");
        // ImgTips is passed to CFuncCommon.DispURLImg as the image source for imgtips.
        CFuncCommon.DispURLImg(this.imgtips, ImgTips);
        // Only Advice is null-checked, so any layout used with this class must contain every other
        // looked-up view.
        if(this.Advice!=null)
        {
            String _Advice = Util.getString(Data, "Advice");
            this.Advice.setText(_Advice);
        }

        this.RPMPSD.setText(Util.getString(Data,"RPMPSD"));
        this.RPMPSDTips.setText(Util.getString(Data,"RPMPSDtips"));

        this.CarSicknessScore.setText(Util.getString(Data,"CarSicknessScore"));
        this.CarSicknessScoreTips.setText(Util.getString(Data,"CarSicknessScoreTips"));

        this.Score.setText(Util.getString(Data,"Score"));
        this.ScoreTips.setText(Util.getString(Data,"ScoreTips"));



    }
}

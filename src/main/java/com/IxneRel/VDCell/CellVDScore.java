/*
 * A list row that shows two values from its JSON: CarName goes into the vd_date view and Result
 * into the vd_score view. InitId must bind both views before Disp.
 */
package com.IxneRel.VDCell;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellVDScore implements CCommonListBaseCell {
    private TextView vd_date,vd_score;

    @Override
    public void InitId(View v) {
        vd_date= (TextView)v.findViewById(R.id.vd_date);
        vd_score= (TextView)v.findViewById(R.id.vd_score);
    }

    @Override
    public void Disp(int position, JSONObject Data, View v) {
        vd_date.setText(Util.getString(Data, "CarName"));
        vd_score.setText(Util.getString(Data, "Result"));
    }

    @Override
    public int GetLayoutId(int Pos) {
        return R.layout.cell_vd_vdscore;
    }
}

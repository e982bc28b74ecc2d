/*
 * A settings row showing a named play option and a checkbox. The checked state comes from
 * CVDPlayerConfig for that name, and each toggle saves 1 or 0 to Preferences under "VDPlayConfig."
 * plus the name.
 */
package com.IxneRel.VDCell;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.IxneRel.VDCommon.CVDPlayerConfig;
import com.alibaba.fastjson.JSONObject;

public class CellVDPlayConfig implements CCommonListBaseCell {
    JSONObject Data;
    TextView tvName;
    TextView Desc;
    CheckBox isselect;

    @Override
    public void InitId(View v) {
        tvName = (TextView)v.findViewById(R.id.Name);
        Desc = (TextView)v.findViewById(R.id.Desc);
        isselect = v.findViewById(R.id.isselect);
    }
    /**
     * The listener reads this field when it fires, so it saves under the name of the row last
     * bound to this cell.
     */
    String Name = "";
    @Override
    public void Disp(int position, JSONObject MyData, View v) {
        Data = MyData;
        Name = Util.getString(Data, "Name");



        // The checked state is set before the new listener is attached.
        boolean IsPlayEnable =  CVDPlayerConfig.Instance().IsPlayEnable(Name);
        isselect.setChecked(IsPlayEnable);
        tvName.setText(Name);
        Desc.setText(Util.getString(Data, "Desc"));

        isselect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean BSelect) {
                // The boolean is stored as an int: checked saves 1 and unchecked saves 0.
                int IntVal = 0;
                if(BSelect){
                    IntVal = 1;
                }
                Preferences.saveInt("VDPlayConfig."+Name,IntVal);
            }
        });



    }

    @Override
    public int GetLayoutId(int Pos) {
        return R.layout.cell_vd_config;
    }
}

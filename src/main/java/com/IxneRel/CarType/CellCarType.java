/*
 * Util.getString never returns null, so the isEmpty check covers a missing modelTitle as well as a
 * blank one before falling back to serialTitle.
 */
package com.IxneRel.CarType;

import android.view.View;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CellCommonTips;
import com.alibaba.fastjson.JSONObject;

//车型一行（modelTitle），车型号界面为系列（serialTitle）
public class CellCarType extends CellCommonTips {
    public CellCarType() {
        super(false, false, "#333333", "#ffffff");
    }

    @Override
    public void Disp(int position, JSONObject Data, View v) {
        String Name = Util.getString(Data, "modelTitle");
        Tips.setText(Name.isEmpty() ? Util.getString(Data, "serialTitle") : Name);
    }
}

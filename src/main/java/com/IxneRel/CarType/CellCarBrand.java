/*
 * A list row that shows only the row's brandTitle in its Tips text, or an empty string when the
 * key is missing.
 */
package com.IxneRel.CarType;

import android.view.View;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CellCommonTips;
import com.alibaba.fastjson.JSONObject;

//品牌一行
public class CellCarBrand extends CellCommonTips {
    public CellCarBrand() {
        super(false, false, "#333333", "#ffffff");
    }

    @Override
    public void Disp(int position, JSONObject Data, View v) {
        Tips.setText(Util.getString(Data, "brandTitle"));
    }
}

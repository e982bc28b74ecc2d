/*
 * Spacer row: inflates cell_common_space for every position and neither looks up views nor shows
 * any of the row's data.
 */
package com.IxneRel.CommonList;

import android.view.View;

import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

//空行：一段间隔
public class CellCommonSpace implements CCommonListBaseCell {
    @Override
    public void InitId(View v) {
    }

    @Override
    public void Disp(int position, JSONObject Data, View v) {
    }

    @Override
    public int GetLayoutId(int position) {
        return R.layout.cell_common_space;
    }
}

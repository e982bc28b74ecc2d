/*
 * A cell can return a different layout for each position, so one list can mix kinds of rows.
 */
package com.IxneRel.CommonList;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

//列表的单元格：GetLayoutId的布局生成后InitId一次，每次显示一行数据时Disp
public interface CCommonListBaseCell {
    void InitId(View v);

    void Disp(int position, JSONObject Data, View v);

    int GetLayoutId(int position);
}

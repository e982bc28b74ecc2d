/*
 * A variant of the summary cell with its own title layout. It runs the parent's Disp and then sets
 * the Title view from the "Title" field. When that field is empty, it uses CFuncCommon.PrefixTitle
 * followed by "检测报告".
 */
package com.IxneRel.CommonList;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellResultSummeryTitle extends  CellResultSummery  {
    @Override
    public int GetLayoutId(int position){
        return R.layout.cell_newcar_result_summery_title;
    }

    @Override
    public  void Disp(int position, JSONObject Data,View v) {

        super.Disp(position, Data, v);
        String Title = Util.getString(Data, "Title");
        if(Title.isEmpty()) Title=CFuncCommon.PrefixTitle+"检测报告";
        // The title view is looked up on each call in the root passed to Disp.
        TextView TitleTxt=(TextView) v.findViewById(R.id.Title);
        TitleTxt.setText(Title);
    }
}

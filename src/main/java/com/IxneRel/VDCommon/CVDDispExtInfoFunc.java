/*
 * Sets DispExtDataInfo to false on every row object of the given array, in place, skipping null
 * entries.
 */
package com.IxneRel.VDCommon;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CVDDispExtInfoFunc {
    //截屏前收起各行的扩展信息（CellVD2All读DispExtDataInfo）
    public static void ClearDispExtDataInfo(JSONArray Rows) {
        for (int i = 0; i < Rows.size(); i++) {
            JSONObject Row = Rows.getJSONObject(i);
            if (Row != null)
                Row.put("DispExtDataInfo", false);
        }
    }
}

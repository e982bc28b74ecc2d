package com.IxneRel.VehicleDynamicResult;

import com.alibaba.fastjson.JSONArray;

//view的实现
interface ListCommonDialogImpl {
    //查询时调用，通知view进行数据的刷新
    void NotifyDataChanged(JSONArray ja);
}

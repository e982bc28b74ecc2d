package com.IxneRel.Common;

import com.RaldaTo.CAutoApp;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

/**
 * A local config kept as JSON in the LocalConfig folder, as CNewCarConfig keeps its own: a CarList
 * and the name of the current entry (CarNameCurr).
 */
public class LocalConfigMng {
    final String Name;

    LocalConfigMng(String name) {
        Name = name;
    }

    public static LocalConfigMng CreateNew(String name) {
        return new LocalConfigMng(name);
    }

    /**
     * The entry named by CarNameCurr, else the last one; {} when there is none.
     */
    public JSONObject GetCurrData() {
        // the customers' cars (NotMyCar) are the test-drive records CNewCarConfig keeps
        File file = new File(CAutoApp.GetBaseStorageDir("LocalConfig"), (Name.equals("NotMyCar") ? "NewCarConfigData" : Name) + ".json");
        JSONObject data = null;
        try {
            data = JSONObject.parseObject(CAutoApp.File2Str(file));
        } catch (Exception e) {
        }
        JSONArray list = Util.getJSONArray(data, "CarList");
        if (list.isEmpty())
            return new JSONObject();
        String curr = Util.getString(data, "CarNameCurr");
        for (int i = 0; i < list.size(); i++) {
            if (curr.contentEquals(Util.getString(list.getJSONObject(i), "CarName")))
                return list.getJSONObject(i);
        }
        return list.getJSONObject(list.size() - 1);
    }
}

/*
 * Buffers each result as a JSON object in RPMTest and writes them in batches. Once more than 100
 * are buffered, Save appends all but the newest 10. Close appends the rest and resets HeadSaved,
 * so the next test's first write starts with a fresh TestInfo line.
 */
package com.NorteTix;

import android.util.Log;

import com.ElvoBex.CCalcResults;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.CTestInfo;
import com.RaldaTo.Common.MathFunc;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Collects a driving test's results into that day's test-data file (CStorageManager.ToFileName),
 * one JSON line each after a line with the TestInfo. The newest results are held back until Close,
 * so the ones taken while the phone is handled at the end can still be dropped.
 */
public class CCalcResultCollector {
    static CCalcResultCollector sInstance = new CCalcResultCollector();

    public static CCalcResultCollector Instance() {
        return sInstance;
    }

    public CTestInfo TestInfo = new CTestInfo();
    public boolean EnableLBS = false;
    LinkedList<JSONObject> RPMTest = new LinkedList<JSONObject>();
    boolean HeadSaved = false;

    /**
     * Last marks the result that ends a timed task.
     */
    public void RecvData(CCalcResults Results, boolean Last) {
        JSONObject One = (JSONObject) JSON.toJSON(Results);
        if (!EnableLBS) {
            One.remove("latitude");
            One.remove("longitude");
        }
        if (Last)
            One.put("Last", true);
        // Time is the moment of receipt, in milliseconds since the epoch.
        One.put("Time", System.currentTimeMillis());
        RPMTest.add(One);
        // E.g. the 101st result makes Save(10) write the oldest 91 and keep 10.
        if (RPMTest.size() > 100)
            Save(10);
    }

    public void ClearRPMTest() {
        RPMTest.clear();
    }

    public void RemoveLastRPMTest(int Num) {
        // Drops only the newest buffered results; with Num 5 and 3 buffered, all 3 go. Lines
        // already written stay in the file.
        for (; Num > 0 && !RPMTest.isEmpty(); Num--)
            RPMTest.removeLast();
    }

    public void Close() {
        Save(0);
        HeadSaved = false;
    }

    /**
     * Appends all but the Keep newest results to the file.
     */
    void Save(int Keep) {
        // With nothing to write, no header is written either, so a test without results leaves no
        // lines.
        if (RPMTest.size() <= Keep)
            return;
        StringBuilder sb = new StringBuilder();
        if (!HeadSaved)
            sb.append(JSON.toJSONString(TestInfo)).append('\n');
        HeadSaved = true;
        while (RPMTest.size() > Keep)
            sb.append(RPMTest.removeFirst().toJSONString()).append('\n');
        // The day is taken at write time as a yyyyMMdd number.
        File Fl = CStorageManager.ToFileName(MathFunc.parseLong(MathFunc.LongTime2Str(System.currentTimeMillis(), "yyyyMMdd")));
        try (FileWriter w = new FileWriter(Fl, true)) {
            w.write(sb.toString());
        } catch (IOException e) {
            Log.v("IxneRel", "CCalcResultCollector Save " + e);
        }
    }
}

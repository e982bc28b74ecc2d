/*
 * Keeps a list of car configurations in a JSON file under the app's base storage directory, with
 * one car marked as current. The constructor loads the file, and the instance is created lazily on
 * the first call to Instance. CurrCarIdx selects the current car; CheckCurrCarIdx clamps it after
 * each change. Writes store the current car's "CarName" as "CarNameCurr" so the selection is found
 * again on the next load.
 */
package com.IxneRel.CarType;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.Util;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class CNewCarConfig {

    private static CNewCarConfig instance;

    public static CNewCarConfig Instance() {
        if (instance == null) {
            instance = new CNewCarConfig();
        }
        return instance;
    }

    public CNewCarConfig() {
        ReadFile();
    }

    /**
     * Root object holding "CarList" and "CarNameCurr"; never null after ReadFile.
     */
    JSONObject NewCarConfigData;

    public int CurrCarIdx = 0;

    public String GetValue( String Name ) {
        JSONObject CarData = GetCurrCarData();
        return Util.getString( CarData, Name );
    }

    JSONArray GetCarList()
    {
        // A missing list is created and stored in the root, so cars added to it are written with
        // the file.
        JSONArray CarList = NewCarConfigData.getJSONArray( "CarList" );
        if( CarList == null ){
            CarList = new JSONArray();
            NewCarConfigData.put( "CarList", CarList );
        }
        return CarList;
    }

    public int GetCarNum()
    {
        return GetCarList().size();
    }

    JSONObject GetCarData( int Idx )
    {
        // A negative index reads car 0.
        if( Idx < 0 ) Idx = 0;
        // Past the end, a fresh empty object is returned without being stored, so values read from
        // it come out empty.
        if( Idx >= GetCarNum() ) return new JSONObject();
        return GetCarList().getJSONObject( Idx );
    }

    public JSONObject GetCurrCarData()
    {
        return GetCarData( CurrCarIdx );
    }

    public void SaveCurrCarData(JSONObject CarData )
    {
        // If the index is past the end, the car is appended; on an empty list, index 0 also
        // appends.
        if( CurrCarIdx >= GetCarList().size() ){
            GetCarList().add( CarData );
        }else{
            GetCarList().set( CurrCarIdx, CarData );
        }
        WriteFile();
    }


    public void NextCar( int stepNum )
    {
        // No wraparound: with 3 cars at index 2, NextCar(1) gives 3, which is clamped back to 2.
        CurrCarIdx += stepNum;
        CheckCurrCarIdx();
    }

    File GetDir(){
        File dir = new File( CAutoApp.GetBaseStorageDir(), "LocalConfig" );
        // Creates the folder on every call if it is missing; the result is not checked.
        dir.mkdirs();
        return dir;
    }

    File GetFile()
    {
        return new File( GetDir(), "NewCarConfigData.json" );
    }

    void ReadFile()
    {
        File file = GetFile();
        String str = CAutoApp.File2Str( file );
        // If parsing yields null, the root starts out as an empty object.
        NewCarConfigData = JSONObject.parseObject( str );
        if( NewCarConfigData == null ) {
            NewCarConfigData = new JSONObject();
        }
        String CarNameCurr = Util.getString( NewCarConfigData, "CarNameCurr" );
        int n = GetCarNum();
        CurrCarIdx = -1;
        // The first car whose CarName matches becomes current; with duplicate names, later matches
        // are ignored.
        for( int i = 0; i < n; ++i ){
            if( CarNameCurr.contentEquals( Util.getString( GetCarData(i), "CarName" ) ) ){
                CurrCarIdx = i;
                break;
            }
        }
        if( CurrCarIdx < 0 ) {
            // With no match, the last car is selected; e.g. 3 cars gives 2, and an empty list
            // gives -1, which the clamp turns into 0.
            CurrCarIdx = GetCarNum() - 1;
        }
        CheckCurrCarIdx();
    }

    void WriteFile()
    {
        // Reads the current car after any index change, so the saved name follows the selection.
        NewCarConfigData.put( "CarNameCurr", GetValue( "CarName" ) );
        File file = GetFile();
        CAutoApp.Str2File( JSONObject.toJSONString( NewCarConfigData ), file );
    }

    public void AddCar() {
        JSONArray CarList = GetCarList();
        JSONObject NewCarData = new JSONObject();
        NewCarData.put("CylinderNum", 4);
        if( CarList.size() > 0 ) {
            // Inserting at CurrCarIdx shifts the old current car up one, so the index now points
            // at the new car; nothing is written until a later save.
            CarList.add(CurrCarIdx, NewCarData);
        }else{
            CarList.add(NewCarData);
        }
    }

    public void DelCar() {
        JSONArray CarList = GetCarList();
        if( CarList.size() <= 0 ) return;
        // After removal the clamp keeps the index in range: with 3 cars and index 2, the index
        // becomes 1.
        CarList.remove( CurrCarIdx );
        CheckCurrCarIdx();
        WriteFile();
    }

    /**
     * Keeps CurrCarIdx within 0 to size-1; an empty list gives 0.
     */
    void CheckCurrCarIdx() {
        JSONArray CarList = GetCarList();
        if (CurrCarIdx >= CarList.size()) {
            CurrCarIdx = CarList.size() - 1;
        }
        if (CurrCarIdx < 0) {
            CurrCarIdx = 0;
        }
    }

    void HdlData(byte[] data) {

        if (data == null) {
            return;
        }

        String str = new String(data);

        JSON.parseObject(str);

    }
}

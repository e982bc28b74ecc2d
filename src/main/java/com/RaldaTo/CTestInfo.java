/*
 * Plain holder whose text fields all start empty rather than null, with location use off by
 * default.
 */
package com.RaldaTo;

/**
 * What a driving test is about, filled when it starts.
 */
public class CTestInfo {
    public String Position = "";
    public String CarType = "";
    public String CarModel = "";
    public String ProfTaskId = "";
    public String TaskName = "";
    public String CarDesc = "";
    public String Desc = "";
    public boolean EnableLBS = false;
}

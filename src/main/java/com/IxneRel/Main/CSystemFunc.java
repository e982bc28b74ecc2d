/*
 * Dispatches actions that the server describes in JSON. A positive numeric FuncCode selects a
 * fixed action through SystemFunc; otherwise a FuncCmd string selects opening a mini program,
 * WeChat sharing, an update request or a dialog. All actions run against MainActivity.Instance(),
 * so that activity must exist when they are triggered. DoJoinWXGFunc replays the join-group action
 * stored on CVehicleDynamic through the same path.
 */
package com.IxneRel.Main;

import android.content.Context;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CShareBase;
import com.IxneRel.Common.CWebDialog;
import com.IxneRel.Common.Util;
import com.IxneRel.VehicleDynamicResult.CVehicleDynamic;
import com.alibaba.fastjson.JSONObject;
import com.zf.iosdialog.widget.iosAlertDialog;

public class CSystemFunc {
    public static JSONObject ReqGrantFunc;//请求权限
    public static JSONObject JoinWXGFunc;//入群功能

    public static void DoJoinWXGFunc() {
        JSONObject Json = CVehicleDynamic.Instance().JoinWXGFunc;
        if (Json == null) {
            return;
        }
        CSystemFunc.NewSystemFunc(Json);
    }

    /**
     * Codes 0 and 2 open Content in a browser, 1 shows it in a web dialog titled Name, 103 loads
     * the bundled help page, 117 opens a mini program with Content and Name, and 400 shows a tip.
     * Any other code does nothing.
     */
    public static void SystemFunc(int FuncCode, String Content, String Name) {
        MainActivity activity = MainActivity.Instance();
        switch (FuncCode) {
            case 1:
                CWebDialog.Show(activity, Content, Name);
                break;
            case 0:
            case 2:
                // An empty address opens nothing.
                if (Content.isEmpty())
                    return;
                CFuncCommon.OpenBrower(activity, Content);
                break;
            case 400:
                CAutoApp.ShortTips("功能开发中,敬请期待");
                break;
            case 103://操作帮助
                CWebDialog.Show(activity, "file:///android_asset/webDrvHelp/drvHelp.html", "帮助");
                break;
            case 117:
                CFuncBase.OpenMP(null, Content, Name, "RELEASE");
                break;
            default:
        }
    }

    public static void NewSystemFunc(JSONObject Json) {
        NewSystemFunc(Json, null);
    }

    /**
     * The context reaches OpenMP only for OpenWXMP without NoTips; no other branch uses it.
     */
    public static void NewSystemFunc(JSONObject Json, Context context) {
        if (Json == null)
            return;

        // getIntValue yields 0 when the code is missing, so such JSON falls through to FuncCmd,
        // and so do negative codes.
        int FuncCode = Util.CheckNull(Json.getIntValue("FuncCode"));
        // For example, {"FuncCode":1,"Content":...,"Name":...} shows a web dialog and skips
        // FuncCmd entirely.
        if (FuncCode > 0) {
            String Content = Util.CheckNull(Json.getString("Content"));
            String Name = Util.CheckNull(Json.getString("Name"));
            SystemFunc(FuncCode, Content, Name);
            return;
        }

        String FuncCmd = Util.CheckNull(Json.getString("FuncCmd"));
        if (FuncCmd == null || FuncCmd.isEmpty() )
            return;
        //打开小程序
        if( FuncCmd.equalsIgnoreCase("OpenWXMP") ){
            String AppId = Util.CheckNull(Json.getString("AppId"));
            String URL = Util.CheckNull(Json.getString("URL"));
            String Version = Util.CheckNull(Json.getString("Version"));
            boolean NoTips = Util.getBoolean(Json,"NoTips");
            // Stops when AppId, URL or Version is still null after CheckNull.
            if (AppId == null || URL == null || Version == null)
                return;
            // With NoTips set, OpenMP gets a null context instead of the caller's.
            if(NoTips){
                CFuncBase.OpenMP(null, AppId, URL, Version);
            }else {
                CFuncBase.OpenMP(context, AppId, URL, Version);
            }
        }
        //分享图片
        if( FuncCmd.equalsIgnoreCase("WXShareImgURL") ){
            // The JSON fields take on other meanings here: Content becomes the description, URL
            // the image and Logo the thumbnail.
            String Title = Util.CheckNull(Json.getString("Title"));
            String Description = Util.CheckNull(Json.getString("Content"));
            String ImgURL = Util.CheckNull(Json.getString("URL"));
            String ImgThumbURL = Util.CheckNull(Json.getString("Logo"));
            boolean IsTimeline = Util.CheckNull(Json.getBoolean("IsTimeline"));
            CShareBase share = new CShareBase( MainActivity.Instance()) {
                @Override
                public String GetScreenShotName() {
                    return null;
                }
            };
            share.ShareWechatImgURL(null, ImgURL, Title, Description, ImgThumbURL, IsTimeline);
            // The command checks are exact comparisons run in sequence, so at most one branch
            // matches even where no return follows.
            return;
        }
        //分享网页
        if (FuncCmd.equalsIgnoreCase("WXShareURL") ){
            String Title = Util.CheckNull(Json.getString("Title"));
            String Description = Util.CheckNull(Json.getString("Content"));
            // Here URL is the web page and Logo is its image.
            String WebpageUrl = Util.CheckNull(Json.getString("URL"));
            String ImgURL = Util.CheckNull(Json.getString("Logo"));
            boolean IsTimeline = Util.CheckNull(Json.getBoolean("IsTimeline"));

            CShareBase share = new CShareBase( MainActivity.Instance()) {
                @Override
                public String GetScreenShotName() {
                    return null;
                }
            };
            share.ShareWechatURL(WebpageUrl, Title, Description, ImgURL, IsTimeline);
        }
        //分享小程序
        if( FuncCmd.equalsIgnoreCase("WXShareMP") ){
            String WxAppId = Util.CheckNull(Json.getString("AppId"));
            String MPageURL = Util.CheckNull(Json.getString("URL"));
            // For mini-program sharing, the Version field carries the value passed on as OrigID.
            String OrigID = Util.CheckNull(Json.getString("Version"));
            String Title = Util.CheckNull(Json.getString("Title"));
            String Description = Util.CheckNull(Json.getString("Description"));
            String ImgURL = Util.CheckNull(Json.getString("ThumbURL"));
            CShareBase share = new CShareBase( MainActivity.Instance()) {
                @Override
                public String GetScreenShotName() {
                    return null;
                }
            };
            share.ShareWechatMP(WxAppId, MPageURL, OrigID , Title, Description, ImgURL);
        }
        //升级程序
        if(FuncCmd.equalsIgnoreCase("ReqUpdateSoft")) {
            CFuncCommon.ReqUpdateSoft(MainActivity.Instance());
        }

        //显示提示框
        if(FuncCmd.equalsIgnoreCase("ShowDiag")) {
            String Msg = Util.getString(Json, "Msg");
            int FuncChoose = Util.getInt(Json,"FuncChoose");
            // The chosen function code is sent to the main screen before the dialog is shown.
            CFuncCommon.NotifyMainFuncChoose(FuncChoose);
            iosAlertDialog.Builder(MainActivity.Instance()).setMsg(Msg).show();
        }

    }
}

/*
 * Pops an iOS-style alert on the activity, titled 关于 (About), with the given name-and-version text
 * as its message.
 */
package com.IxneRel.Main;

import android.app.Activity;

import com.zf.iosdialog.widget.iosAlertDialog;

//关于：显示程序名及版本
public class AboutUsPopDialog {
    public static void CreateNew(Activity activity, String AppNameVersion) {
        iosAlertDialog.Builder(activity).setTitle("关于").setMsg(AppNameVersion).show();
    }
}

/*
 * Build with with(), add permission names and a message, then call request once. If every name is
 * already granted, the request goes straight to XXPermissions with no dialog. Otherwise the dialog
 * can't be cancelled and must be answered, and only its positive button starts the system request.
 */
package com.IxneRel.Common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.IxneRel.ESound.CESoundFunc;
import com.RaldaTo.CAutoApp;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.zf.iosdialog.widget.iosAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for permissions through XXPermissions; when one is missing, a dialog first explains why
 * (SetPermissionMsg). Cancelling the dialog answers the callback as denied.
 */
public class PermissionReqDialog {
    final Context Cntxt;
    String PermissionMsg = "";
    /**
     * Names collect across permission() calls, and duplicates are kept.
     */
    final List<String> Permissions = new ArrayList<>();

    PermissionReqDialog(Context context) {
        Cntxt = context;
    }

    public static PermissionReqDialog with(Context context) {
        return new PermissionReqDialog(context);
    }

    public PermissionReqDialog SetPermissionMsg(String Msg) {
        PermissionMsg = Msg;
        return this;
    }

    public PermissionReqDialog permission(String... Names) {
        Permissions.addAll(Arrays.asList(Names));
        return this;
    }

    public void request(final OnPermissionCallback CallBack) {
        final XXPermissions Req = XXPermissions.with(Cntxt).permission(Permissions.toArray(new String[0]));
        // An empty list counts as all granted, so the request runs without a dialog.
        boolean AllGranted = true;
        for (String Name : Permissions)
            AllGranted &= XXPermissions.isGrantedPermission(Cntxt, Name);
        if (AllGranted) {
            Req.request(CallBack);
            return;
        }
        iosAlertDialog dialog = new iosAlertDialog(Cntxt).builder();
        dialog.setTitle("申请权限");
        dialog.getTextView().setGravity(Gravity.START);
        dialog.setMsg(PermissionMsg);
        dialog.setPositiveButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Req.request(CallBack);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // never is false, so a cancel in the dialog is not treated as a permanent denial,
                // and DoReqPermissions skips DoPermissionDenied.
                CallBack.onDenied(Permissions, false);
            }
        });
        // Because the dialog can't be cancelled, the only ways out are its two buttons, and each
        // one leads on to the request or the callback.
        dialog.setCancelable(false);
        dialog.show();
    }

    //驾驶检测所需的权限：位置及录音，全部授权后运行Granted
    public static void DoReqPermissions(final Activity A, final Runnable Granted) {
        with(A).SetPermissionMsg("应用将申请【位置】权限用于车速检测\n" +
                        "应用将申请【录音】权限，用于记录汽车发动机及行驶系统声音，分析车况")
                .permission(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Granted runs only when all three permissions are granted; a partial
                        // grant never starts it.
                        if (all)
                            Granted.run();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        CAutoApp.Tips("没有权限，无法开始检测");
                        // Only a permanent denial goes on to CESoundFunc.DoPermissionDenied, with
                        // the denied names and the activity.
                        if (never)
                            CESoundFunc.DoPermissionDenied(permissions, A);
                    }
                });
    }
}

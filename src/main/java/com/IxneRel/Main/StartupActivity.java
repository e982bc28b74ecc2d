/*
 * Splash screen that runs the startup sequence once and then hands over to MainActivity. The first
 * focus change starts the chain: CheckUserProtocol shows the agreement dialog unless it was
 * accepted before, then PreReqPermission calls RealStartup. RealStartup waits 500 ms and calls
 * DoDelayedInit, which initializes the app-wide singletons and calls OpenMainActivity; that method
 * starts MainActivity and finishes the splash. IsStart keeps the chain from starting twice.
 */
package com.IxneRel.Main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.NorteTix.CAutoMgrServiceCmd;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CrashHandler;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import net.oschina.app.AppContext;

public class StartupActivity extends AppCompatActivity {
    boolean IsInitialized = false;
    boolean IsStart = false;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so that OpenMainActivity can copy it into CFuncCommon later.
        User.AppId = "AndDriving51";
        CAutoMgrServiceCmd.StopService(this);
        setContentView(R.layout.main_usage);
        CFuncCommon.InitTransStatusBar(this, "#ffffff", false);
        Log.v("IxneRel", String.format("ContentShare StartupActivity onCreate"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // IsStart means only the first focus event starts the chain, whether it is a gain or a
        // loss; super is not called.
        if (IsStart)
            return;
        IsStart = true;
        CheckUserProtocol();
    }

    void PreReqPermission() {
        // Both branches call RealStartup, so startup goes on whether or not
        // MANAGE_EXTERNAL_STORAGE is granted.
        if ((XXPermissions.isGrantedPermission(this, Permission.MANAGE_EXTERNAL_STORAGE))) {
            RealStartup();
            return;
        }
        RealStartup();
    }

    void RealStartup() {

        // The Handler is created on the UI thread, so DoDelayedInit runs there 500 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override

            public void run() {

                DoDelayedInit();
            }

        }, 500);
    }

    void DoDelayedInit() {
        if (IsInitialized)
            return;
        /*
        启动前的初始化
         */
        Initialize();
        /*
        打开主页
         */
        OpenMainActivity();
    }

    void CheckUserProtocol() {
        SharedPreferences pref = CAutoApp.MyContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        // The agreement dialog appears only until the flag is stored. Its agree callback writes
        // the flag with apply, which saves in the background, and continues without waiting for
        // the write.
        if (Util.CheckNull(pref.getBoolean("IsUserProtocol", false))) {
            PreReqPermission();
            return;
        }
        UserProtocolDialog.CreateNew(this, new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("IsUserProtocol", true);
                editor.apply();
                PreReqPermission();
            }
        });
    }

    public void OpenMainActivity() {
        // Copies the app id and user id into CFuncCommon before MainActivity is created.
        CFuncCommon.AppId = User.AppId;
        CFuncCommon.Uid = User.Instance().getId();

        CPayManager.Initialize(this);
        CStorageManager.Initializ(false);
        CAutoApp.CarModel = User.Instance().getCartype();
        Intent intent = new Intent(StartupActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing the splash keeps BACK in MainActivity from returning here.
        finish();
    }

    /**
     * Returns the name of the running process whose pid matches this one, or null for a null
     * context or when no entry matches.
     */
    public String getProcessName(Context cxt) {
        if (cxt == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    void Initialize() {
        CrashHandler.getInstance().init(this.getApplicationContext());
        AppContext.Initialize(CAutoApp.Application);
        if (AppContext.isFristStart()) {
            AppContext.setFristStart(false);
        }
        if (AppContext.isFristStart()) {
            AppContext.setFristStart(false);
        }
        // CAutoApp.GenUin runs here, after the crash handler is installed and AppContext is
        // initialized.
        CAutoApp.GenUin();
        CStorageManager.Initializ(false);
        CAutoApp.CarModel = User.Instance().getCartype();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK and HOME are consumed, so the splash cannot be left by key while startup runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Runs the main screen once the app has started. onCreate creates the service command object and
 * the pay manager, then closes at once if CAutoApp is not initialized; otherwise it stores itself
 * as the shared instance, inflates the layout, wires the settings menu and vehicle view, installs
 * the WeChat image-share hook and registers a screen receiver. While CAutoMgr reports working,
 * screen-off and system-dialog broadcasts send the task to the background and unlock brings it
 * back. BACK does the same: it backgrounds the app while the service is working and finishes
 * otherwise.
 */
package com.IxneRel.Main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.NorteTix.CAutoMgr;
import com.NorteTix.CAutoMgrServiceCmd;
import com.NorteTix.CFuncBeepPlayer;
import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CShareBase;
import com.IxneRel.Common.CWebDialog;
import com.IxneRel.Common.MainPopupMenu;
import com.IxneRel.Common.Preferences;
import com.IxneRel.R;
import com.IxneRel.StartupPop.CStartupPopup;
import com.IxneRel.VehicleDynamicResult.CVehicleDynamic;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zf.iosdialog.widget.iosAlertDialog;

import java.util.List;

import net.oschina.app.GlideApp;
import net.oschina.app.ui.IWechatShareListener;
import net.oschina.app.ui.ImagePreviewActivity;

@SuppressLint("Registered")
public class MainActivity extends Activity {
    /**
     * Snapshot of CAutoMgr's working state, taken in onPause.
     */
    boolean OrigIsWorking = false;
    /**
     * Set true when the window gains focus and false in onPause; losing focus alone does not clear
     * it.
     */
    boolean IsFrontRunning = false;
    /**
     * Starts true and is cleared on each focus gain.
     */
    boolean IsExitKeydown = true;
    public TextView MainTitle;
    public SharedPreferences pref = null;
    public SharedPreferences.Editor prefEditor = null;
    /**
     * Share helper used by the image-preview hook, which sets its bmp before sharing; screenshots
     * it makes are named after User.AppName.
     */
    CShareBase ShareBaseImageView = new CShareBase(this) {
        @Override
        public String GetScreenShotName() {
            return User.AppName;
        }
    };

    /**
     * Returns the activity last stored by onCreate after the init check; it stays null until one
     * gets past that check.
     */
    public static MainActivity Instance() {
        return _this;
    }

    static MainActivity _this;

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // These two calls run before the init check, so they still happen when the activity then
        // finishes at once.
        CAutoMgrServiceCmd.CreateNew(this);
        CPayManager.Initialize(this);
        // On this early exit _this, the prefs and ScreenReceiver stay unset; the null check in
        // onDestroy covers the missing receiver.
        if (!CAutoApp.Initialized) {
            finish();
            return;
        }
        _this = this;
        // Same "Config" file that StartupActivity reads for the user-agreement flag.
        pref = this.getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
        prefEditor = pref.edit();
        // Must come before Initialize, because init looks up btr_main_setup in this layout.
        setContentView(R.layout.main_activity);
        CFuncCommon.InitTransStatusBar(this,"#000000",true);
        Initialize();
        CFuncBeepPlayer.Initialize(CAutoApp.MyContext);
        // Global hook used by the image preview: it loads the url as a bitmap through Glide and
        // then shares it to WeChat, either to the timeline or to a chat.
        ImagePreviewActivity.WechatShareListener = new IWechatShareListener() {
            @Override
            public void ShareImg(String url, boolean IsTimeLine) {
                GlideApp.with(MainActivity.this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Only the height is checked, with a strict >. For example, a 1080×1920
                        // image is refused with a tip, while 720×1280 is shared.
                        if (resource.getHeight() > 1280) {
                            CAutoApp.Tips("图片太大，请保存再打开微信分享");
                            return;
                        }
                        ShareBaseImageView.bmp = resource;
                        ShareBaseImageView.ShareWechat(IsTimeLine);
                    }
                });
            }
        };
        // Registers a new receiver on each onCreate that gets past the init check; onDestroy
        // unregisters it.
        ReceiveScreen();
        CPayManager.Instance().QueryOnlyGrantInfo(null);
        CWavSensorUpload.Instance().Upload(this, true);
    }

    /**
     * Wires this activity's own views first, then lets CVehicleDynamic set up its part of the same
     * layout.
     */
    public void Initialize() {
        init();
        CVehicleDynamic.Instance().InitView(this);
    }

    private void init() {
        findViewById(R.id.btr_main_setup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopupMenu();
            }
        });
        // Shows the startup popup with an empty option string.
        CStartupPopup.Instance().DispOptionStartUP("");
    }

    MainPopupMenu menuWindow;


    /**
     * Builds a new popup on each call, replacing menuWindow, with the three menu items routed to
     * popupMenuOnClick. It is placed at the top-right, offset 20 and 240, on the settings button's
     * window.
     */
    public void openPopupMenu() {
        menuWindow = new MainPopupMenu(this, R.layout.popmenu_drv, new int[]{
                R.id.MenuAbout,
                R.id.MenuAgreement,
                R.id.MenuPrivate,
        }, popupMenuOnClick);
        menuWindow.showAtLocation((View) MainActivity.this.
                findViewById(R.id.btr_main_setup), Gravity.TOP | Gravity.RIGHT, 20, 240);
    }

    private final View.OnClickListener popupMenuOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // About opens the about dialog, and the other two show bundled asset pages in a web
            // dialog; any other id is ignored.
            switch (v.getId()) {
                case R.id.MenuAbout:
                    DispAbout();
                    break;
                case R.id.MenuAgreement:
                    CWebDialog.Show(MainActivity.this, "file:///android_asset/agreement.html", "用户协议");
                    break;
                case R.id.MenuPrivate:
                    CWebDialog.Show(MainActivity.this, "file:///android_asset/privage.html", "隐私政策");
                    break;
            }
        }

    };

    /**
     * If the test-driver flag is already set, this shows the leave dialog instead. Otherwise only
     * 确定 stores the flag as true. Because the dialog cannot be cancelled, one of its buttons must
     * be pressed.
     */
    void ToTestDriver() {
        if (Preferences.getBoolean("Config.IsTestDriver", false)) {
            LeftTestDriver();
            return;
        }
        iosAlertDialog dialog = new iosAlertDialog(this);
        dialog.builder();
        dialog.setTitle("模式转换");
        dialog.getTextView().setGravity(Gravity.START);
        dialog.setNegativeButton("不用了", null);
        dialog.setMsg("把工作模式转换成【4S试驾员】模式");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.saveBoolean("Config.IsTestDriver", true);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Mirror of ToTestDriver: 确定 stores the test-driver flag as false, and the other button leaves
     * it unchanged.
     */
    void LeftTestDriver() {
        iosAlertDialog dialog = new iosAlertDialog(this);
        dialog.builder();
        dialog.setTitle("模式转换");
        dialog.getTextView().setGravity(Gravity.START);
        dialog.setNegativeButton("不用了", null);
        dialog.setMsg("把工作模式从【4S试驾员】转换成普通车主/驾驶员模式");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.saveBoolean("Config.IsTestDriver", false);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    void DispAbout() {
        // The version is appended straight after the app name, with no separator.
        AboutUsPopDialog.CreateNew(this, User.AppName + CAutoApp.VersionName);
    }

    /**
     * Finishes right away and again in the Close callback, so the activity closes whether or not
     * that callback runs.
     */
    public void doExit(boolean bRealExit) {
        CAutoMgrServiceCmd.Instance().Close(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the application context, which is where ReceiveScreen registered it;
        // the null check covers an onCreate that left early.
        if (ScreenReceiver != null)
            getApplication().unregisterReceiver(ScreenReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            IsFrontRunning = true;
            IsExitKeydown = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IsFrontRunning = false;
        // Read here so the working state at the moment the activity left the foreground is kept.
        OrigIsWorking = CAutoMgr.Instance().IsWorking();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Scans up to 1000 running tasks and brings to the front every task whose base activity's
     * short component string contains this package name. MOVE_TASK_WITH_HOME places it above the
     * home screen.
     */
    protected void moveToFront() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1000);
        for (int i = 0; i < runningTaskInfos.size(); i++) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos
                    .get(i);
            if (runningTaskInfo != null) {
                if (runningTaskInfo.baseActivity.toShortString().contains(getPackageName())) {
                    activityManager.moveTaskToFront(runningTaskInfo.id,
                            ActivityManager.MOVE_TASK_WITH_HOME);
                }
            }
        }
    }

    /**
     * True only if some running process has exactly this package name and foreground importance;
     * otherwise false.
     */
    private boolean isForeground() {
        boolean bReturn = false;
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list =
                activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : list) {
            if (app.processName.equals(getPackageName())
                    && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                bReturn = true;
                break;
            }
        }
        return bReturn;
    }

    void ToBackRunning() {
        // Passing true moves the whole task back even when this activity is not the task root.
        moveTaskToBack(true);
    }

    BroadcastReceiver ScreenReceiver;

    public void ReceiveScreen() {
        // Every broadcast is ignored unless CAutoMgr reports working, so the screen handling below
        // only applies during work.
        ScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!CAutoMgr.Instance().IsWorking())
                    return;
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {//屏幕点亮时不处理

                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // Screen off sends the task back, so it is out of the way when the device is
                    // unlocked again.
                    ToBackRunning();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // User present (the device was unlocked) brings this app's task back to the
                    // front.
                    moveToFront();
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    // The system sends this broadcast when, for example, the home or recents key
                    // is pressed; here it sends the task back as well.
                    ToBackRunning();
                }
            }
        };
        // 创建一个IntentFilter对象
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Only screen-off, close-system-dialogs and user-present are filtered.
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // 屏幕解锁
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the application context; onDestroy unregisters it.
        getApplication().registerReceiver(ScreenReceiver, filter);

    }

    /**
     * Swallows MENU. For BACK, CVehicleDynamic gets the key first, then a working service sends
     * the app to the background, and otherwise the activity finishes before the key also reaches
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*
        拦截MENU按键
         */
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        /*
        BACK按键：正在工作时转入后台运行，否则退出
         */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CVehicleDynamic.Instance().onExitKeyDown())
                return true;
            if (CAutoMgrServiceCmd.Instance().IsStartWorking()) {
                ToBackRunning();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void snapToMainScreen(int index) {

    }

}

/*
 * Static helpers used across screens: iOS-style dialogs, view animations, status-bar styling,
 * shortcuts to location and Bluetooth settings, image display and capture, sharing, and JSON taken
 * from handler messages. The dialogs return at once and act later through their button listeners.
 * No helper keeps state; the public Uid field is the only static value.
 */
package com.IxneRel.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.IxneRel.VDCommon.CVDPlayerSoundPool;
import com.IxneRel.VehicleDynamicResult.CVehicleDynamic;
import com.RaldaTo.CBitmapSave;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zf.iosdialog.widget.iosAlertDialog;

import net.oschina.app.GlideApp;

import java.io.File;

/**
 * The project's settings (CProjectConfig) and the helpers every screen shares.
 */
public class CFuncCommon extends CProjectConfig {
    public static long Uid = 0;

    public static void AlartDialog(Context context, String title, String msg) {
        new iosAlertDialog(context).builder().setTitle(title).setMsg(msg).setPositiveButton("确定", null).show();
    }

    /**
     * Scales around the view's centre to the given scale and back. One repeat in REVERSE mode
     * gives a 200 ms grow followed by a 200 ms return.
     */
    public static void BounceAnimate(View v, float scale) {
        ScaleAnimation a = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(200);
        a.setRepeatCount(1);
        a.setRepeatMode(Animation.REVERSE);
        v.startAnimation(a);
    }

    /**
     * after runs from onAnimationEnd, once the fade has finished. fillAfter is not set, so the
     * view then shows its own alpha again.
     */
    public static void DoFadeAlphaAnimation(View v, long ms, float from, float to, final Runnable after) {
        AlphaAnimation a = new AlphaAnimation(from, to);
        a.setDuration(ms);
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (after != null)
                    after.run();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(a);
    }

    /**
     * Blinks the view n times; 0 blinks until another animation replaces it.
     */
    public static void DoFlashAlphaAnimation(View v, int n) {
        if (v == null)
            return;
        AlphaAnimation a = new AlphaAnimation(1f, 0.2f);
        a.setDuration(500);
        a.setRepeatMode(Animation.REVERSE);
        // Each blink is a fade out plus a fade back, so n blinks need 2n - 1 repeats after the
        // first run. For n = 3 that is 5 repeats, six 500 ms halves, 3 s in all.
        a.setRepeatCount(n <= 0 ? Animation.INFINITE : n * 2 - 1);
        v.startAnimation(a);
    }

    public static void InitTransStatusBar(Activity activity, String color, boolean darkIcons) {
        activity.getWindow().setStatusBarColor(Color.parseColor(color));
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; any other visibility flags already set are kept.
        decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static boolean IsGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A device with no location service counts as disabled instead of throwing.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when location is on; else offers the location settings and answers false.
     */
    public static boolean CheckShowGPSSetting(final Context context) {
        // Returns before the user answers the dialog, so the caller must check again later.
        if (IsGpsEnabled(context))
            return true;
        new iosAlertDialog(context).builder().setTitle("卫星定位").setMsg("请打开手机卫星定位")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).show();
        return false;
    }

    /**
     * The view is shown in a window that has the focus, so the user sees it now.
     */
    public static boolean IsActiveAndVisible(View v, int flags) {
        // isShown needs the view and all its ancestors to be visible and attached. hasWindowFocus
        // is lost while a dialog or another activity covers the window.
        return v != null && v.isShown() && v.hasWindowFocus();
    }

    /**
     * An http(s) address is loaded with Glide; any other text names a drawable.
     */
    public static void DispURLImg(ImageView iv, String url) {
        // A null or empty url leaves the current image as it is.
        if (iv == null || url == null || url.isEmpty())
            return;
        if (url.startsWith("http://") || url.startsWith("https://"))
            GlideApp.with(iv).load(url).into(iv);
        else
            iv.setImageResource(Util.NameToDrawableId(url));
    }

    public static JSONObject Message2JSONObject(Message msg) {
        // msg.obj must be a Bundle or null. The JSON text comes from its "Msg" key.
        Bundle b = (Bundle) msg.obj;
        String str = b == null ? null : b.getString("Msg");
        JSONObject json = null;
        try {
            json = JSON.parseObject(str);
        } catch (Exception e) {
        }
        // A missing Bundle, a missing key or text that won't parse all end as an empty object,
        // never null.
        return Util.CheckNull(json);
    }

    public static void NotifyMainFuncChoose(int FuncChoose) {
        CVehicleDynamic.SnapToScreen(FuncChoose);
    }

    public static void OpenBrower(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void ReqUpdateSoft(final Activity activity) {
        if (activity == null)
            return;
        new iosAlertDialog(activity).builder().setTitle("版本升级").setMsg("当前版本过低，请升级到最新版本")
                .setPositiveButton("升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The market: URI sends the store app to this package's own page, going
                        // through OpenBrower.
                        OpenBrower(activity, "market://details?id=" + activity.getPackageName());
                    }
                }).show();
    }

    /**
     * Captures the whole list (another view as it is shown) as an image and returns the file's
     * path; with IsShare the image goes to the share sheet at once.
     */
    public static String ShareListView(View lv, boolean IsPublic, boolean IsShare) {
        String path = CBitmapSave.SaveToURL(lv instanceof ListView ? CBitmapSave.shotListView((ListView) lv) : CBitmapSave.getViewBitmap(lv), IsPublic);
        // Shares through the system chooser in CShareBase.ShareImage, not through WeChat. The path
        // is returned either way.
        if (IsShare)
            CShareBase.ShareImage(lv.getContext(), new File(path));
        return path;
    }

    public static void SimPlayMedia(String name) {
        // Plays at full volume, 1.0.
        SimPlayMedia(name, 1.0f);
    }

    public static void SimPlayMedia(String name, float volume) {
        // All playback goes through the shared CVDPlayerSoundPool instance.
        CVDPlayerSoundPool.Instance().Play(name, volume);
    }

    public static void StartBlueTooth(Context context) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK, as in OpenBrower, so any Context may call this.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

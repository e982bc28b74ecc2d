/*
 * Holds app-wide state in static fields that onCreate fills: the application context every helper
 * here reads, the project name passed to CProjectConfig, and the Initialized flag. The helpers
 * cover toasts and dialogs, text spans with a colour or an image, dp and pixel conversion, and a
 * per-install user id kept in the preferences. They also cover storage folders under the external
 * or internal files dir and whole-file text reads and writes. None of them works before onCreate
 * or SetContext has set MyContext.
 */
package com.RaldaTo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.IxneRel.BuildConfig;
import com.IxneRel.Common.CProjectConfig;
import com.IxneRel.Common.Preferences;
import com.RaldaTo.Common.MathFunc;
import com.zf.iosdialog.widget.iosAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The app object: context, branding, this install's user id, storage folders and small UI helpers.
 */
public class CAutoApp extends Application {
    /**
     * Becomes true only at the end of onCreate, after the context and project name are set.
     */
    public static boolean Initialized = false;
    /**
     * Always an application context, never an activity; null until onCreate or SetContext runs.
     */
    public static Context MyContext;
    public static Application Application;
    public static String AppName = "友趣安驾";
    public static int AppNotifyLogo = 0;
    public static String VersionName = BuildConfig.VERSION_NAME;
    public static long PhoneId = 0;
    public static String PhoneModel = Build.MODEL == null ? "" : Build.MODEL;
    public static String CarModel = "";
    public static int OilType = 0;
    public static String TestDesc = "";

    @Override
    public void onCreate() {
        super.onCreate();
        Application = this;
        // The context goes in first because the later steps and every static helper read
        // MyContext.
        SetContext(getApplicationContext());
        CProjectConfig.SetAPPName(AppName);
        Initialized = true;
        Log.v("IxneRel", "CAutoApp onCreate " + AppName + " " + VersionName);
    }

    public static void SetContext(Context context) {
        // Even when given an activity, only its application context is kept, so this static field
        // never holds a screen.
        MyContext = context.getApplicationContext();
    }

    public static void Tips(String msg) {
        Toast.makeText(MyContext, msg, Toast.LENGTH_LONG).show();
    }

    public static void ShortTips(String msg) {
        Toast.makeText(MyContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A message dialog over the main screen; a toast when no screen is open.
     */
    public static void Alart(String msg) {
        Activity a = com.IxneRel.Main.MainActivity.Instance();
        // A dialog needs a live activity window, so with no main screen, or one that is closing, a
        // long toast carries the message.
        if (a == null || a.isFinishing()) {
            Tips(msg);
            return;
        }
        new iosAlertDialog(a).builder().setTitle(AppName).setMsg(msg).setPositiveButton("确定", null).show();
    }

    public static SpannableString PackColorText(String prefix, String text, int color) {
        String p = prefix == null ? "" : prefix;
        SpannableString s = new SpannableString(p + text);
        // Only the part after the prefix is coloured: prefix "Speed: " (7 chars) and text "60"
        // colour indices 7 to 9.
        s.setSpan(new ForegroundColorSpan(color), p.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * The text followed by the drawable, sized SizeDp; the text alone when the drawable is unknown.
     */
    public static CharSequence PackImage(CharSequence text, int drawableId, int SizeDp) {
        // Resource id 0 is never a valid resource, so here it means no image.
        if (drawableId == 0)
            return text;
        Drawable d = MyContext.getResources().getDrawable(drawableId, null);
        int px = dip2px(SizeDp);
        d.setBounds(0, 0, px, px);
        // A trailing space is appended and the image span covers only that last character, so the
        // picture takes the space's place.
        SpannableStringBuilder sb = new SpannableStringBuilder(text).append(" ");
        sb.setSpan(new ImageSpan(d), sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 +
        // 0.5, so 23 px.
        return (int) (dp * MyContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(int px) {
        return (int) (px / MyContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The text after a good (1), normal (0) or bad (-1) icon, in the icon's colour.
     */
    public static void SetIconText2(TextView tv, String text, int level) {
        // Only the sign of level counts: 5 picks the good icon just as 1 does, and any negative
        // picks the bad one.
        int icon = level > 0 ? R.string.icon_good : level < 0 ? R.string.icon_bad : R.string.icon_car;
        int color = level > 0 ? R.color.icon_good : level < 0 ? R.color.icon_bad : R.color.text_dark;
        tv.setText(MyContext.getString(icon) + text);
        tv.setTextColor(MyContext.getResources().getColor(color, null));
    }

    /**
     * A signed difference of the value kind given: "+3" in red when it rose, "-3" in green when it
     * fell, "0" when equal.
     */
    public static void SetDiffText(TextView tv, int value, int kind) {
        // Negatives already carry their minus from valueOf, so only positives get a sign added.
        tv.setText(value > 0 ? "+" + value : String.valueOf(value));
        // A rise shows in the bad colour and a fall in the good one, so lower values read as
        // better.
        tv.setTextColor(MyContext.getResources().getColor(value > 0 ? R.color.icon_bad : value < 0 ? R.color.icon_good : R.color.text_dark, null));
    }

    /**
     * This install's user id: made once, kept in the preferences, and copied to PhoneId.
     */
    public static long GenUin() {
        // parseLong gives 0 for a missing or unreadable value, and that 0 is what triggers making
        // a new id.
        long uin = MathFunc.parseLong(Preferences.getString("Config.Uin", ""));
        if (uin == 0) {
            // Gives a nine-digit id from 100000000 to 999999998; a draw of 0.5 adds 449999999,
            // giving 549999999.
            uin = 100000000L + (long) (new Random().nextDouble() * 899999999L);
            Preferences.saveString("Config.Uin", String.valueOf(uin));
        }
        PhoneId = uin;
        return uin;
    }

    public static String GenUinStr() {
        return String.valueOf(GenUin());
    }

    public static void ForceChangeUin(long uin) {
        // Written without any check; a forced 0 makes the next GenUin generate a fresh id.
        Preferences.saveString("Config.Uin", String.valueOf(uin));
        PhoneId = uin;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static File GetBaseStorageDir() {
        File dir = MyContext.getExternalFilesDir(null);
        // External storage may be unavailable, in which case the internal files dir is used.
        if (dir == null)
            dir = MyContext.getFilesDir();
        dir.mkdirs();
        return dir;
    }

    public static File GetBaseStorageDir(String sub) {
        File dir = new File(GetBaseStorageDir(), sub);
        dir.mkdirs();
        return dir;
    }

    public static String GetShareStorageDir() {
        return GetBaseStorageDir("Share").getAbsolutePath();
    }

    public static String File2Str(File file) {
        try (InputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end, which stops the loop; the whole file is held in memory
            // and then decoded as UTF-8.
            while ((length = is.read(buffer)) > 0)
                bos.write(buffer, 0, length);
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean Str2File(String str, File file) {
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(str.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.v("IxneRel", "Str2File " + e);
            return false;
        }
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // A view's context may be a wrapper around its activity, so base contexts are unwrapped
        // until an Activity turns up; the result is null when the chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

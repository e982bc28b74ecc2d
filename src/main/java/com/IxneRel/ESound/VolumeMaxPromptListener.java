/*
 * Prompts the user with a dialog while the music stream is below its maximum volume. start checks
 * once at once, then registers an observer on system settings whose every change rechecks; stop
 * unregisters it and dismisses any dialog. A prompt appears only when no dialog is showing,
 * CFuncCommon.IsActiveAndVisible(MainView, 1) is true and at least 5 s have passed since the last
 * one, and reaching maximum volume dismisses it.
 */
package com.IxneRel.ESound;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.IxneRel.Common.CFuncCommon;
import com.zf.iosdialog.widget.iosAlertDialog;

public class VolumeMaxPromptListener {
    private final Context context;
    private ContentObserver observer;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper, and
     * observer callbacks run on that thread.
     */
    private final Handler handler = new Handler();
    private iosAlertDialog dialog;

    /**
     * Time of the last prompt, in milliseconds, for the 5 s throttle.
     */
    long LastshowDialog=0;
    View MainView=null;

    public VolumeMaxPromptListener(Context ctx, View mainView) {
        context = ctx;
        MainView = mainView;
    }

    public void start() {
        checkAndPrompt();
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                checkAndPrompt();
            }
        };

        // notifyForDescendants is true, so any system setting change triggers a recheck; the check
        // reads the real volume, so unrelated changes cause no extra prompt beyond the throttle.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
    }

    public void stop() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void checkAndPrompt() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamType = AudioManager.STREAM_MUSIC;
        int maxVolume = am.getStreamMaxVolume(streamType);
        int currentVolume = am.getStreamVolume(streamType);

        // E.g. max 15 and current 14 shows the prompt, while 15 dismisses an open one.
        if (currentVolume < maxVolume) {
            showDialog();
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void showDialog() {
        if(dialog != null && dialog.GetDialog().isShowing())
            return;

        boolean activity_visible = CFuncCommon.IsActiveAndVisible(MainView, 1);
        if(!activity_visible)
            return;
        long now = System.currentTimeMillis();
        // The timestamp is updated only when a dialog is actually built, so skipped checks do not
        // extend the 5 s wait.
        if(now - LastshowDialog < 5000)
            return;

        LastshowDialog = now;

        dialog = new iosAlertDialog(context).builder();
        dialog.setTitle("音量提示")
                .setMsg("当前系统音量未达到最大值，请手动将音量调至最大以获得最佳体验。")
                .setPositiveButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();
    }
}

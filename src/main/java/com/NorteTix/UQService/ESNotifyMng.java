/*
 * Singleton for one service's foreground notification. A tap sends an app-internal broadcast
 * instead of opening an activity, so ClickReceiver can run OnClick before launching the app. Init
 * must come before RunOnForeground, since it stores the service used to build and start the
 * notification; SetOnClick can be chained after Init.
 */
package com.NorteTix.UQService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.RaldaTo.CAutoApp;

/**
 * The service's foreground notification (id 1); a tap runs the OnClick and opens the app.
 */
public class ESNotifyMng {
    static ESNotifyMng sInstance = new ESNotifyMng();

    public static ESNotifyMng get() {
        return sInstance;
    }

    static final String ActionClick = "com.NorteTix.UQService.ESNotifyClick";
    static final String ChannelId = "UQService";
    Service MyService;
    Runnable OnClick;
    boolean IsRegistered = false;

    final BroadcastReceiver ClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (OnClick != null)
                OnClick.run();
            Intent Launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK lets a non-activity context start the activity; RESET_TASK_IF_NEEDED resets
            // an existing task as the launcher would.
            Launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(Launch);
        }
    };

    public ESNotifyMng Init(Service service) {
        MyService = service;
        if (!IsRegistered) {
            Context app = service.getApplicationContext();
            // From API 33 the export flag can be given; not exported keeps other apps' broadcasts
            // out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                app.registerReceiver(ClickReceiver, new IntentFilter(ActionClick), Context.RECEIVER_NOT_EXPORTED);
            else
                app.registerReceiver(ClickReceiver, new IntentFilter(ActionClick));
            // The receiver is registered on the application context only once, so a later Init
            // with another service does not register it twice.
            IsRegistered = true;
        }
        return this;
    }

    public ESNotifyMng SetOnClick(Runnable onClick) {
        OnClick = onClick;
        return this;
    }

    public void RunOnForeground(String Title, String Text) {
        Notification.Builder Builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) MyService.getSystemService(Context.NOTIFICATION_SERVICE);
            // Recreating an existing channel id is allowed; Title also serves as the channel's
            // name.
            nm.createNotificationChannel(new NotificationChannel(ChannelId, Title, NotificationManager.IMPORTANCE_LOW));
            Builder = new Notification.Builder(MyService, ChannelId);
        } else {
            Builder = new Notification.Builder(MyService);
        }
        Intent Click = new Intent(ActionClick).setPackage(MyService.getPackageName());
        Builder.setSmallIcon(CAutoApp.AppNotifyLogo)
                .setContentTitle(Title)
                .setContentText(Text)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getBroadcast(MyService, 0, Click, PendingIntent.FLAG_IMMUTABLE));
        // Notification id 1: a repeat call replaces the notification already shown.
        MyService.startForeground(1, Builder.build());
    }
}

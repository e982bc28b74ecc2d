/*
 * Registers one content observer on external images while listening. Start registers it and stop
 * removes it, and each does nothing when already in that state.
 */
package net.oschina.app.base;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Notices new images (screenshots) in the media store while listening and runs OnScreenshot for
 * each.
 */
public class ScreenshotListener {
    final Context Cntxt;
    final Runnable OnScreenshot;
    ContentObserver Observer;

    public ScreenshotListener(Context c, Runnable OnScreenshot) {
        Cntxt = c;
        this.OnScreenshot = OnScreenshot;
    }

    public void startListening() {
        // A second start is ignored, so one change never runs the callback twice.
        if (Observer != null)
            return;
        // Built on the main looper, so OnScreenshot runs on the main thread.
        Observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                OnScreenshot.run();
            }
        };
        // true also reports changes to single images below the collection URI.
        Cntxt.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, Observer);
    }

    public void stopListening() {
        if (Observer == null)
            return;
        Cntxt.getContentResolver().unregisterContentObserver(Observer);
        // Cleared so that a later start can register again.
        Observer = null;
    }
}

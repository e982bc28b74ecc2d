/*
 * Keeps the Application that Initialize hands in, for toasts, and reads or writes the first-start
 * flag through Preferences.
 */
package net.oschina.app;

import android.app.Application;
import android.widget.Toast;

import com.IxneRel.Common.Preferences;

/**
 * The application as the shared helpers know it: the first-start flag and short toasts.
 */
public class AppContext {
    /**
     * Null until Initialize runs, and showToastShort needs it set.
     */
    static Application App;

    public static void Initialize(Application app) {
        App = app;
    }

    public static boolean isFristStart() {
        // True until setFristStart(false) has been saved.
        return Preferences.getBoolean("Config.FristStart", true);
    }

    public static void setFristStart(boolean frist) {
        Preferences.saveBoolean("Config.FristStart", frist);
    }

    public static void showToastShort(String msg) {
        Toast.makeText(App, msg, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Part of the host stand-in: finds views by id name in the windows on screen (the front screen, its
 * dialogs and popups, top-most first) and lists the texts a user sees.
 */
package apphost;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Views {
    /** The windows a user sees, top-most first: the front screen's and the dialogs and popups over it. */
    public static List<View> Windows() {
        List<View> all = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        View front = Host.Front() == null ? null : Host.Front().getWindow().peekDecorView();
        List<View> shown = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShown())
                shown.add(all.get(i));
            if (all.get(i) == front)
                break;
        }
        return shown;
    }

    public static int Id(String idName) {
        return Host.App().getResources().getIdentifier(idName, "id", Host.App().getPackageName());
    }

    /** The shown view of that id name in the top-most window that has one; null when none. */
    public static View Find(String idName) {
        int id = Id(idName);
        if (id == 0)
            return null;
        for (View w : Windows()) {
            View v = w.findViewById(id);
            if (v != null && v.isShown())
                return v;
        }
        return null;
    }

    /** The first shown view of the top-most window whose text is exactly that; null when none. */
    public static View FindText(String text) {
        for (View w : Windows()) {
            View v = FindText(w, text);
            if (v != null)
                return v;
        }
        return null;
    }

    static View FindText(View v, String text) {
        if (!v.isShown())
            return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = FindText(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** Every text shown, window by window, top-most first. */
    public static List<String> Texts() {
        List<String> out = new ArrayList<>();
        for (View w : Windows())
            Texts(w, out);
        return out;
    }

    static void Texts(View v, List<String> out) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                Texts(((ViewGroup) v).getChildAt(i), out);
    }
}

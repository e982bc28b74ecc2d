/*
 * Show packs the url and title into a new instance and hands it to
 * ActivityFullScreenCommon.CreateNew. Init then receives the hosting activity: it fills in the
 * title, wires the close button, loads the page and installs the key listener.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.IxneRel.R;

/**
 * Full-screen web page: the title, a close button and a WebView loading the url. BACK goes back
 * in the page's history, then closes.
 */
public class CWebDialog implements ActivityFullScreenCommonFunc {
    String URL;
    String Title;

    public static void Show(Context context, String url, String title) {
        CWebDialog dialog = new CWebDialog();
        dialog.URL = url;
        dialog.Title = title;
        ActivityFullScreenCommon.CreateNew(context, dialog);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.common_web_dialog;
    }

    @Override
    public void Init(final ActivityFullScreenCommon A) {
        ((TextView) A.findViewById(R.id.Title)).setText(Title);
        A.findViewById(R.id.closeParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                A.finish();
            }
        });
        final WebView Web = A.findViewById(R.id.webView);
        Web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an external browser.
        Web.setWebViewClient(new WebViewClient());
        Web.loadUrl(URL);
        A.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Any other key returns false, so it is not consumed here.
                if (keyCode != KeyEvent.KEYCODE_BACK)
                    return false;
                if (Web.canGoBack())
                    Web.goBack();
                else
                    A.finish();
                return true;
            }
        });
    }

    /**
     * The lifecycle callbacks have no work to do; they are empty only to satisfy the interface.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onDestroy() {
    }
}

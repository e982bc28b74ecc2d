/*
 * Hosts one ActivityFullScreenCommonFunc in a plain AppCompatActivity with no action bar logic.
 * CreateNew passes the func through a static slot, and onCreate moves it into That before building
 * the layout and calling Init. Pause, resume, focus and destroy are forwarded to That. The screen
 * also owns an optional screenshot listener tied to pause and resume, a replaceable key handler,
 * and a public callback for activity results.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Main.MainActivity;

import net.oschina.app.base.ScreenshotListener;

//这个类是ActivityFullScreenCommonFunc的一个适配类
public class ActivityFullScreenCommon extends AppCompatActivity {
    /**
     * Callback that the hosted code can set to receive results of activities it starts from this
     * screen.
     */
    public interface IActivityResult {
        void onCallback(int requestCode, int resultCode, Intent data);
    }

    /**
     * Called after super with every result this activity receives; results are dropped when it is
     * null.
     */
    public IActivityResult onActivityResult;

    ActivityFullScreenCommonFunc That;
    /**
     * Only takes effect when no onKeyDownListener is set; then a BACK press is swallowed and the
     * screen stays open.
     */
    public boolean NotFinishOnKeyBack=false;

    // 通过静态变量把待显示的ActivityFullScreenCommonFunc传给新建的Activity
    static ActivityFullScreenCommonFunc sTmpFunc=null;
    public static void CreateNew( ActivityFullScreenCommonFunc  newEx )
    {
        // The slot holds one pending func: two CreateNew calls before the first onCreate give the
        // first activity the second func, and the second activity finds null and finishes.
        sTmpFunc=newEx;

        // With no MainActivity instance the application context starts the activity instead, in a
        // new task.
        Context CntxtToUse= MainActivity.Instance();
        if ( CntxtToUse==null)
            CntxtToUse= CAutoApp.MyContext;
        Intent intent = new Intent( CntxtToUse, ActivityFullScreenCommon.class);
        if ( CntxtToUse==CAutoApp.MyContext) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CntxtToUse.startActivity(intent);
    }
    /**
     * Uses the caller's context as given and adds no FLAG_ACTIVITY_NEW_TASK, unlike the overload
     * above.
     */
    public static void CreateNew( Context pContext, ActivityFullScreenCommonFunc  newEx )
    {
        sTmpFunc=newEx;
        Intent intent = new Intent( pContext, ActivityFullScreenCommon.class);
        pContext.startActivity(intent);
    }


    ScreenshotListener screenshotListener=null;
    /**
     * Listening starts at once. onPause stops it and onResume restarts it, so it runs only while
     * the screen is in the foreground.
     */
    public void SetScreenshotListener( ScreenshotListener newScreenshotListener )
    {
        screenshotListener=newScreenshotListener;
        if ( screenshotListener!=null)
            screenshotListener.startListening();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        That=sTmpFunc;
        // Emptied so a later recreation of this activity cannot reuse a func that already belongs
        // to an earlier instance.
        sTmpFunc=null;
        super.onCreate(savedInstanceState);
        if ( That==null)
            this.finish();
        else
        {
            setContentView(That.GetLayoutId());
            That.Init( this);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( That==null)
            return;
        That.onDestroy();
        That=null;
    }

    public OnKeyDownListener onKeyDownListener;
    public void setOnKeyDownListener(OnKeyDownListener pListener) {
        onKeyDownListener = pListener;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A set listener decides alone; otherwise BACK is consumed only when NotFinishOnKeyBack
        // is true, and every other key goes to super.
        if (onKeyDownListener != null) {
            return onKeyDownListener.onKeyDown(keyCode, event);
        }
        if (NotFinishOnKeyBack && keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is stopped even when That is null, before the func gets its own onPause.
        if ( screenshotListener!=null)
            screenshotListener.stopListening();
        if ( That==null)
            return;
        That.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( screenshotListener!=null)
            screenshotListener.startListening();
        if ( That==null)
            return;
        That.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if ( That==null)
            return;
        That.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // super runs first so fragment result dispatch happens before the custom callback.
        super.onActivityResult(requestCode, resultCode, data);
        if ( onActivityResult!=null) {
            onActivityResult.onCallback(requestCode, resultCode, data);
        }
    }
}

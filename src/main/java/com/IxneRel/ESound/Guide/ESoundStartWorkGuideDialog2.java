/*
 * Walks the user through a fixed sequence of full-screen guide pages, one host screen per page,
 * then runs a completion callback. The static Index picks each page's layout and is advanced by
 * Next when the page's button is pressed.
 */
package com.IxneRel.ESound.Guide;

import android.view.View;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;

public class ESoundStartWorkGuideDialog2 implements ActivityFullScreenCommonFunc {

    /**
     * Read by GetLayoutId, so it must point at the wanted page before each new instance is handed
     * to the host.
     */
    static int Index = 0;
    static int[] LayoutIdList={R.layout.ad_esoundstartworkguide2,R.layout.ad_esoundstartworkguide4};

    WeakReference<ActivityFullScreenCommon> MyActivity;
    JSONObject ESoundDesc;
    static Runnable callback;

    public static void CreateNew(Runnable callback)
    {
        Index = 0;
        ESoundStartWorkGuideDialog2.callback = callback;
        NewDiag();
    }

    public static void NewDiag(){
        ActivityFullScreenCommon.CreateNew(new ESoundStartWorkGuideDialog2());
    }

    @Override
    public int GetLayoutId() {
        return LayoutIdList[Index];
    }

    static void Next(){
        Index++;
        // With two layouts, index 0 shows the first page and a press moves to 1, which opens the
        // second; the next press makes it 2, so Index is reset to 0 and the callback runs instead
        // of a new page opening.
        if(Index>=LayoutIdList.length){
            Index = 0;
            callback.run();
            return;
        }
        NewDiag();
    }

    @Override
    public void Init(final ActivityFullScreenCommon that) {
        CFuncCommon.InitTransStatusBar(that,"#FFFFFF",true);
        MyActivity = new WeakReference<ActivityFullScreenCommon>(that);
        that.findViewById(R.id.btnOK2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current page is closed before Next opens the following one or runs the
                // callback.
                MyActivity.get().finish();
                Next();
            }
        });
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

}

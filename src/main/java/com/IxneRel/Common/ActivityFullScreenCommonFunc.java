/*
 * Init receives the hosting activity. The other methods mirror the Activity callbacks of the same
 * names.
 */
package com.IxneRel.Common;

//ActivityFullScreenCommon显示的一个全屏界面：布局、初始化及Activity的生命周期
public interface ActivityFullScreenCommonFunc {
    int GetLayoutId();

    void Init(ActivityFullScreenCommon A);

    void onResume();

    void onPause();

    void onWindowFocusChanged(boolean hasFocus);

    void onDestroy();
}

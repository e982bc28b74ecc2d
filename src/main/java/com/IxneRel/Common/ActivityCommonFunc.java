/*
 * Implementations supply the layout, set up views in Init, release them in onDestroy, and say
 * whether a spinner shows.
 */
package com.IxneRel.Common;

//ActivityCommon显示的一个带标题栏的界面
public interface ActivityCommonFunc {
    int GetLayoutId();

    void Init(ActivityCommon A);

    void onDestroy();

    String getActionBarTitle();

    boolean haveSpinner();
}

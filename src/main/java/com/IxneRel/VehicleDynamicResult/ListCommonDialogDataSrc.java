/*
 * Lets a list dialog's data source load rows into a view and react to row taps.
 */
package com.IxneRel.VehicleDynamicResult;

import android.view.View;

import com.IxneRel.CommonList.CCommonListBaseEx;

//view数据的来源
interface ListCommonDialogDataSrc {
    /**
     * Fills listView and is expected to pass fresh rows to impl through NotifyDataChanged.
     */
    void Query(final ListCommonDialogImpl impl, final CCommonListBaseEx listView);
    /**
     * Receives the tapped row's index and its view.
     */
    void  OnItemClickListener(int i,View view);
}

/*
 * A generic full-screen list page whose rows come from a ListCommonDialogDataSrc. Init builds the
 * list on the window's decor view and calls DataSrc.Query with this page and the list, and the
 * source pushes rows back through NotifyDataChanged. Each row's Type picks its cell class, and
 * clicks are passed back to the data source. Every data change also attaches a screenshot action
 * that shares the image.
 */
package com.IxneRel.VehicleDynamicResult;

import android.view.KeyEvent;
import android.view.View;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.OnKeyDownListener;
import com.IxneRel.Common.ScreenShotCmd;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.CommonList.CellCommonSmallSingleTips;
import com.IxneRel.CommonList.CommonGetCellClsType;
import com.IxneRel.R;
import com.IxneRel.VDCommon.CVDCommonFunc;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CListCommonDialog implements ActivityFullScreenCommonFunc, ListCommonDialogImpl {

    /**
     * QueryNum counts pull refreshes of the list.
     */
    ListCommonDialogDataSrc DataSrc; int QueryNum = 0;
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
        @Override
        public Class<?> GetCellClsType(int SelIdx) {
            // A row whose Type has no registered cell class, including a missing Type, falls back
            // to the small single-tips cell, as long as CommonGetCellClsType returns null for it.
            JSONObject item = this.CommonList.getJSONObject(SelIdx);
            String Type = Util.getString(item, "Type");
            Class<?> cls = CommonGetCellClsType.GetCellClsType(Type);
            if (cls != null)
                return cls;
            return CellCommonSmallSingleTips.class;
        }

        @Override
        public void OnItemClickListener(int Position, View view) {
            DataSrc.OnItemClickListener(Position, view);
        }

        @Override
        public void Query() {
            // A refresh only counts and ends at once; it does not ask DataSrc for new rows.
            QueryNum++;
            QueryEnd(); //结束刷新
        }
    };

    @Override
    public void NotifyDataChanged(JSONArray jsonArray) {
        ListBase.notifyDataSetChanged(jsonArray);
        // The first runnable is empty, and the screenshot callback shares the saved image path
        // using the list view's context.
        ListBase.InitScreenShot(new Runnable() {
            @Override
            public void run() {

            }
        }, new ScreenShotCmd.ScreenShotCallback() {
            @Override
            public void onScreenShotCallback(String bitmapPath) {
                CVDCommonFunc.Share(bitmapPath, ListBase.vListBase.getContext());

            }
        });
    }

    public static void CreateNew(ListCommonDialogDataSrc DataSrc) {
        CListCommonDialog dialog = new CListCommonDialog();
        dialog.DataSrc = DataSrc;
        ActivityFullScreenCommon.CreateNew(dialog);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.vd_result_detailreport;
    }

    @Override
    public void Init(final ActivityFullScreenCommon That) {
        CFuncCommon.InitTransStatusBar(That,"#ECECEC",true);
        That.findViewById(R.id.closeParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                That.finish();
            }
        });
        // Any key closes the page, and returning false leaves the key unintercepted.
        That.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                That.finish();
                return false; // true: 拦截
            }
        });

        View view = That.getWindow().getDecorView();
        // The list must be built before DataSrc.Query, because the source receives ListBase and
        // fills it through NotifyDataChanged.
        ListBase.InitList(view);

        DataSrc.Query(this, ListBase);
    }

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

/*
 * A full-screen settings list showing every prompt in the CVDPlayerConfig singleton's
 * PlayConfigList, one CellVDPlayConfig row each. BtnOK closes the screen. btnOK3 resets all stored
 * switches to their defaults and redraws the list from the same array.
 */
package com.IxneRel.VDCommon;

import android.view.View;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.R;

import java.lang.ref.WeakReference;

public class CVDPlayerConfigDialog implements ActivityFullScreenCommonFunc {

    WeakReference<ActivityFullScreenCommon> that;

    /**
     * Getting the singleton also creates it, and initializes the sound pool, if no earlier call
     * has done so.
     */
    public static void CreateNew() {
        ActivityFullScreenCommon.CreateNew(new CVDPlayerConfigDialog());
    }

    @Override
    public int GetLayoutId() {
        return R.layout.vd_playconfig;
    }

    @Override
    public void Init(final ActivityFullScreenCommon A) {
        that = new WeakReference<>(A);

        A.findViewById(R.id.BtnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                A.finish();
            }
        });

        A.findViewById(R.id.btnOK3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset first, then redraw, so the rebuilt rows come after the stored values have
                // changed.
                CVDPlayerConfig.Instance().ResetVDPlayConfig();
                ListBase.notifyDataSetChanged(CVDPlayerConfig.Instance().PlayConfigList);
            }
        });


        ListBase.InitList(A.findViewById(R.id.MainView));
        ListBase.notifyDataSetChanged(CVDPlayerConfig.Instance().PlayConfigList);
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

    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
        // Rows come only from PlayConfigList through notifyDataSetChanged, so Query ends
        // immediately.
        @Override
        public void Query() {
            QueryEnd();
        }

        @Override
        public void OnItemClickListener(int position, View v) {

        }

        @Override
        public Class<?> GetCellClsType(int viewType) {
            return com.IxneRel.VDCell.CellVDPlayConfig.class;
        }

        @Override
        public CCommonListBaseCell GetCellObj(int viewType) {
            try {
                // If reflective construction fails, the stack trace is printed and null is
                // returned.
                return com.IxneRel.VDCell.CellVDPlayConfig.class.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                return null;
            }
        }

    };
}

/*
 * A full-screen single-choice picker over a caller-supplied list of car-name objects. CreateNew
 * clears the static CarName, stores the list and callback on a new instance and hands it to
 * ActivityFullScreenCommon, which then calls Init to wire the buttons and fill the list. Each cell
 * reports check changes to onSelectItemCheckedChanged, which keeps at most one item's IsChecked
 * flag true in the shared JSONArray. OK copies the checked item's name into CarName before running
 * the callback, so the callback reads its result from that static field.
 */
package com.IxneRel.VDCommon;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.OnKeyDownListener;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;

public class CCommonSelectCarNameDialog implements ActivityFullScreenCommonFunc {

    WeakReference<ActivityFullScreenCommon> that;


    /**
     * Static result slot: cleared on every CreateNew, so while it is empty no choice has been
     * confirmed.
     */
    public static String CarName = "";

    /**
     * 车名列表，至多一个会是IsChecked = true
     */
    private JSONArray CarNameList = new JSONArray();

    Runnable CallBack;

    /**
     * The list is stored by reference, so the IsChecked flags set by this dialog are written into
     * the caller's own objects.
     */
    public static void CreateNew(JSONArray list, final Runnable callback) {
        CarName = "";

        CCommonSelectCarNameDialog that = new CCommonSelectCarNameDialog();
        that.CallBack = callback;
        that.CarNameList = list;

        ActivityFullScreenCommon.CreateNew(that);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.common_select_datenum;
    }

    @Override
    public void Init(final ActivityFullScreenCommon A) {
        that = new WeakReference<>(A);

        A.findViewById(R.id.btnCloseParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                A.finish();
            }
        });

        // Every key press, not only back, closes the dialog without running the callback, and the
        // event is consumed.
        A.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                A.finish();
                return true;
            }
        });

        A.findViewById(R.id.BtnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first checked item wins; if no item is checked, CarName keeps the empty
                // value set by CreateNew.
                for (int i = 0; i < CarNameList.size(); i++) {
                    JSONObject item = CarNameList.getJSONObject(i);
                    if (Util.getBoolean(item, "IsChecked")) {
                        CarName = Util.getString(item, "CarName");
                        break;
                    }
                }

                // The callback runs only after CarName has been filled, then the dialog closes.
                if (CarName.isEmpty()) {
                    CAutoApp.Tips("请选择车名");
                } else {
                    CallBack.run();
                    A.finish();
                }
            }
        });

        ((TextView) A.findViewById(R.id.Title)).setText("选择车名");

        ListBase.InitList(A.findViewById(R.id.MainView));
        ListBase.notifyDataSetChanged(CarNameList);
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

    /**
     * The list has no query of its own: Query ends at once, and rows come only from
     * notifyDataSetChanged.
     */
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
        @Override
        public void Query() {
            QueryEnd();
        }

        @Override
        public void OnItemClickListener(int position, View v) {

        }

        @Override
        public Class<?> GetCellClsType(int viewType) {
            return CellCommonSelectCarName.class;
        }

        @Override
        public CCommonListBaseCell GetCellObj(int viewType) {

            CellCommonSelectCarName cell = null;
            try {
                // The cell is built by reflection; if that fails, null is returned and no listener
                // is attached.
                cell = CellCommonSelectCarName.class.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                return null;
            }

            // Each cell forwards its check changes here, so all selection logic lives in the
            // dialog rather than the cells.
            cell.SetOnCheckedChangedListen(new CellCommonSelectCarName.OnCheckedChangedListen() {
                @Override
                public void onCheckedChanged(int Position, boolean IsChecked) {
                    onSelectItemCheckedChanged(Position, IsChecked);
                }
            });

            return cell;
        }

    };

    /**
     * 只单选：选中当前项并取消其他项
     */
    void onSelectItemCheckedChanged(int Position, boolean IsChecked) {
        if (CarNameList == null) return;

        // Unchecking leaves the data unchanged, so a confirmed choice can move to another item but
        // cannot be cleared.
        if (!IsChecked) return;

        //选中当前设置 为true
        JSONObject item = CarNameList.getJSONObject(Position);
        // Example: three items with item 0 checked, and the user checks item 2. Item 2 is set
        // true, the loop clears item 0, and item 1 is untouched.
        item.put("IsChecked", true);

        //取消其他为false
        for (int i = 0; i < CarNameList.size(); i++) {
            if (i == Position) continue;

            item = CarNameList.getJSONObject(i);
            if (Util.getBoolean(item, "IsChecked")) {
                item.put("IsChecked", false);
            }
        }

        // Redraw so other cells show the flags that the loop just cleared.
        ListBase.notifyDataSetChanged(CarNameList);
    }
}

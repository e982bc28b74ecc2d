/*
 * Binds a JSON array to a ListView through per-row cell objects. The adapter asks the subclass for
 * a cell class per position, creates that cell by reflection, inflates its layout once and keeps
 * the cell in the row view's tag, so later binds of that view only call Disp. InitList stores the
 * root and the list. It must run, from the constructor or later, before InitScreenShot, which
 * looks up its button under that root.
 */
package com.IxneRel.CommonList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.IxneRel.Common.ScreenShotCmd;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONArray;

/**
 * Shows CommonList in the screen's list view (id MainView); each row is drawn by a cell of the
 * class GetCellClsType names for its position, with the cell's own layout. A row view is reused
 * only for a row of the same cell class.
 */
public abstract class CCommonListBaseEx {
    /**
     * After notifyDataSetChanged this holds the caller's array itself; the adapter reads size and
     * rows from it on every pass.
     */
    public JSONArray CommonList = new JSONArray();
    public ListView vListBase;
    View RootView;
    final ScreenShotCmd ScreenShot = new ScreenShotCmd();

    //Root不为null时立即绑定列表
    public CCommonListBaseEx(View Root) {
        if (Root != null)
            InitList(Root);
    }

    //刷新
    public abstract void Query();

    public abstract Class<?> GetCellClsType(int position);

    public abstract void OnItemClickListener(int position, View v);

    //刷新结束：普通的ListView没有刷新状态要收起
    public void QueryEnd() {
    }

    public CCommonListBaseCell GetCellObj(int position) {
        try {
            // newInstance needs a public no-argument constructor. A class that is not a
            // CCommonListBaseCell fails with ClassCastException, and reflection errors are
            // rethrown unchecked.
            return (CCommonListBaseCell) GetCellClsType(position).newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    final BaseAdapter Adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return CommonList.size();
        }

        @Override
        public Object getItem(int position) {
            return CommonList.getJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            CCommonListBaseCell Cell = v == null ? null : (CCommonListBaseCell) v.getTag();
            // BaseAdapter reports a single view type, so ListView may hand back a view made for
            // another cell class. The exact class check then re-inflates, e.g. for a CellRemark
            // view offered to a CellDetailReport row, although both use the same layout.
            if (Cell == null || Cell.getClass() != GetCellClsType(position)) {
                Cell = GetCellObj(position);
                v = LayoutInflater.from(parent.getContext()).inflate(Cell.GetLayoutId(position), parent, false);
                Cell.InitId(v);
                v.setTag(Cell);
            }
            // Disp runs on new and reused views alike, so it must overwrite everything the
            // previous row set.
            Cell.Disp(position, CommonList.getJSONObject(position), v);
            return v;
        }
    };

    //Root：列表本身或包含列表的界面
    public void InitList(View Root) {
        RootView = Root;
        vListBase = Root.findViewById(R.id.MainView);
        vListBase.setAdapter(Adapter);
        vListBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClickListener(position, view);
            }
        });
    }

    public void notifyDataSetChanged(JSONArray List) {
        CommonList = List;
        Adapter.notifyDataSetChanged();
    }

    //截屏按钮（界面的screenshot）：截下整个列表
    public void InitScreenShot(Runnable PreCB, ScreenShotCmd.ScreenShotCallback cb) {
        ScreenShot.InitScreenShot(RootView.findViewById(R.id.screenshot), vListBase, PreCB, cb);
    }
}

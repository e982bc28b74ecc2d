/*
 * Binds one row of a list for picking car names to compare. InitId looks up the views and sets the
 * section title. Disp fills the row from its JSON, shows the title only on row 0, and alternates
 * white and light grey backgrounds. A checkbox change is written into the row's JSON as IsChecked
 * and passed to the optional listener with the row index.
 */
package com.IxneRel.VDCommon;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellCommonSelectCarName implements CCommonListBaseCell{
	 TextView CarName;
	 View RowTitle;
	 CheckBox isselect;
	@Override
	public void InitId(View v) {
		CarName = (TextView)v.findViewById(R.id.vd_datenum);
		isselect = (CheckBox)v.findViewById(R.id.isselect);
		RowTitle = v.findViewById(R.id.RowTitle);
		TextView ItemTitle = (TextView)v.findViewById(R.id.ItemTitle);
		ItemTitle.setText("比较车名");
	}

	JSONObject Data;
	int Row;
	@Override
	public void Disp(int position, JSONObject jsonObj, View convertView) {
		Data = jsonObj;
		Row = position;
		if (position==0){
			RowTitle.setVisibility(View.VISIBLE);
		} else
			RowTitle.setVisibility(View.GONE);
		if (position%2==0) {   
			convertView.setBackgroundColor(Color.WHITE);  
		} else {   
		    convertView.setBackgroundColor(Color.parseColor("#f5f5f5"));  
		}   
		// Data and Row are assigned first. If a listener from an earlier Disp call is still
		// attached and this value changes the box, that listener writes into and reports for the
		// current row.
		isselect.setChecked(Util.getBoolean(jsonObj, "IsChecked"));
		CarName.setText(Util.getString(jsonObj, "CarName"));
		isselect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Data.put("IsChecked", isChecked);
				if(onCheckedChangedListen!=null)
					onCheckedChangedListen.onCheckedChanged(Row, isChecked);
			}
		});
	}

	OnCheckedChangedListen onCheckedChangedListen;
	public interface OnCheckedChangedListen{
		public void onCheckedChanged(int position, boolean isChecked);
	}

	public void SetOnCheckedChangedListen(OnCheckedChangedListen onCheckedChangedListen){
		this.onCheckedChangedListen = onCheckedChangedListen;
	}
	
	/**
	 * Changing the state fires the attached listener, which updates Data and notifies with Row.
	 */
	public void setChecked(boolean b){
		this.isselect.setChecked(b);
	}

	@Override
	public int GetLayoutId(int viewType) {
		 return R.layout.cell_common_select_datenum;
	}
}

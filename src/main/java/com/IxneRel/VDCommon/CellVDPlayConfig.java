/*
 * Binds one play-config row: the name, the description, and a checkbox that is checked when IsPlay
 * is 1. Toggling the checkbox writes 1 or 0 back into the row's JSON.
 */
package com.IxneRel.VDCommon;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellVDPlayConfig implements CCommonListBaseCell{
	 TextView Name,Desc;
	 CheckBox isselect;
	@Override
	public void InitId(View v) {
		Name = (TextView)v.findViewById(R.id.Name);
		Desc = (TextView)v.findViewById(R.id.Desc);
		isselect = (CheckBox)v.findViewById(R.id.isselect);
	}

	JSONObject Data;
	int Row;
	@Override
	public void Disp(int position, JSONObject jsonObj, View convertView) {
		Data = jsonObj;
		// Data is assigned first, so a listener from an earlier bind that fires here writes into
		// the current row.
		isselect.setChecked(Util.getInt(jsonObj, "IsPlay")==1);
		Name.setText(Util.getString(jsonObj, "Name"));
		Desc.setText(Util.getString(jsonObj, "Desc"));
		
		isselect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Data.put("IsPlay", isChecked?1:0);	
			}
		});
		
	}

	@Override
	public int GetLayoutId(int viewType) {
		 return R.layout.cell_vd_config;
	}
}

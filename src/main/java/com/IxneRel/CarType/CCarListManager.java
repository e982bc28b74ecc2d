/*
 * Keeps a list of the user's cars in the "CarList" SharedPreferences, one slot per index with five
 * keys (CarType.N, CarModel.N, CarAge.N, MileAge.N, CarDesc.N) plus the stored count and current
 * index. InitView binds the form fields and buttons, opens the preferences and then reads the
 * count and index, so it must run before any other method. Prev, Next and add first write the form
 * into the current slot through saveCar; then they shift slots or move the index and refill the
 * form from storage. Delete shifts slots and refills the form without saving first. saveCar with
 * forceSave also copies the form into the User singleton and saves it.
 */
package com.IxneRel.CarType;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.IxneRel.Common.ICallBackResultSN;
import com.IxneRel.Main.User;
import com.IxneRel.R;

public class CCarListManager {
	/**
	 * Zero-based slot shown in the form, kept within 0..CarNum-1 and persisted as
	 * CarType_CurrCarIdx.
	 */
	int CurrCarIdx = 0;
	/**
	 * Number of slots, at least 1, persisted as CarType_CarNum.
	 */
	int CarNum = 1;
	SharedPreferences pref;
	SharedPreferences.Editor prefEditor;
	/**
	 * Each setter applies at once, so every key is committed by its own apply call.
	 */
	void SetParam(String value, String key)
	{
		prefEditor.putString(key, value);
		prefEditor.apply();
	}

	void SetInteger(int value, String key)
	{
		prefEditor.putInt(key, value);
		prefEditor.apply();
	}

	void removeObject(String name)
	{
		prefEditor.remove(name);
	}
	String GetParam(String name)
	{
		return pref.getString(name, "");
	}
	int GetInteger(String name)
	{
		return pref.getInt(name, 0);
	}

	/**
	 * Inserts an empty car at the current index, pushing that car and all later ones one slot up.
	 */
	void AddCar()
	{
		saveCar(true);
		// Copies run from the top slot down so no slot is overwritten before it has moved; with
		// CarNum 3 and CurrCarIdx 1, slot 2 goes to 3, then slot 1 goes to 2.
		for(int i = CarNum-1; i >= CurrCarIdx; --i)
		{
			SetParam(GetParam(String.format("CarType.%d", i)), String.format("CarType.%d", i+1));
			SetParam(GetParam(String.format("CarModel.%d", i)), String.format("CarModel.%d", i+1));
			SetParam(GetParam(String.format("CarAge.%d", i)), String.format("CarAge.%d", i+1));
			SetParam(GetParam(String.format("MileAge.%d", i)), String.format("MileAge.%d", i+1));
			SetParam(GetParam(String.format("CarDesc.%d", i)), String.format("CarDesc.%d", i+1));
		}
		++CarNum;
		SetInteger(CarNum, "CarType_CarNum");
		// Only the form is blanked; slot CurrCarIdx keeps its old values in storage until the next
		// saveCar writes the form over it.
		CarType.setText("");
		CarModel.setText("");
		CarAge.setText("");
		MileAge.setText("");
		CarDesc.setText("");

		// The title shows the one-based position, e.g. 车辆2/4 after the example above.
		CarTypeTitle.setText(String.format("车辆%d/%d", CurrCarIdx+1, CarNum));
	}
	void DelCar()
	{
		// The last remaining car is never deleted.
		if(CarNum <= 1) return;
		// Slots above the current one move down one place, lowest first, then the keys of the now
		// duplicated top slot are removed.
		for(int i = CurrCarIdx; i < CarNum-1; ++i)
		{
			SetParam(GetParam(String.format("CarType.%d", i+1)), String.format("CarType.%d", i));
			SetParam(GetParam(String.format("CarModel.%d", i+1)), String.format("CarModel.%d", i));
			SetParam(GetParam(String.format("CarAge.%d", i+1)), String.format("CarAge.%d", i));
			SetParam(GetParam(String.format("MileAge.%d", i+1)), String.format("MileAge.%d", i));
			SetParam(GetParam(String.format("CarDesc.%d", i+1)), String.format("CarDesc.%d", i));
		}
		removeObject(String.format("CarType.%d", CarNum-1));
		removeObject(String.format("CarModel.%d", CarNum-1));
		removeObject(String.format("CarAge.%d", CarNum-1));
		removeObject(String.format("MileAge.%d", CarNum-1));
		removeObject(String.format("CarDesc.%d", CarNum-1));

		--CarNum;
		SetInteger(CarNum, "CarType_CarNum");
		// When the last car was deleted, the index steps back onto the new last slot; deleting
		// slot 2 of 3 leaves CurrCarIdx 1 with CarNum 2.
		if(CurrCarIdx > CarNum-1)
		{
			CurrCarIdx = CarNum-1;
			SetInteger(CurrCarIdx, "CarType_CurrCarIdx");
		}
		CarType.setText(GetParam(String.format("CarType.%d", CurrCarIdx)));
		CarModel.setText(GetParam(String.format("CarModel.%d", CurrCarIdx)));
		CarAge.setText(GetParam(String.format("CarAge.%d", CurrCarIdx)));
		MileAge.setText(GetParam(String.format("MileAge.%d", CurrCarIdx)));
		CarDesc.setText(GetParam(String.format("CarDesc.%d", CurrCarIdx)));

		CarTypeTitle.setText(String.format("车辆%d/%d", CurrCarIdx+1, CarNum));
	}
	public EditText CarType;
	public TextView CarModel;
	public EditText CarAge;
	public EditText MileAge;
	public EditText CarDesc;
	public TextView CarTypeTitle;

	void DispNextCarType(int off)
	{
		// The buttons pass -1 or 1; stepping before the first or past the last car does nothing.
		if(CurrCarIdx <= 0 && off < 0) return;
		if(CurrCarIdx >= CarNum-1 && off > 0) return;

		// The form is saved into the slot being left before the index changes; otherwise edits
		// would be lost or land in the wrong slot.
		saveCar(true);
		CurrCarIdx += off;
		CarType.setText(GetParam(String.format("CarType.%d", CurrCarIdx)));
		CarModel.setText(GetParam(String.format("CarModel.%d", CurrCarIdx)));
		CarAge.setText(GetParam(String.format("CarAge.%d", CurrCarIdx)));
		MileAge.setText(GetParam(String.format("MileAge.%d", CurrCarIdx)));
		CarDesc.setText(GetParam(String.format("CarDesc.%d", CurrCarIdx)));

		CarTypeTitle.setText(String.format("车辆%d/%d", CurrCarIdx+1, CarNum));
	}
	void InitCurrCarIdx()
	{
		// Stored values are clamped so the form always points at a real slot; a fresh install
		// reads 0 and 0, which gives 1 car at index 0.
		CarNum = GetInteger("CarType_CarNum");
		if(CarNum < 1) CarNum = 1;
		CurrCarIdx = GetInteger("CarType_CurrCarIdx");
		if(CurrCarIdx < 0) CurrCarIdx = 0;
		if(CurrCarIdx >= CarNum) CurrCarIdx = CarNum-1;

		CarTypeTitle.setText(String.format("我的车辆%d/%d", CurrCarIdx+1, CarNum));
	}

	protected void saveCar(boolean forceSave)
	{
		String age = CarAge.getText().toString();
		// Strips the 年 unit and spaces so that only the number stays, e.g. "5 年" becomes "5".
		age = age.replace("年","");
		age = age.replace(" ","");
		CarAge.setText(age);

		String mile = MileAge.getText().toString();
		mile = mile.replace("公", "");
		mile = mile.replace("里", "");
		mile = mile.replace("k", "");
		mile = mile.replace("m", "");
		mile = mile.replace("K", "");
		mile = mile.replace("M", "");
		mile = mile.replace(" ", "");
		// Unit letters and characters are removed first, then 万 is expanded to four zeros, e.g.
		// "3万 km" becomes "30000".
		mile = mile.replace("万", "0000");
		MileAge.setText(mile);

		SetInteger(CurrCarIdx, "CarType_CurrCarIdx");
		SetParam(CarType.getText().toString(), String.format("CarType.%d", CurrCarIdx));
		SetParam(CarModel.getText().toString(), String.format("CarModel.%d", CurrCarIdx));
		SetParam(CarAge.getText().toString(), String.format("CarAge.%d", CurrCarIdx));
		SetParam(MileAge.getText().toString(), String.format("MileAge.%d", CurrCarIdx));
		SetParam(CarDesc.getText().toString(), String.format("CarDesc.%d", CurrCarIdx));
		if(!forceSave)
			return;

		Save();
	}

	/**
	 * Sets every field the other methods use, so it must be called once with the inflated form
	 * before anything else.
	 */
	public void InitView(View v)
	{
		CarType = (EditText)v.findViewById(R.id.Register_CarType);
		CarModel = (TextView)v.findViewById(R.id.CarModel);
		CarAge = (EditText)v.findViewById(R.id.CarAge);
		MileAge = (EditText)v.findViewById(R.id.MileAge);
		CarDesc = (EditText)v.findViewById(R.id.CarDesc);
		CarTypeTitle = (TextView)v.findViewById(R.id.CarTypeTitle);

		v.findViewById(R.id.Prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DispNextCarType(-1);
			}
		});
		v.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DispNextCarType(1);
			}
		});
		v.findViewById(R.id.AddCar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddCar();
			}
		});
		v.findViewById(R.id.DelCar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelCar();
			}
		});
		// Preferences are opened before InitCurrCarIdx, which reads from them; the click handlers
		// above use them only when clicked.
		pref = v.getContext().getSharedPreferences("CarList", Context.MODE_PRIVATE);
		prefEditor = pref.edit();
		v.findViewById(R.id.Register_BtnCarType).setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
				CFuncCarBrandDialog.CreateNew(new ICallBackResultSN() {
					@Override
					public void onCallback(String[] result) {
						// Elements 1 and 2 of the dialog's result fill the type and model fields.
						CarType.setText(result[1]);
						CarModel.setText(result[2]);
					}
				});
			}
		});

		InitCurrCarIdx();
		Disp();
	}

	/**
	 * Fills the form from the User singleton, not from a stored slot.
	 */
	public void Disp()
	{
		CarType.setText(User.Instance().getCartype());
		CarModel.setText(User.Instance().carmodel);
		CarAge.setText(User.Instance().carage);
		MileAge.setText(User.Instance().mileage);
		CarDesc.setText(User.Instance().cardesc);
	}

	/**
	 * Copies the form into User and persists it; saveCar calls it when forceSave is true.
	 */
	public void Save()
	{
		User.Instance().cartype = CarType.getText().toString();
		User.Instance().carmodel = CarModel.getText().toString();
		User.Instance().carage = CarAge.getText().toString();
		User.Instance().mileage = MileAge.getText().toString();
		User.Instance().cardesc = CarDesc.getText().toString();
		User.Instance().Save();
	}
}

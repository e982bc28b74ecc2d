/*
 * Holds mutable static settings for the app build. The fields start with one brand's values, and
 * SetAPPName overwrites them with a second brand's values. The IsGarage and IsMyCar checks apply
 * only under the default project name and read the "GarageConfig.IsGarage" preference.
 */
package com.IxneRel.Common;

import com.RaldaTo.CAutoApp;
import com.IxneRel.R;

public class CProjectConfig
{
	public static String ProjectName = "友趣安驾";
	public static String PrefixTitle = "友趣安驾";
	public static String BaseURL = "http://api.example/tsvr/VehicleDynamicResult";
	public static String AppId = "And";
	public static String WechatAppID = "";
	public static String GrantToUse="GrantToUseT";

	/**
	 * The argument is not read; every call applies the same fixed values, including the app name
	 * and logo on CAutoApp.
	 */
	public static void SetAPPName( String NewAPPName )
	{
		AppId="AndDriving51";
		CAutoApp.AppName = "无忧驾驶";
		CAutoApp.AppNotifyLogo = R.drawable.logo_uqdriving51;
		WechatAppID="WECHAT_APP_ID";
		BaseURL = "http://api.example/tsvr/VehicleDynamicResult";
		PrefixTitle = "无忧驾驶";
		ProjectName = "无忧驾驶";
		GrantToUse="GrantToUQDriving51";
	}


	public static boolean IsGarage()
	{
		if ( ProjectName.contentEquals("友趣安驾") )
		{
			// After SetAPPName the project name differs, so this method returns false.
			if (Preferences.getInt("GarageConfig.IsGarage", 0) == 1)
				return true;
		}
		return false;
	}

	public static boolean IsMyCar()
	{
		if ( ProjectName.contentEquals("友趣安驾") )
		{
			// An unset preference reads as 0 and counts as my car. A stored value such as 2 makes
			// both this method and IsGarage false.
			if (Preferences.getInt("GarageConfig.IsGarage", 0) == 0)
				return true;
		}
		return false;
	}

	public static boolean IsAnd(){
		// Exact match on the default AppId; false once SetAPPName has run.
		if ( AppId.contentEquals("And") )
			return true;
		return false;
	}
}

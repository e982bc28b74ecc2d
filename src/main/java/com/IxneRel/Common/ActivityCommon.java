/*
 * Hosts one ActivityCommonFunc inside a generic BaseActivity screen. CreateNew parks the func in a
 * static slot and starts this activity from MainActivity.Instance(). onCreate takes the func out
 * of the slot and uses it for the layout and Init. Title, spinner and destroy calls are then
 * forwarded to the func, with null checks for when none was handed over.
 */
package com.IxneRel.Common;

import android.content.Intent;
import android.os.Bundle;

import com.IxneRel.Main.MainActivity;

import net.oschina.app.base.BaseActivity;

//这个类是ActivityCommonFunc的一个适配类
public class ActivityCommon extends BaseActivity {
	ActivityCommonFunc That;

    // 通过静态变量把待显示的ActivityCommonFunc传给新建的Activity
    static ActivityCommonFunc sTmpFunc=null;
    public static void CreateNew( ActivityCommonFunc  newEx )
    {
        sTmpFunc=newEx;
        Intent intent = new Intent( MainActivity.Instance(), ActivityCommon.class);
        MainActivity.Instance().startActivity(intent);
    }
	@Override
	protected String getActionBarTitle()
	{
		if ( That==null)
			return "";
		return  That.getActionBarTitle();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate, so any override here that the base class calls during
		// its own onCreate already sees the func.
		That=sTmpFunc;
		sTmpFunc=null;
		super.onCreate(savedInstanceState);
		// A recreated activity finds the slot already emptied and closes itself.
		if ( That==null)
			this.finish();
		else
		{
			setContentView(That.GetLayoutId());
			That.Init( this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( That==null)
			return;
		That.onDestroy();
		That=null;
	}

	@Override
	protected boolean hasBackButton()
	{
		return true;
	}

	@Override
	public void initView( ) {
	}
	@Override
	public void initData( ) {
	}
	@Override
	protected boolean haveSpinner(){
		if ( That==null)
			return false;
		return That.haveSpinner();
	}
}

/*
 * Runs one shared screen where car details are entered through a CCarListManager, and calls a
 * return action when OK is pressed. OpenActivity stores the action and creates the activity; Init
 * then binds the activity and wires the views. Because a single static instance is reused, the
 * manager and the stored action carry over from one opening to the next.
 */
package com.IxneRel.CarType;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Common.ActivityCommonFunc;
import com.IxneRel.R;

import java.lang.ref.WeakReference;

import net.oschina.app.base.BaseActivity;

public class CFuncInputCarInfo implements ActivityCommonFunc {

    /**
     * The one shared instance; each OpenActivity call replaces RReturn on it.
     */
    private static CFuncInputCarInfo s_FuncInputCarInfo = new CFuncInputCarInfo();

    public static CFuncInputCarInfo Instance() {
        return s_FuncInputCarInfo;
    }

    CCarListManager CarListManager = new CCarListManager();

    TextView BtnOK;

    WeakReference<BaseActivity> MyActivity;

    /**
     * Run after OK has saved and closed the screen; null means nothing extra happens.
     */
    Runnable RReturn = null;

    public void OpenActivity( Context context, Runnable RReturn )
    {
        this.RReturn = RReturn;
        ActivityCommon.CreateNew( this );
    }

    public void BindActivity( BaseActivity MyActivity )
    {
        this.MyActivity = new WeakReference<>( MyActivity );

        InitView();
    }

    void InitView()
    {
        // The manager's view must come from the bound activity, so BindActivity has to run before
        // this.
        View carlist_manager = MyActivity.get().findViewById( R.id.carlist_manager );

        CarListManager.InitView( carlist_manager );

        BtnOK = MyActivity.get().findViewById( R.id.BtnOK );
        // OK wiring is skipped when the layout has no BtnOK.
        if(BtnOK!=null){
            BtnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OK();
                }
            });
        }
    }

    void OK()
    {
        // The activity may already be gone; then nothing is saved.
        if( MyActivity.get() == null ) return;

        CarListManager.saveCar(true);
        // The screen is finished before RReturn runs, so the return action starts after this
        // screen is dismissed.
        MyActivity.get().finish();
        if( RReturn != null ) RReturn.run();
    }


    @Override
    public void Init( ActivityCommon activity ) {

        BindActivity( activity );
    }

    @Override
    public int GetLayoutId() {
        return R.layout.activity_carinfo;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getActionBarTitle() {
        return "输入车型信息";
    }

    @Override
    public boolean haveSpinner() {
        return false;
    }
}

/*
 * Runs a screen with a four-item menu bar above a MyScrollLayout, marking the chosen item by
 * swapping its icon and text colour. InitView must run first: it finds the views, wires each menu
 * item with its index as tag, sets up the start-working helpers and posts a startup request. The
 * JSON reply updates the link title, URL and JoinWXGFunc. Items 1 to 3 open a dialog or a query
 * and return without scrolling, while item 0 flashes the start button and then scrolls to screen
 * 0.
 */
package com.IxneRel.VehicleDynamicResult;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.IxneRel.BuildConfig;
import com.NorteTix.CAutoMgrServiceCmd;
import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.MyScrollLayout;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.CStartWorkingBtn;
import com.IxneRel.Main.User;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CVehicleDynamic {

    /**
     * Created lazily by Instance(), while the static SnapToScreen goes through the weak reference,
     * which every constructor call overwrites.
     */
    static CVehicleDynamic instance;
    static WeakReference<CVehicleDynamic> that;
    Activity MyActivity = null;
    private View MainView;
    public MyScrollLayout mScrollMain;

    /**
     * Both arrays are indexed by menu position in the same order as mMenuIds; the first two
     * entries match, so those two items keep their icon when selected.
     */
    static int[] NormalIcons={R.drawable.girl4,R.drawable.spurtfire,R.drawable.score51,R.drawable.progress51};
    static int[] SelectedIcons={R.drawable.girl4,R.drawable.spurtfire,R.drawable.score51_s,R.drawable.progress51_s};
    /**
     * These stay null until InitView fills them from children 1 and 2 of each menu layout, so
     * FlipMenuDisp must not run earlier.
     */
    private final ImageView mImageViews[] = new ImageView[4];
    private final TextView mTextViews[] = new TextView[4];

    public CVehicleDynamic() {
        that = new WeakReference<>(this);
    }

    public static CVehicleDynamic Instance() {
        if ( instance == null ) {
            instance = new CVehicleDynamic();
        }
        return instance;
    }

    /**
     * These defaults stay in place unless the startup reply carries non-empty replacements.
     */
    String URLTitle="《功能介绍》";
    String URL="https://mp.weixin.qq.com/s/mHXuqfYlGKHYKX6vZdTJ_w";

    TextView tvURLTitle;
    public JSONObject JoinWXGFunc;

    /**
     * Highlights index Cur in orange and greys the rest; a Cur outside 0 to 3 leaves every item
     * unhighlighted.
     */
    void FlipMenuDisp(int Cur) {
        for (int i = 0; i < mImageViews.length; i++) {
            if (i == Cur) {
                mImageViews[i].setImageResource(SelectedIcons[i]);
                mTextViews[i].setTextColor(Color.parseColor("#FE6A20"));
            } else {
                mImageViews[i].setImageResource(NormalIcons[i]);
                mTextViews[i].setTextColor(Color.parseColor("#818080"));
            }
        }
    }

    View.OnClickListener TabsOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag was set to the menu index in InitView, so the unboxing yields 0 to 3.
            int i = (Integer) v.getTag();
            snapToScreen(i);
        }
    };

    /**
     * Only i == 0 or values above 3 reach the scroll and highlight; for example, i = 2 starts a
     * score query and returns with the screen unchanged.
     */
    public void snapToScreen(int i) {
        //安驾
        if ( i == 0 ) {
            CFuncCommon.DoFlashAlphaAnimation(StartWorkBtn, 2);
        }
        //声浪
        if ( i == 1 ) {
            // The sound dialog is refused while working is active, and only a tip is shown.
            if ( CAutoMgrServiceCmd.Instance().IsStartWorking() ) {
                CAutoApp.Tips("智能陪驾运行中，请结束后再进入声浪系统");
            } else {
                CESoundDialog.CreateNew(MyActivity);
            }
            return;
        }
        if ( i == 2 ) {
            CVDScore.Instance().CreateQuery("");
            return;
        }
        if ( i == 3 ) {
            //step by step
            CVDScoreList.Instance().CreateQuery();
            return;
        }
        mScrollMain.GetCurrScreen();
        mScrollMain.snapToScreen(i);
        FlipMenuDisp(i);
    }

    public int GetCurrScreen() {
        return mScrollMain.GetCurrScreen();
    }

    public static void SnapToScreen(int n) {
        // Returns silently if the referenced object has been collected.
        CVehicleDynamic C=CVehicleDynamic.that.get();
        if ( C == null ) return;
        C.snapToScreen(n);
    }

    /**
     * Both helpers take the activity and MainView, so this must run after InitView has set them.
     */
    void InitStartWork(View contentLayout) {
        CStartWorking.Instanc().Init(MyActivity, MainView);
        CStartWorkingBtn.Instanc().Init(MyActivity,MainView);
    }

    View StartWorkBtn;
    /**
     * The order matters: views and arrays must exist before FlipMenuDisp, and tvURLTitle must
     * exist before the startup reply reaches HdlData.
     */
    public void InitView(Activity Act) {
        MyActivity = Act;

        CFuncCommon.InitTransStatusBar(MyActivity, "#ECECEC", true);

        MainView = Act.findViewById(R.id.VehiecleDynamic);
        mScrollMain = (MyScrollLayout) MainView.findViewById(R.id.ScrollMain);

        StartWorkBtn = MainView.findViewById(R.id.StartWorkBtn);

        int mMenuIds[]={ R.id.gmenu_uqdrving,R.id.gmenu_esound,R.id.gmenu_score,R.id.gmenu_stepbystep};
        LinearLayout lLayoutgMenu=(LinearLayout)MainView.findViewById(R.id.lllayout_gmenu);
        for(int i=0;i<4;i++){
            LinearLayout layoutMenu=(LinearLayout) lLayoutgMenu.findViewById(mMenuIds[i]);
            layoutMenu.setOnClickListener(TabsOnClickListener);
            layoutMenu.setTag(i);
            // This assumes each menu layout holds its icon at child 1 and its label at child 2.
            mImageViews[i]=(ImageView)layoutMenu.getChildAt(1);
            mTextViews[i]=(TextView)layoutMenu.getChildAt(2);
        }

        tvURLTitle=(TextView)MainView.findViewById(R.id.tvURLTitle);
        tvURLTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URL is read at click time, so a later reply changes the link target.
                CFuncCommon.OpenBrower(v.getContext(), URL);
            }
        });

        // The initial highlight follows whatever screen the scroll layout already shows.
        FlipMenuDisp(GetCurrScreen());

        InitStartWork(MainView);

        Driving51Startup();

        CVDScoreList.Instance().Query();
    }

    public boolean onExitKeyDown() {
        // Returning true tells the caller the key was handled by going back to screen 0.
        if ( GetCurrScreen() != 0 ) {
            SnapToScreen(0);
            return true;
        }
        return false;
    }

    void HdlData(byte[] recv) {
        if ( recv == null ) return;
        // The bytes are decoded with the platform default charset, and if parsing yields null
        // nothing is changed.
        String result = new String(recv);

        JSONObject rootobject = JSON.parseObject(result);
        if ( rootobject == null ) return;

        // JoinWXGFunc is replaced by whatever Util.getJSONObject returns for the key on every
        // reply.
        JoinWXGFunc = Util.getJSONObject(rootobject,"JoinWXGFunc");

        String tURLTitle=Util.getString(rootobject,"URLTitle");
        // An empty title keeps the previous one, but the label is still rewritten each time.
        if (!tURLTitle.isEmpty())
            URLTitle=tURLTitle;
        tvURLTitle.setText(URLTitle);

        String tURL=Util.getString(rootobject,"URL");
        if (!tURL.isEmpty())
            URL=tURL;
    }

    void Driving51Startup() {
        RequestParams rp = new RequestParams();
        // The parameters are sent as a JSON body that carries device, version and car details, and
        // a success hands the reply to HdlData.
        rp.setUseJsonStreamer(true);

        rp.put("uid", CFuncCommon.Uid);
        rp.put("phone", CFuncCommon.AppId);
        rp.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        rp.put("BRAND", android.os.Build.BRAND);
        rp.put("Version", BuildConfig.VERSION_CODE);
        rp.put("CarType", User.Instance().getCartype());
        rp.put("CarModel", User.Instance().carmodel);
        rp.put("CMD", "Driving51Startup");
        rp.put("IsDriving51",true);

        AsyncHttpClient cc = new AsyncHttpClient();
        cc.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");

        cc.post("https://p.driveapp.example/tsvr/VehicleDynamicResult", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                HdlData(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // A failure with no body leaves no trace; otherwise the body is only logged.
                if (response != null) {
                    String Recv = new String(response);
                    Log.v("IxneRel", "onFailure Recv:" + Recv);
                }
            }
        });
    }

    public void DoShare() {
        GetCurrScreen();
    }
}

/*
 * Drives an engine-sound screen: it fetches a list of sound entries from a server, shows them in a
 * scrolling preview player, and starts, switches or stops a background sound service for the
 * selected entry. Init binds the views and creates CESoundFuncMgn with RepoHdlFromService, so the
 * service's progress, completion, GPS and motion messages come back to this object on that
 * handler. Starting takes the path PlayOnClickListenerFunc, then ReqPermissions, then StartWork,
 * then StartWorkAtDownload, then ESoundFuncMgn; stopping goes straight to the service command
 * singleton. ESoundList together with RecyclerPlayer.mMediaIndex holds the current selection that
 * every step reads. Init must run before Query, StartWork or any handler, because the views and
 * ESoundFuncMgn only exist after it.
 */
package com.IxneRel.ESound;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.NorteTix.CAutoMgrServiceCmd;
import com.NorteTix.UQService.AudioDeviceMontitor;
import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.ICallBackResult;
import com.IxneRel.Common.MainPopupMenu;
import com.IxneRel.Common.PermissionReqDialog;
import com.IxneRel.Common.Util;
import com.IxneRel.ESound.Guide.AdESoundGPSNotifyDialog;
import com.IxneRel.ESound.Guide.ESoundStartWorkGuideDialog1;
import com.IxneRel.Main.CFuncBase;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.MediaPlayer.CRecyclerPlayer;
import com.IxneRel.R;
import com.IxneRel.StartupPop.CStartupPopup;
import com.IxneRel.VDCommon.CVehicleDynamicEvent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CESoundFunc
{

    public long LastQueryTime;


    /**
     * Returns false until Init has created ESoundFuncMgn. After that, the running state comes only
     * from the service command singleton and is not tracked here.
     */
    public boolean IsWorking() {
        if(ESoundFuncMgn==null) return false;
        return CAutoMgrServiceCmd.Instance().IsStartWorking();
    }
    static CESoundFunc instance;
    /**
     * Every construction replaces both the static instance and the weak reference in that. Delayed
     * callbacks that check that.get() therefore follow the most recently built object.
     */
    public CESoundFunc()
    {
        that=new WeakReference<CESoundFunc>(this);
        instance=this;
    }
    /**
     * Creates the object lazily. Because onDestroy clears instance, a call after destruction
     * returns a fresh object that is not yet initialised and needs Init again.
     */
    public static CESoundFunc Instance()
    {
        if(instance==null) instance=new CESoundFunc();
        return instance;
    }

    boolean IsInit=false;
    boolean IsQuerying=false;
    public static WeakReference<CESoundFunc> that=null;
    /**
     * Replaced wholesale by HdlData; an absent list in the reply becomes an empty array. Index
     * lookups go through GetMusic, which wraps the index.
     */
    JSONArray ESoundList=new JSONArray();
    /**
     * Refreshed by DispMusicInfo each time the player selects an entry, and read by DoBaseMoreInfo
     * when the base info area is clicked.
     */
    JSONObject CurrMusic=new JSONObject();
    CESoundDownload ESoundConfigDownLoad=new CESoundDownload();
    CESoundDownload ESoundWavDownload=new CESoundDownload();
    public CESoundFuncMgn ESoundFuncMgn=null;
    private boolean GrantToUseT = false;
    /**
     * Holds at most the pending delayed switch posted by CheckSwithMusic. GetVideoUrl clears it on
     * every selection, so a switch fires only for the last entry chosen.
     */
    Handler HdlChangeESound=new Handler();
    /**
     * String form of the index last passed to StartWork. CheckSwithMusic compares against it so
     * that reselecting the running entry does not restart it.
     */
    String LastPlayIdx="";

    TextView tv_award;
    TextView tv_current_time;
    TextView tv_total_time;
    SeekBar sb_progress;
    View seek_view;
    View AIMusic_view;
    TextView tv_AIMusic;
    View Drv_info,ESound_Name;
    View layout_award;
    ImageView img_award;
    TextView tv_award_msg;
    GForceGaugeView GForceGauge;
    SpeedMeterView speedMeter;
    /**
     * Position and duration in milliseconds, taken from the last progress message. CurrDuration
     * turns the seek bar percentage back into a position.
     */
    int CurrPlayProgress=0;
   int CurrDuration=0;

    boolean IsDestroyed=false;

    VolumeMaxPromptListener VolumeListener;


    // message ids posted back by the sound service
    Handler RepoHdlFromService=new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            // Every message the sound service posts back is routed here by its what code; unknown
            // codes are ignored.
            switch (msg.what) {
                case CPrisaTroJni.Msg_StatusMsg:
                    Hdl_Msg_StatusMsg(msg);
                    break;
                case CPrisaTroJni.Msg_Inhand:
                    Hdl_Msg_Inhand(msg);
                    break;
                case CPrisaTroJni.Msg_PlayingCompletion:
                    Hdl_Msg_PlayingCompletion(msg);
                    break;
                case CPrisaTroJni.Msg_PlayingProgress:
                    Hdl_Msg_PlayingProgress(msg);
                    break;
                case CPrisaTroJni.Msg_RecvCalcResultMotion:
                    Hdl_Msg_RecvCalcResultMotion();
                    break;
                case CPrisaTroJni.Msg_OpenESoundFile:
                    ESoundFuncMgn.showMediaReadingWaitDialog.DismissWaiting();
                    break;
                case CPrisaTroJni.Msg_PreOpenESoundFile:
                    ESoundFuncMgn.showMediaReadingWaitDialog.ShowstartWaiting();
                    break;
                case CPrisaTroJni.Msg_VehicleDynamicResult:
                    CVehicleDynamicEvent.Instance().PassbyMsg(msg);
                    break;
                case CPrisaTroJni.Msg_GPSSummery:
                    // The speed comes from the service command singleton's GPS summary, not from
                    // the message itself.
                    NotifyGPS(CAutoMgrServiceCmd.Instance().GPSDataSummery.CurrGPSSpeed);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ids passed to DispHeadStatus to choose which status the header shows.
     */
    public static final int DispHeadStatus_GPSDisabled =0; //GPS信号中断
    public static final int DispHeadStatus_AudioStatus =1; //音频设备状态
    public static final int DispHeadStatus_NoRecvCalcResultMotion =2; //未收到运动计算结果

    /**
     * Decodes the body with the platform default charset and parses it as JSON. A null body or
     * unparsable reply leaves the current list untouched. After replacing the list, scrolling to
     * index 0 makes the player request entry 0, which refreshes the info panels through
     * GetVideoUrl. Both downloads are then started whether or not the list is empty.
     */
    void HdlData(byte[] data)
    {
        if(data==null) return;
        JSONObject ret = JSON.parseObject(new String(data));
        if(ret==null) return;

        ESoundList=ret.getJSONArray("ESoundList");
        if(ESoundList==null){
            ESoundList= new JSONArray();
        }

        if(ESoundList.size()>0) ScrollTo(0,null);
        ESoundConfigDownLoad.DownloadWavFile("ESoundConfig");
        ESoundWavDownload.DownloadWavFile("ESoundWav");
    }
    /**
     * Hides the retry button, then posts the query with JSON-streamed parameters and a 6000 ms
     * timeout. Success hands the body to HdlData; failure shows the retry button again, and that
     * button calls this method. Needs Init to have run, because btn_retry is bound there.
     */
    public void Query() {
        btn_retry.setVisibility(View.INVISIBLE);

        // Stays 0 when the storage manager singleton is not available.
        int RecycledFileCount = 0;
        if (CStorageManager.Instance() != null){
            RecycledFileCount = CStorageManager.Instance().GetStorageCount();
        }

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CAutoApp.GenUinStr());
        params.put("phone", "And");
        params.put("StorageCount", RecycledFileCount);
        params.put("Version",14);
        params.put("NoWechat",!CFuncBase.Instance().wxapi.isWXAppInstalled());
        params.put("MANUFACTURER",Build.MANUFACTURER);
        params.put("BRAND",Build.BRAND);
        params.put("IsWifi",CAutoApp.isWifiConnected());
        params.put("CMD","QueryESoundList");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.setTimeout(6000);
        client.post("https://server.example/tsvr/NewESound", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                IsQuerying=false;
                // The root view is only weakly held. If it has been collected, the reply is
                // dropped so no detached views are touched.
                if(MainView.get()==null) return ;

                HdlData(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                IsQuerying=false;
                if(MainView.get()==null) return ;

                btn_retry.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Built during field initialisation with media type 0. Its overrides call back into GetMusic
     * and DispMusicInfo, and its mMediaIndex is the single source of the current selection.
     */
    CRecyclerPlayer RecyclerPlayer=NewRecyclerPlayer(0);
    WeakReference<View> MainView;
    MainPopupMenu menuWindow;
    Button menu_music,menu_esound,menu_uqgame;
    View menu_play;
    View tv_dontlike,tv_menu;

    /**
     * Runs once until onDestroy resets IsInit. It binds every view, wires the click and seek
     * listeners, and creates ESoundFuncMgn with RepoHdlFromService. It also sets up the header
     * status area and starts the volume listener.
     */
    public void Init(View view)
    {
        if(IsInit) return;
        IsInit=true;
        this.MainView=new WeakReference(view);

        RecyclerPlayer.Init((RecyclerView) view.findViewById(R.id.recyclerView0));
        Drv_info=view.findViewById(R.id.drv_info);
        ESound_Name=view.findViewById(R.id.recyclerView0);
        layout_award=view.findViewById(R.id.layout_award);
        img_award=(ImageView)view.findViewById(R.id.img_award) ;
        tv_award=(TextView)view.findViewById(R.id.tv_award) ;
        tv_award_msg=(TextView)view.findViewById(R.id.tv_award_msg) ;
        btn_retry=view.findViewById(R.id.btn_retry);

        baseinfo_img=(ImageView)view.findViewById(R.id.baseinfo_img);
        baseinfo_tips=(TextView) view.findViewById(R.id.baseinfo_tips);
        view.findViewById(R.id.baseinfo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                DoBaseInfo();
            }
        });
        layout_moreinfo=view.findViewById(R.id.moreinfo);
        simple_moreinfo=view.findViewById(R.id.simple_moreinfo);
        moreinfo_img=(ImageView)view.findViewById(R.id.moreinfo_img);
        moreinfo_tips=(TextView) view.findViewById(R.id.moreinfo_tips);
        tv_AIMusic=(TextView)view.findViewById(R.id.tv_AIMusic);

        tv_AIMusic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            }
        });
        layout_moreinfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                DoMoreInfo();
            }
        });
        btn_retry.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Query();
            }
        });

        // From this point IsWorking consults the service, and service messages reach
        // RepoHdlFromService.
        ESoundFuncMgn=new CESoundFuncMgn(MainView.get().getContext(),RepoHdlFromService);

        tv_current_time=(TextView) view.findViewById(R.id.tv_current_time);
        tv_total_time=(TextView) view.findViewById(R.id.tv_total_time);
        sb_progress=(SeekBar) view.findViewById(R.id.sb_progress);
        seek_view=view.findViewById(R.id.seek_view);
        AIMusic_view=view.findViewById(R.id.AIMusic_view);
        // Both areas stay hidden until the first progress message makes seek_view visible.
        seek_view.setVisibility(View.INVISIBLE);
        AIMusic_view.setVisibility(View.INVISIBLE);

        menu_play=view.findViewById(R.id.menu_startwork);

        View.OnClickListener PlayOnClickListener=new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                PlayOnClickListenerFunc();
            }
        };
        menu_play.setOnClickListener(PlayOnClickListener);

        view.findViewById(R.id.menu_dismiss).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                onExitKeyDown();
            }
        });

        GForceGauge=view.findViewById(R.id.v_GForce);
        speedMeter=view.findViewById(R.id.speedMeterView);
        menu_music=(Button) view.findViewById(R.id.menu_music);
        menu_music.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            }
        });

        menu_esound=(Button) view.findViewById(R.id.menu_esound);
        menu_esound.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            }
        });

        menu_uqgame=(Button) view.findViewById(R.id.uqgame_menu);
        menu_uqgame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            }
        });

        view.findViewById(R.id.GasPedal).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // The simulation can only be opened while the service is idle; otherwise a tip is
                // shown. On full permission grant, ReqPermissions calls StartWork(false) before
                // this callback opens the dialog.
                if(IsWorking()==false)
                    ReqPermissions(new Runnable() {
                        @Override
                        public void run() {
                            CDrvSimulationDialog.CreateNew();
                        }
                    });
                else
                {
                    CAutoApp.Tips("请点停止再进入家中模拟声浪");
                }
            }
        });

        tv_dontlike=view.findViewById(R.id.dontlike);
        view.findViewById(R.id.esound_menu).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            }
        });
        tv_menu =view.findViewById(R.id.tv_menu);
        // Returning true consumes every touch on this view, so no click or touch handling on it
        // goes further.
        tv_menu.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The seek bar runs from 0 to 100, so the position is a percentage of the
                // duration. For example, CurrDuration 180000 ms with progress 25 gives
                // 180000*25/100 = 45000 ms.
                int Position=CurrDuration*seekBar.getProgress()/100;
                ESoundFuncMgn.ServiceSendSeekCmd(Position);
            }
        });
        // Also creates RecvCalcResultMotionHdl, which StartDispHeadStatus and the motion timer use
        // later.
        InitHeadStatus(view);

        VolumeListener=new VolumeMaxPromptListener(MainView.get().getContext(), view);
        VolumeListener.start();

    }

    /**
     * Works on the entry at the current index. Queued service messages are discarded first, so
     * progress or completion left over from the previous sound is never handled after the switch.
     * When the entry is not enabled (as judged by Util.CheckNull on its Enable value), a switch
     * only shows a tip and is skipped, while a fresh start opens the purchase popup with the
     * entry's ESId.
     */
    void StartWork(boolean IsSwitchMusic)
    {
        JSONObject music = GetMusic(GetCurrMusicIdx());
        RepoHdlFromService.removeCallbacksAndMessages(null);

        // Recorded before the enable check, so CheckSwithMusic will not retry a disabled entry
        // that was skipped.
        LastPlayIdx =String.valueOf(GetCurrMusicIdx());
        seek_view.setVisibility(View.INVISIBLE);
        if(!Util.CheckNull(music.getBoolean("Enable")))
        {
           if(IsSwitchMusic) CAutoApp.Tips(String.format("%s没有开通，已经忽略",Util.GetStringFromJSON(music,"ESName")));
           else
           {
               String productID=Util.GetStringFromJSON(music,"ESId");
               String ProductName="ESoundPay";
               CStartupPopup.Instance().DispOptionStartUP(ProductName,"",productID);
           }
           return;
        }
        StartWorkAtDownload(music,IsSwitchMusic);
    }

    public void onResume() {

    }
    public void onPause()
    {
        DoPause();
    }
    /**
     * Pauses the preview player. Used on pause, when the service starts (from DispPlayButton) and
     * before leaving the screen.
     */
    void DoPause()
    {
        RecyclerPlayer.onPause();

    }

    /**
     * Stops the service and the acceleration push only if Init ran, since ESoundFuncMgn is null
     * otherwise. It then cancels the motion timer and the volume listener, and clears the
     * singleton so the next Instance() call builds a new object.
     */
    public void onDestroy()
    {
        RecyclerPlayer.onDestroy();
        if(this.ESoundFuncMgn!=null)
        {
            CAutoMgrServiceCmd.Instance().StopESoundService();
            StopEngineSoundPushAccelY();
        }
        if(RecvCalcResultMotionHdl!=null) RecvCalcResultMotionHdl.removeCallbacksAndMessages(null);

        if(this.VolumeListener!=null)
        {
            this.VolumeListener.stop();
        }

        IsDestroyed=true;
        IsInit=false;
        instance=null;
    }

    /**
     * Must be called after the service has been started or stopped, because it reads IsWorking to
     * choose between the two layouts. While working, it shows the driving info, hides the list and
     * more-info panel, pauses the preview, starts the header status timer and lifts vibrate mode.
     * When idle, it reverses these steps and restores the ringer mode.
     */
    void DispPlayButton()
    {
        ImageView img_play=(ImageView) menu_play.findViewById(R.id.img_play);
        TextView txt_play=(TextView) menu_play.findViewById(R.id.txt_play);
        if(IsWorking())
        {
            img_play.setImageResource(R.drawable.pause2);
            txt_play.setText("停止");
            Drv_info.setVisibility(View.VISIBLE);
            ESound_Name.setVisibility(View.INVISIBLE);
            layout_moreinfo.clearAnimation();
            layout_moreinfo.setVisibility(View.INVISIBLE);
            DoPause();
            StartDispHeadStatus(true);
            DisableVIBRATERingerMode(menu_play.getContext());
        }
        else
        {
             img_play.setImageResource(R.drawable.play2);
             seek_view.setVisibility(View.INVISIBLE);
             txt_play.setText("实车声浪");
            StartDispHeadStatus(false);
            Drv_info.setVisibility(View.INVISIBLE);
            ESound_Name.setVisibility(View.VISIBLE);
            layout_moreinfo.setVisibility(View.VISIBLE);
            RecoverRingerMode(menu_play.getContext());
        }
    }

    TextView baseinfo_tips;
    ImageView baseinfo_img;

    void DoBaseInfo()
    {
        DoBaseMoreInfo("BaseInfo");
    }

    View layout_moreinfo,simple_moreinfo,btn_retry;
    ImageView moreinfo_img;
    TextView moreinfo_tips;
    /**
     * Looks up the given key inside the current entry and hands its Func object to CSystemFunc.
     * Nothing happens when there is no current entry or the key is missing.
     */
    void DoBaseMoreInfo(String key)
    {
        if(CurrMusic==null) return;
        JSONObject baseinfo=Util.getJSONObjectNull(CurrMusic,key);
        if(baseinfo==null) return;

        JSONObject func=Util.getJSONObjectNull(baseinfo,"Func");
        CSystemFunc.NewSystemFunc(func);
    }



    /**
     * Slides the view in from 300 px to the left while fading it from fully transparent to opaque,
     * both over 1500 ms. An exception while animating is printed only, and the flash animation
     * below still runs.
     */
    public void DispMoreInfoAnimator(View v)
    {
        try {

            float moveX = -300f;
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "translationX", moveX,0);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
            animator1.setRepeatCount(0);
            animator1.setRepeatMode(ValueAnimator.RESTART);//重新开始

            animator1.setRepeatCount(0);
            animator1.setRepeatMode(ValueAnimator.RESTART);//重新开始

            List<Animator> animatorList = new ArrayList<>();
            animatorList.add(animator1);
            animatorList.add(animator2);
            //创建动画集
            AnimatorSet ans = new AnimatorSet();
            ans.playTogether(animatorList);
            ans.setDuration(1500);
            ans.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CFuncCommon.DoFlashAlphaAnimation(v,0);
    }

    /**
     * An empty object changes nothing. The Func object is stored in the layout's tag, which
     * DoMoreInfo reads when the panel is clicked. The award layout is hidden so only the simple
     * tip view shows.
     */
    void DispMoreInfo(JSONObject json)
    {
        if(json.isEmpty()) return;
        layout_moreinfo.setVisibility(View.VISIBLE);
        JSONObject func=Util.getJSONObject(json,"Func");
        layout_moreinfo.setTag(func);

        simple_moreinfo.setVisibility(View.VISIBLE);
        layout_award.setVisibility(View.GONE);

        String tips=Util.CheckNull(json.getString("Tips"));
        moreinfo_tips.setText(tips);
        String imgurl=Util.CheckNull(json.getString("Img"));


        CFuncCommon.DispURLImg(moreinfo_img,imgurl);

        DispMoreInfoAnimator(layout_moreinfo);


    }

    /**
     * Stores the current entry in CurrMusic and first hides the more-info panel. It then fills the
     * name, tip and image, falling back to the image key "esound" when TipsImg is empty. Only an
     * entry with a MoreInfo object makes the panel visible again, through DispMoreInfo; the
     * slide-in animation runs either way.
     */
    void DispMusicInfo(){
        JSONObject music = CurrMusic = GetMusic(GetCurrMusicIdx());
        layout_moreinfo.setVisibility(View.INVISIBLE);
            simple_moreinfo.setVisibility(View.INVISIBLE);
                layout_award.setVisibility(View.GONE);

         JSONObject func=Util.getJSONObject(music,"Func");
        layout_moreinfo.setTag(func);

        String tips=Util.CheckNull(music.getString("Tips"));
        moreinfo_tips.setText(tips);

        String imgurl=Util.CheckNull(music.getString("Img"));


         String esName=Util.getString(music,"ESName") ;
         String ImageURL=Util.getString(music,"TipsImg") ;
        baseinfo_tips.setText(esName);

        if(ImageURL.isEmpty()) ImageURL="esound";

            baseinfo_img.setVisibility(View.VISIBLE);
            CFuncCommon.DispURLImg(baseinfo_img, ImageURL);

        JSONObject baseinfo=Util.getJSONObjectNull(music,"MoreInfo");
        if(baseinfo!=null)
            DispMoreInfo(baseinfo);

         DispMoreInfoAnimator(layout_moreinfo);
    }

    /**
     * A switch only tells the manager to change the sound. A fresh start first begins the
     * once-per-second acceleration push, so the gauges update as soon as the service runs. Both
     * paths finish with DispPlayButton to reflect the new state.
     */
    void StartWorkAtDownload(JSONObject music,boolean IsSwitchMusic)
    {
        if(IsSwitchMusic)
        {
          ESoundFuncMgn.SwitchMusic(music,GetCurrMusicIdx());
            DispPlayButton();
        }
        else
        {
            StartEngineSoundPushAccelY();
            ESoundFuncMgn.Start(music,GetCurrMusicIdx());
            DispPlayButton();
        }
    }

    /**
     * Shows the start-work guide dialog with an image key and numbered usage tips.
     */
    void ShowGuide() {
        String ImageUrl="ESoundHelpNum2";
        String Tips=
                "1.请在开车时使用本功能\n" +
                        "2.如图朝前放稳手机，使用声浪时不要拿起、移动手机\n" +
                        "3.没有空档高转声浪，只有加减速才会生成动态声浪;\n"+
                        "4.请连接汽车音响获得更好音效\n" +
                        "5.不支持运行时切换声浪，请不要频繁更换\n" +
                        "6.务必尊守交规、专心开车!!!\n\n";
        ESoundStartWorkGuideDialog1.CreateNew(ImageUrl,Tips);
    }

    void Hdl_Msg_StatusMsg(Message msg) {
    }

    /**
     * arg1 is the position and arg2 the duration, both in milliseconds, and the times display as
     * minutes:seconds. For example, arg1 75000 and arg2 200000 give "01:15" and "03:20", and
     * MathFunc.P100 is given the whole seconds 75 and 200 for a bar whose max is 100.
     */
    void Hdl_Msg_PlayingProgress(Message msg) {
        seek_view.setVisibility(View.VISIBLE);
       CurrPlayProgress=msg.arg1;
       CurrDuration=msg.arg2;
       int PositionSec=msg.arg1/1000;
       int DurationSec=msg.arg2/1000;
       tv_current_time.setText(String.format("%02d:%02d",PositionSec/60,PositionSec%60));
       tv_total_time.setText(String.format("%02d:%02d",DurationSec/60,DurationSec%60));
       sb_progress.setMax(100);
       int progress=MathFunc.P100(PositionSec,DurationSec);
       sb_progress.setProgress(progress);

    }
    /**
     * Moves to the next entry and wraps at the end. With 5 entries, index 4 becomes 5 and then 0.
     * Scrolling makes the player call GetVideoUrl, which schedules the actual sound switch through
     * CheckSwithMusic while the service is working.
     */
    void Hdl_Msg_PlayingCompletion(Message msg) {
       int PlayIdx=GetCurrMusicIdx()+1;
        if(PlayIdx>=ESoundList.size()) PlayIdx=PlayIdx%ESoundList.size();
       ScrollTo(PlayIdx,null);
    }



    /**
     * Time of the last "turn on location" voice prompt, used to limit that prompt to once per
     * minute.
     */
    public long LastNoGPSTime=0;
    Handler PushAccelYTimer = new Handler();
    /**
     * Runs on the main looper and receives data only while it is registered with the service
     * command singleton, that is, between StartEngineSoundPushAccelY and
     * StopEngineSoundPushAccelY. The gauge gets a tenth of AccelY, so 4.9 shows as 0.49, and the
     * speed meter gets GPSSpeed as is.
     */
    public Handler PushAccelYUIHandler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case CPrisaTroJni.Msg_EngineSoundPushAccelY:
                            Bundle bData = (Bundle)msg.obj;
                            float AccelY=bData.getFloat("AccelY");
                            GForceGauge.setG(AccelY/10);
                            int GPSSpeed =bData.getInt("GPSSpeed");
                            speedMeter.setSpeed(GPSSpeed);

                            break;
                        default:
                            break;
                    }
                }
            };

    void StartEngineSoundPushAccelY()
    {
        CAutoMgrServiceCmd.Instance().AddUIHandler(PushAccelYUIHandler);
        TimerEngineSoundPushAccelY();
    }
    /**
     * Every 1000 ms, asks the service for a push in Mode 1, but not while the simulation dialog is
     * showing. The task then reschedules itself with no end condition. Each call adds another
     * chain, and StopEngineSoundPushAccelY ends all of them at once by clearing every callback on
     * PushAccelYTimer.
     */
    void TimerEngineSoundPushAccelY()
    {
        PushAccelYTimer.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle info=new Bundle();
                info.putInt("Mode",1);
                if(CDrvSimulationDialog.IsShow==false)
                    CAutoMgrServiceCmd.Instance().PassbyMsg2Svc(CPrisaTroJni.Msg_EngineSoundPushAccelY,0,0,info);
              TimerEngineSoundPushAccelY();
            }
        },1000);
    }
    void StopEngineSoundPushAccelY()
    {
        CAutoMgrServiceCmd.Instance().RemoveUIHandler(PushAccelYUIHandler);
        PushAccelYTimer.removeCallbacksAndMessages(null);
    }


    /**
     * Records the time at most once per 10 s; a message arriving within 10 s of the last recorded
     * one returns early.
     */
    void Hdl_Msg_Inhand(Message msg) {
        long msec=System.currentTimeMillis();
         if(msec-LastInHandNotify <10*1000) return;
         LastInHandNotify=msec;
    }
    long LastInHandNotify;

    /**
     * Runs the callback synchronously on the caller's thread.
     */
    void ReqBackgroundLocation(final Runnable callback)
    {
        callback.run();
    }


    /**
     * Requests fine location, coarse location and audio recording together. Only a full grant
     * continues, and it continues only if the screen object is still alive and the GPS settings
     * check passes. It then calls StartWork(false) and runs the callback afterwards, so the
     * callback sees the service already starting. A denial shows a tip; a permanent denial also
     * opens the settings dialog.
     */
    void ReqPermissions(final Runnable callback)
    {
        IsQuerying=true;
        //发起权限请求
        PermissionReqDialog.with(MainView.get().getContext())
                .SetPermissionMsg("应用将申请【位置】权限用于车速检测\n" +
                        "应用将申请【录音】权限，用于记录汽车发动机及行驶系统声音，分析车况")
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        IsQuerying=false;
                        if (!all) return;
                        ReqBackgroundLocation(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(that.get()==null) return ;

                                if(CFuncCommon.CheckShowGPSSetting(MainView.get().getContext())==false) return ;

                              StartWork(false);
                                if(callback!=null) callback.run();
                            }
                        });
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        CAutoApp.Tips(String.format("没有权限，无法开始声浪和车况检测工作′\u2312`"));
                        IsQuerying=false;
                        if(never)  DoPermissionDenied(permissions,MainView.get().getContext());
                    }
                });
    }

    public static void DoPermissionDenied(List<String> permissions,Context context)
    {
        DoPermissionDenied(permissions,context,"很遗憾所需权限已被您永久禁止,程序无法正常工作，请手工开通，或卸载重装");
    }

    /**
     * Shows a dialog that cannot be cancelled. Its only button opens the system permission page
     * for the listed permissions.
     */
    public static void DoPermissionDenied(List<String> permissions,Context context,String tips)
    {
        final iosAlertDialog dialog= new iosAlertDialog(context);
        dialog.builder();
        dialog.setTitle("申请权限");
        dialog.getTextView().setGravity(Gravity.START);
        dialog.setMsg(tips);
        dialog.setPositiveButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                XXPermissions.startPermissionActivity(context, permissions);
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

    void InitAudioFocusImpl() {
        if(audioManager==null) audioManager=(AudioManager) CAutoApp.MyContext.getSystemService(Context.AUDIO_SERVICE);

        if(AudioFocusChangeListener==null)
        {
            AudioFocusChangeListener= new AudioManager.OnAudioFocusChangeListener()
            {
                long StartTime=System.currentTimeMillis();
                @Override
                public void onAudioFocusChange(int focusChange)
                {
                    Log.v("IxneRel","requestAudioFocusonAudioFocusChange:"+focusChange);
                    audioManager.abandonAudioFocus(null);
                    long ElapseTime=System.currentTimeMillis()-StartTime;

                    if(ElapseTime>2*60*1000)
                    {
                        return;
                    }

                    Handler Hdl=new Handler();
                    Hdl.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(that.get()==null) return ;
                            Log.v("IxneRel","requestAudioFocus again");
                            audioManager.requestAudioFocus(AudioFocusChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
                        }
                    },100);
                }
            };
        }
        audioManager.requestAudioFocus(AudioFocusChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
    }
    void InitAudioFocus() {
    }
    AudioManager audioManager;
    AudioManager.OnAudioFocusChangeListener AudioFocusChangeListener;


    /**
     * Fetches the audio manager from the application context on first use and gives up audio
     * focus.
     */
    void ReleaseAudioFocus() {
        if(audioManager==null) audioManager=(AudioManager) CAutoApp.MyContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(null);
    }

    long LastStopTime;

    /**
     * Clicks less than 1000 ms after the last accepted one are ignored, for both start and stop.
     * For example, a click at t and another at t+800 ms drops the second. While working, it stops
     * the service, reports the stop, refreshes the button, releases focus and stops the
     * acceleration push. Otherwise the start goes through ReqPermissions, and the guide and tip
     * sound follow a successful start.
     */
    void PlayOnClickListenerFunc()
    {
        long msec=System.currentTimeMillis();
        if(msec-LastStopTime<1*1000) return;
        LastStopTime=msec;
        if(IsWorking()==true){
            CAutoMgrServiceCmd.Instance().StopESoundService();
           ESoundFuncMgn.ReportESoundWork(GetMusic(GetCurrMusicIdx()),true,false);
            DispPlayButton();
            ReleaseAudioFocus();
            StopEngineSoundPushAccelY();
            return;
        }

        InitAudioFocus();

        ReqPermissions(new Runnable()
        {
            @Override
            public void run()
            {
                 ShowGuide();
                CFuncCommon.SimPlayMedia("esoundtips",0.5f);
            }
        });

    }

    /**
     * An empty or missing list yields an empty object, so callers read absent fields instead of
     * indexing out of range. Any index wraps into range: with 5 entries, -1 gives (-1%5+5)%5 = 4
     * and 7 gives (2+5)%5 = 2.
     */
    JSONObject GetMusic(int Index)
    {
        if(ESoundList==null||ESoundList.size()==0) return new JSONObject();
         Index = (Index % ESoundList.size() + ESoundList.size()) % ESoundList.size();
        return ESoundList.getJSONObject(Index);
    }

    /**
     * The player sets mMediaIndex in GetVideoUrl, so this always reflects the entry most recently
     * requested by the list.
     */
    int GetCurrMusicIdx()
    {
        return RecyclerPlayer.mMediaIndex;
    }

    void ScrollTo(int ToId,ICallBackResult callback)
    {
        RecyclerPlayer.ScrollTo(ToId,callback);
    }

    /**
     * The player's overrides tie it to this screen. Thumbnails come from the entries, and the
     * preview is muted and blocked from playing while the service works. Each URL request is also
     * when the selection change is applied.
     */
    CRecyclerPlayer NewRecyclerPlayer(int MediaType)
    {
        CRecyclerPlayer ret=new CRecyclerPlayer()
        {
            @Override
            public void DispThumb(int Idx, ImageView thumb,TextView tv_thumb_tips)
            {
                Log.v("IxneRel","CESoundFunc.DispThumb1 from CRecyclerPlayer:"+Idx);

                // The player may pass no image view, in which case there is nothing to draw.
                if(thumb==null) return;
                Log.v("IxneRel","CESoundFunc.DispThumb2 from CRecyclerPlayer:"+Idx);
                JSONObject music=GetMusic(Idx);
                CESoundFunc.this.DispThumb(music,thumb,tv_thumb_tips);
            }

            @Override
            public String GetVideoUrl(int Idx)
            {
                Log.v("IxneRel","CESoundFunc.GetVideoUrl from CRecyclerPlayer:"+Idx);

                if(IsWorking())
                {
                  setMute(true);
                }
                else
                {
                  setMute(false);
                }
                JSONObject music=GetMusic(Idx);
                // Set before DispMusicInfo, which reads the entry through GetCurrMusicIdx.
                this.mMediaIndex=Idx;

                DispMusicInfo();

                // Cancels any switch still waiting from an earlier selection, so rapid scrolling
                // switches only once.
                HdlChangeESound.removeCallbacksAndMessages(null);
                if(IsWorking()==false)
                {
                    return Util.getString(music,"VideoUrl");
                }
                CheckSwithMusic(music);
                return Util.getString(music,"VideoUrl");
            }

            @Override
            public boolean CanPlay(int Idx) {
                return !IsWorking();
            }
        };
        ret.MediaType=MediaType;
        return ret;
    }

    /**
     * Does nothing if the index equals the one last started or the service is idle. Otherwise it
     * waits 2000 ms, checks again that the service is still working and the object alive, and then
     * switches with StartWork(true).
     */
    void CheckSwithMusic(final JSONObject music)
    {
        String CurrIdx=String.valueOf(GetCurrMusicIdx());
        if(LastPlayIdx.contentEquals(CurrIdx)) return;
        if(IsWorking()==false) return ;
        HdlChangeESound.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if(IsWorking()==false) return ;
                if(that.get()==null) return ;
                StartWork(true);
            }
        },2*1000);
    }

    /**
     * The tag is set by DispMoreInfo and DispMusicInfo. Anything that is not a JSONObject,
     * including null, is ignored.
     */
    void DoMoreInfo()
    {
        Object obj=layout_moreinfo.getTag();
        if(!(obj instanceof JSONObject)) return;
        JSONObject func=(JSONObject)obj;
        CSystemFunc.NewSystemFunc(func);
    }

    /**
     * Ringer mode recorded by DisableVIBRATERingerMode, which RecoverRingerMode writes back.
     */
    int RingerMode;
    /**
     * Records the current mode, and only when it is vibrate switches to normal, so vibration does
     * not disturb the sound and sensors while working. A failure to set the mode is swallowed, and
     * the tip is shown either way.
     */
    void DisableVIBRATERingerMode(Context context)
    {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        RingerMode=am.getRingerMode();
        if(RingerMode!=AudioManager.RINGER_MODE_VIBRATE) return;
        try
        {
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        catch (Exception ex)
        {
        }
        CAutoApp.Tips("暂时禁用[消息通知-振动模式]");
    }
    /**
     * Writes the recorded mode back unless the mode has not changed or the phone is now silent, so
     * a silent mode chosen meanwhile is kept. Failures are swallowed as in the disabling step.
     */
    void RecoverRingerMode(Context context)
    {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int NowRingerMode =am.getRingerMode();
        if(NowRingerMode==RingerMode) return;
        if(NowRingerMode==AudioManager.RINGER_MODE_SILENT) return;
        try
        {
            am.setRingerMode(RingerMode);
        }
        catch (Exception ex)
        {
        }
        CAutoApp.Tips("恢复原来振铃模式");
    }

    View gps_status,audio_status,sensor_status,bt_status;
    TextView head_tips;
    View head_status;
    AudioDeviceMontitor audioDeviceMontitor;

    /**
     * Binds the header status views. Clicking the status or tip refreshes the audio device list,
     * shows the audio status, offers to turn on Bluetooth when it is off, and asks the service to
     * play a wav. The device monitor redraws the audio status on any change. The motion handler is
     * created here, so later calls that use it need this method to have run.
     */
    void InitHeadStatus(View v)
    {
        gps_status=v.findViewById(R.id.gps_status);
        audio_status=v.findViewById(R.id.audio_status);
        sensor_status=v.findViewById(R.id.sensor_status);
        bt_status=v.findViewById(R.id.BTStatus);

        head_tips=v.findViewById(R.id.head_tips);
        head_status=v.findViewById(R.id.head_status);

        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioDeviceMontitor.RefreshDevice(new Runnable()
                {
                    @Override
                    public void run() {
                        DispHeadStatus(DispHeadStatus_AudioStatus,true);
                        boolean isBT=audioDeviceMontitor.IsBTEnable();
                        if(!isBT) CFuncCommon.StartBlueTooth(v.getContext());
                    }
                });

                CAutoMgrServiceCmd.Instance().ServiceSendPlayWav("启动");

            }
        };
        head_status.setOnClickListener(clickListener);
        head_tips.setOnClickListener(clickListener);


        audioDeviceMontitor = new AudioDeviceMontitor(v.getContext(), new Runnable() {
            @Override
            public void run() {
                DispHeadStatus(DispHeadStatus_AudioStatus,true);

            }
        });
        this.RecvCalcResultMotionHdl=new Handler();
    }

    private Handler RecvCalcResultMotionHdl;
    private long RecvCalcResultMotionTime;

    /**
     * Showing sets the motion deadline 25000 ms ahead and starts the 1 s check. Since the check
     * fires once the time since the deadline exceeds 5000 ms, the warning first appears 30 s after
     * start if no motion result arrives. Hiding cancels that check.
     */
    void StartDispHeadStatus(boolean show)
    {
        if(show)
        {
            RecvCalcResultMotionTime =System.currentTimeMillis()+25000;
            head_tips.setVisibility(View.VISIBLE);
            head_status.setVisibility(View.VISIBLE);
            CFuncCommon.DoFlashAlphaAnimation(head_status,0);
            CFuncCommon.DoFlashAlphaAnimation(head_tips,0);
            RecvCalcResultMotionTime =System.currentTimeMillis()+25000;
            RecvCalcResultMotionTimer();
        }
        else
        {
            Log.v("IxneRel","AudioDeviceInfo=============INVISIBLE");
            head_status.clearAnimation();
            head_tips.clearAnimation();
            head_tips.setVisibility(View.INVISIBLE);
            head_status.setVisibility(View.INVISIBLE);
            RecvCalcResultMotionHdl.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Checks once per second and reschedules itself until the handler's callbacks are cleared.
     * Hdl_Msg_RecvCalcResultMotion resets the reference time on each result. After that, 5000 ms
     * without a result, for example a last result at t and a check at t+6000, marks the status as
     * missing.
     */
    void RecvCalcResultMotionTimer()
    {
        RecvCalcResultMotionHdl.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                long ElapseTime= System.currentTimeMillis()-RecvCalcResultMotionTime;
                if(ElapseTime>5000)
                {
                    DispHeadStatus(DispHeadStatus_NoRecvCalcResultMotion,true);
                }
                else
                {
                    DispHeadStatus(DispHeadStatus_NoRecvCalcResultMotion,false);
                }
                RecvCalcResultMotionTimer();
            }
        },1000);
    }
    
    void Hdl_Msg_RecvCalcResultMotion()
    {
        RecvCalcResultMotionTime =System.currentTimeMillis();
    }
    
    

    /**
     * A negative speed is treated as lost signal. It then shows the GPS status and plays a voice
     * prompt at most once per 60000 ms. Any other value clears the GPS status.
     */
    void NotifyGPS(int GPSSpeed)
    {
        AdESoundGPSNotifyDialog.NotifyGPS(GPSSpeed);
        if(GPSSpeed<0)
        {
            DispHeadStatus(DispHeadStatus_GPSDisabled,true);
            long nowTime=System.currentTimeMillis();
            if(nowTime-LastNoGPSTime>1*60*1000)
            {
                CFuncCommon.SimPlayMedia("请打开手机卫星定位");
                LastNoGPSTime=nowTime;
            }
        }
        else  DispHeadStatus(DispHeadStatus_GPSDisabled,false);
    }

    /**
     * GPS loss takes priority: it shows only the GPS icon, and a click on it opens location
     * settings in a new task. Clearing GPS only acts when the icon is visible, and then falls back
     * to the audio status. The audio status reports Bluetooth being off or unavailable first, and
     * otherwise whether the monitor sees a Bluetooth audio device.
     */
    void DispHeadStatus(int id,boolean bDisp)
    {
        if(DispHeadStatus_GPSDisabled==id)
        {
            if(bDisp)
            {
                audio_status.setVisibility(View.INVISIBLE);
                sensor_status.setVisibility(View.INVISIBLE);
                gps_status.setVisibility(View.VISIBLE);
                head_tips.setText("GPS信号丢失");

                gps_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转GPS设置界面
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    }
                });
                return;
            }

            if(gps_status.getVisibility()==View.VISIBLE)
            {
                gps_status.setVisibility(View.INVISIBLE);
                head_tips.setText("");
                DispHeadStatus(DispHeadStatus_AudioStatus,true);
            }
        }

        if(DispHeadStatus_AudioStatus==id)
        {
            gps_status.setVisibility(View.INVISIBLE);
            sensor_status.setVisibility(View.INVISIBLE);
            audio_status.setVisibility(View.VISIBLE);

            BluetoothAdapter bluetooth= BluetoothAdapter.getDefaultAdapter();
            if(bluetooth==null||!bluetooth.isEnabled())
            {
                head_tips.setText("蓝牙未打开\n点击打开蓝牙");
                bt_status.setVisibility(View.INVISIBLE);
                return;
            }

            boolean bt =audioDeviceMontitor.IsBTEnable();
            if(bt) {
                head_tips.setText("蓝牙音响\n已连接");
                bt_status.setVisibility(View.VISIBLE);
            }
            else {
                head_tips.setText("蓝牙音响未连接\n请检查手机和音响蓝牙连接");
                bt_status.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Linear search returning the first entry whose ESId matches, or -1.
     */
    int findMusicByESId(String ESId)
    {
        for(int i=0;i<ESoundList.size();i++)
        {
            JSONObject inf=ESoundList.getJSONObject(i);
            String NowESId=Util.getString(inf,"ESId");
            if(ESId.contentEquals(NowESId))  return i;
        }

        return -1;
    }

    /**
     * Marks the matching entry enabled and replaces its MoreInfo in the in-memory list, so the
     * next StartWork for it proceeds instead of opening the purchase popup. An unknown id is
     * ignored.
     */
    public void  UpdatePayInfo(String productID,JSONObject SubMoreInfo){
        int Index=findMusicByESId(productID);
        if(Index<0)return;
        JSONObject music=ESoundList.getJSONObject(Index);
        music.put("Enable",true);
        music.put("MoreInfo",SubMoreInfo);
        DispMoreInfo(SubMoreInfo);
    }
    public static String GetFuncVersion()
    {
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q ?"Detection":"Detection";
    }

    /**
     * Shows the name and either the entry's image URL or, when it is missing or empty, the
     * built-in music icon.
     */
    public void  DispThumb(JSONObject music,ImageView thumb,TextView tv_thumb_tips)
    {
        if(tv_thumb_tips!=null) tv_thumb_tips.setVisibility(View.VISIBLE);

        String ESName=com.NorteTix.UQService.Util.getString(music,"ESName");
        String ImageURL=com.NorteTix.UQService.Util.getString(music,"ImgUrl");
        if(tv_thumb_tips!=null) tv_thumb_tips.setText(ESName);


        if(ImageURL!=null&&!ImageURL.isEmpty()) {
            CFuncCommon.DispURLImg(thumb, ImageURL);
            return;
        }
            thumb.setImageResource(R.drawable.ic_music);
    }

    /**
     * Leaving is refused while the service works. Otherwise it pauses the preview and finishes the
     * activity that hosts the root view, if that view still exists.
     */
    public void onExitKeyDown()
    {
        if(this.IsWorking())
        {
            CAutoApp.Tips("声浪工作，请点结束后再返回智能陪驾");
            return;
        }
        DoPause();

        if(this.MainView.get()==null) return;
        CAutoApp.getActivityFromView(MainView.get()).finish();
    }

}

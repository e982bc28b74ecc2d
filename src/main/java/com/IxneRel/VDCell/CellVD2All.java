/*
 * A list cell that holds several section layouts in one row and shows only the one selected by the
 * row JSON's "Type" field. Disp first hides every direct child of the RootView bound in InitId. It
 * then shows and fills the matching section: summary, titled summary, advice, full data item,
 * repair suggestion or gray spacer. An unmatched Type leaves every section hidden. The full data
 * path binds its field views again on each call and may show a locked grant prompt instead of
 * data; all grant clicks end in DoReqGrant.
 */
package com.IxneRel.VDCell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

public class CellVD2All implements CCommonListBaseCell {
    ViewGroup RootView;

    View VD_SubTitle;
    View VD_SubTitle2;
    TextView VD_SubTitleTxt;
    ImageView VD_SubTitleImg;
    TextView VD_SubTitleTxt2;
    ImageView VD_SubTitleImg2;
    View VD_DataItem;
    View VD_DataItemExtInfo;
    TextView VD_DataName;
    TextView VD_DataResult;
    TextView  VD_ExtDataInfo;
    TextView CarType;
    TextView CarAge;
    TextView carModel;
    TextView phone;
    View VD_Repair;
    TextView VD_RepairName;
    ScaleRatingBar scaleRatingBar;
    TextView VD_RepairTips;
    View VD_Repair_Locked;
    TextView VD_DataName_Grant;


    @Override
    public void InitId(View v) {
        // RootView is the container whose direct children DisableDisp hides, so InitId must run
        // before the first Disp.
        RootView =v.findViewById(R.id.rootview);
    }
    /**
     * Binds the field views that Disp_AllData, DispExtDataInfo, DispRepair and DispReqGrant use,
     * looking them up in the given section. Disp_AllData calls it on every ReportAll2 bind, so the
     * fields point at the current row's views before they are filled.
     */
    public void InitIdOrigAll(View v) {

        VD_SubTitle =v.findViewById(R.id.VD_SubTitle);
        VD_SubTitle2 =v.findViewById(R.id.VD_SubTitle2);
        VD_SubTitleTxt =(TextView)v.findViewById(R.id.VD_SubTitleTxt);
        VD_SubTitleImg =(ImageView)v.findViewById(R.id.VD_SubTitleImg);
        VD_SubTitleTxt2 =(TextView)v.findViewById(R.id.VD_SubTitleTxt2);
        VD_SubTitleImg2 =(ImageView)v.findViewById(R.id.VD_SubTitleImg2);
        VD_DataItem =v.findViewById(R.id.VD_DataItem);
        VD_DataItemExtInfo =v.findViewById(R.id.VD_DataItemExtInfo);
        CarType =v.findViewById(R.id.CarType);
        CarAge =v.findViewById(R.id.CarAge);
        carModel =v.findViewById(R.id.carModel);
        phone =v.findViewById(R.id.phone);
        VD_DataName =(TextView)v.findViewById(R.id.VD_DataName);
        VD_DataResult =(TextView)v.findViewById(R.id.VD_DataResult);
        VD_ExtDataInfo =(TextView)v.findViewById(R.id.VD_ExtDataInfo);
        VD_Repair =v.findViewById(R.id.VD_Repair);
        VD_RepairName =(TextView)v.findViewById(R.id.VD_RepairName);
        VD_RepairTips =(TextView)v.findViewById(R.id.VD_RepairTips);
        VD_Repair_Locked = v.findViewById(R.id.VD_Repair_Locked);
        VD_DataName_Grant =(TextView)v.findViewById(R.id.VD_DataName_Grant);

        // The grant button listener is set again on every bind; setOnClickListener keeps a single
        // listener, so the new one replaces the old.
        v.findViewById(R.id.VD_ReqGrant_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                DoReqGrant();

            }
        });



    }





    /**
     * Both grant entry points in this cell, the locked data item button and the pay info strip,
     * start the same system grant request function here.
     */
    void DoReqGrant(){
        CSystemFunc.NewSystemFunc(CSystemFunc.ReqGrantFunc);
    }







    /**
     * Only direct children of RootView are hidden, not deeper views; each Disp_ handler then shows
     * the parts it needs.
     */
    void DisableDisp(){

        //Just disable all;

        for(int i=0;i<RootView.getChildCount();i++){

            View v= RootView.getChildAt(i);
            v.setVisibility(View.GONE);
        }
    }
    /**
     * Type is compared exactly and case-sensitively with contentEquals. The first match shows its
     * section, fills it and returns, so at most one section is visible. Each section is looked up
     * from v rather than from RootView.
     */
    @Override
    public void Disp(int position, JSONObject Data, View v) {

        DisableDisp();



        String TypeVal = Util.getString(Data,"Type");


        if(TypeVal.contentEquals("ResultSummery")){
            ViewGroup DispView = v.findViewById(R.id.VD_ResultSummery);
            DispView.setVisibility(View.VISIBLE);
            Disp_ResultSummery(Data,DispView);
            return;
        }

        if(TypeVal.contentEquals("ResultSummeryTitle")){
            ViewGroup DispView = v.findViewById(R.id.VD_ResultSummeryTitle);
            DispView.setVisibility(View.VISIBLE);
            Disp_ResultSummeryTilte(Data,DispView);
            return;
        }

        if(TypeVal.contentEquals("ResultAdvice")){
            ViewGroup DispView = v.findViewById(R.id.VD_ResultAdvice);
            DispView.setVisibility(View.VISIBLE);
            Disp_ResultAdvice(Data,DispView);
            return;
        }

        if(TypeVal.contentEquals("ReportAll2")){
            ViewGroup DispView = v.findViewById(R.id.VD_OrigAll);
            DispView.setVisibility(View.VISIBLE);
            Disp_AllData(Data,position,DispView);
            return;
        }

        if(TypeVal.contentEquals("RepairDetailSuggestion")){
            ViewGroup DispView = v.findViewById(R.id.VD_RepairDetailSuggestion);
            DispView.setVisibility(View.VISIBLE);
            Disp_RepairDetailSuggestion(Data,DispView);
            return;
        }

        // The spacer is looked up as a plain View because only its minimum height is set.
        if(TypeVal.contentEquals("GraySpace")){

            View DispView = v.findViewById(R.id.VD_GraySpace);
            DispView.setVisibility(View.VISIBLE);
            Disp_GraySpace(Data,DispView);
            return;
        }



    }
    /**
     * Holds the spacer's minimum height from the layout. The value -1 means it has not been read
     * yet, and it is read once, on first use, before any custom height is applied. Example: the
     * layout gives 20, a row with H=48 sets 48, and a later row on the same view with H=0 sets it
     * back to 20.
     */
    int GraySpaceMinHeight = -1;
    void Disp_GraySpace(JSONObject Data, View VD_GraySpace){

        // H goes straight to setMinimumHeight, which takes pixels; zero or a negative H restores
        // the cached layout height.
        int MinHeight = Util.getInt(Data,"H");
        if(GraySpaceMinHeight<0)
            GraySpaceMinHeight = VD_GraySpace.getMinimumHeight();
        if(MinHeight>0){
            VD_GraySpace.setMinimumHeight(MinHeight);
        }
        else {
            VD_GraySpace.setMinimumHeight(GraySpaceMinHeight);
        }
    }
    /**
     * RepairStarNumUsingStar selects the star drawables; otherwise the other drawable pair is
     * used. The drawables are set on every bind so a reused bar never keeps the previous row's
     * icons. A negative RepairStarNum is shown as 0, so -1 gives an empty bar, while 3.5 shows
     * 3.5. The bar is made visible in both cases.
     */
    void Disp_RepairStar(JSONObject Data, View Section){
        BaseRatingBar bar =Section.findViewById(R.id.RepairStarNum);

        //RepairStarNumUsingStar;
        if(Util.getBoolean(Data,"RepairStarNumUsingStar")){
            bar.setEmptyDrawableRes(R.drawable.stare);
            bar.setFilledDrawableRes(R.drawable.starh);
        }
        else{
            bar.setEmptyDrawableRes(R.drawable.banshou);
            bar.setFilledDrawableRes(R.drawable.banshouh);
        }

        float FloatVal = Util.getFloat(Data,"RepairStarNum");

        if(FloatVal<0){
            bar.setVisibility(View.VISIBLE);
            bar.setRating(0);
        }
        else{
            bar.setVisibility(View.VISIBLE);
            bar.setRating(FloatVal);
        }
    }
    /**
     * Advice text and the pay info strip are exclusive. A non-empty PayInfo hides Advice and shows
     * a clickable strip that requests a grant; an empty PayInfo shows Advice and hides the strip.
     * The star bar and image come from the same section.
     */
    void Disp_RepairDetailSuggestion(JSONObject Data, View Section)
    {
        TextView txt = (TextView)Section.findViewById(R.id.RepairName);
        txt.setText(Util.getString(Data,"RepairName"));

        Disp_RepairStar(Data,Section);

        CFuncCommon.DispURLImg((ImageView)Section.findViewById(R.id.Img),Util.getString(Data,"Img"));

        TextView Advice =Section.findViewById(R.id.Advice);
        String PayInfo = Util.getString(Data,"PayInfo");
        if(PayInfo.isEmpty()){
            Advice.setVisibility(View.VISIBLE);
            Advice.setText(Util.getString(Data,"Advice"));
            Section.findViewById(R.id.VD_PayInfo).setVisibility(View.GONE);
        }
        else{
            Advice.setVisibility(View.GONE);
            Section.findViewById(R.id.VD_PayInfo).setVisibility(View.VISIBLE);
            ((TextView)Section.findViewById(R.id.PayInfo)).setText(PayInfo);
            Section.findViewById(R.id.VD_PayInfo).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    DoReqGrant();

                }
            });
        }





    }
    /**
     * Fills the shared summary views first through Disp_ResultSummery, then the views found only
     * in the titled layout.
     */
    void Disp_ResultSummeryTilte(JSONObject Data, View Section){
        Disp_ResultSummery(Data,Section);

        TextView ReportName = Section.findViewById(R.id.ReportName);
        String NewTitle = Util.getString(Data,"ReportName");
        // An empty ReportName shows none, as the layout has none, rather than the previous row's.
        if(!NewTitle.isEmpty()){
            ReportName.setText(NewTitle);
        }
        else {
            ReportName.setText("");
        }

        String SubTitle = Util.getString(Data,"SubTitle");
        String SubTitle2 = Util.getString(Data,"SubTitle2");
        // The subtitle block is hidden only when both subtitles are empty. If either is set, both
        // texts are written, so an empty one clears any text left from an earlier row.
        if(SubTitle.isEmpty() && SubTitle2.isEmpty()){
            Section.findViewById(R.id.VD_SubTitle).setVisibility(View.GONE);
        }
        else {
            Section.findViewById(R.id.VD_SubTitle).setVisibility(View.VISIBLE);
            TextView Su1 = Section.findViewById(R.id.SubTitle);
            Su1.setText(SubTitle);
            TextView Su2 = Section.findViewById(R.id.SubTitle2);
            Su2.setText(SubTitle2);
        }



        Section.findViewById(R.id.VD_Share_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });



    }
    /**
     * The Title width is set to WRAP_CONTENT on every bind, whatever width the layout or an
     * earlier bind gave it.
     */
    void Disp_ResultSummery(JSONObject Data, View Section){
        TextView Title = Section.findViewById(R.id.Title);
        ViewGroup.LayoutParams params = Title.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        Title.setLayoutParams(params);
        Title.setText(Util.getString(Data,"Title"));


        TextView CarType = Section.findViewById(R.id.CarType);
        // CarType and CarModel are joined with no separator, so "SUV" and "X5" show as "SUVX5".
        String ShowCarType = Util.getString(Data,"CarType")+Util.getString(Data,"CarModel");

        CarType.setText(ShowCarType);

        String Advice = Util.getString(Data,"Advice");
        if(Advice.isEmpty()){
            Section.findViewById(R.id.VD_Advice).setVisibility(View.GONE);
        }
        else {
            Section.findViewById(R.id.VD_Advice).setVisibility(View.VISIBLE);
            ((TextView) Section.findViewById(R.id.Advice)).setText(Util.getString(Data,"Advice"));
        }



        CFuncCommon.DispURLImg((ImageView)Section.findViewById(R.id.imgtips),Util.getString(Data,"ImgTips"));


        // There are up to three score blocks, and each one is hidden on its own when its
        // ScoreTitleN is empty.
        DispScore(Section,Data,1,R.id.VD_Score_1);
        DispScore(Section,Data,2,R.id.VD_Score_2);
        DispScore(Section,Data,3,R.id.VD_Score_3);

        Section.findViewById(R.id.VD_Share_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Keys take Index as a suffix, so Index 2 reads ScoreTitle2, Score2 and ScoreTips2. Child
     * views are looked up inside the block ViewID, which lets the three blocks share the same
     * child ids.
     */
    void DispScore(View Section, JSONObject Data, int Index, int ViewID){
        View ViewScore = Section.findViewById(ViewID);

        String ScoreName = Util.getString(Data,"ScoreTitle"+Index);
        if(ScoreName.isEmpty()){
            ViewScore.setVisibility(View.GONE);
            return;
        }
        ViewScore.setVisibility(View.VISIBLE);

        ((TextView)ViewScore.findViewById(R.id.VD_ScoreTitle)).setText(Util.getString(Data,"ScoreTitle"+Index));
        ((TextView)ViewScore.findViewById(R.id.VD_Score)).setText(Util.getString(Data,"Score"+Index));
        ((TextView)ViewScore.findViewById(R.id.VD_ScoreTips)).setText(Util.getString(Data,"ScoreTips"+Index));


    }
    /**
     * When Advice is empty the whole section is hidden, but the title part below is still
     * processed. The null check on AdviceTitle lets this method serve layouts that have no title
     * view.
     */
    void Disp_ResultAdvice(JSONObject Data, View Section){
        String Advice = Util.getString(Data,"Advice");
        if(Advice.isEmpty()){
            Section.setVisibility(View.GONE);
        }
        else {
            Section.setVisibility(View.VISIBLE);

            TextView AdviceObj = Section.findViewById(R.id.Advice);
            AdviceObj.setText(Advice);
        }

        TextView AdviceTitle = Section.findViewById(R.id.AdviceTitle);
        if(AdviceTitle!=null){
            String Title = Util.getString(Data,"AdviceTitle");
            if(Title.isEmpty()){
                Section.findViewById(R.id.VD_Advice_Title).setVisibility(View.GONE);
            }
            else{
                Section.findViewById(R.id.VD_Advice_Title).setVisibility(View.VISIBLE);
                AdviceTitle.setText(Title);
            }
        }




    }
    /**
     * Hides each direct child of the section so only parts that have data come back, then binds
     * the field views again. The grant check runs before any field is filled; when it returns
     * true, only the views DispReqGrant shows are set and nothing else in the row is filled.
     */
    void Disp_AllData(JSONObject Data, int Pos,ViewGroup Section){

        //Disable all first;
        for(int i=0;i<Section.getChildCount();i++){
            View v= Section.getChildAt(i);
            v.setVisibility(View.GONE);
        }
        InitIdOrigAll(Section);

        if(DispReqGrant(Data)){
            return;
        }

        // A subtitle image is loaded only when its subtitle text is non-empty.
        String SubTitle = Util.getString(Data,"SubTitle");
        if(!SubTitle.isEmpty()){
            VD_SubTitle.setVisibility(View.VISIBLE);
            VD_SubTitleTxt.setText(SubTitle);
            CFuncCommon.DispURLImg(VD_SubTitleImg,Util.getString(Data,"SubTitleImg"));
        }


        String SubTitle2 = Util.getString(Data,"SubTitle2");
        if(!SubTitle2.isEmpty()){
            VD_SubTitle2.setVisibility(View.VISIBLE);
            VD_SubTitleTxt2.setText(SubTitle2);
            CFuncCommon.DispURLImg(VD_SubTitleImg2,Util.getString(Data,"SubTitleImg2"));
        }

        // These four texts are only filled when CarType is non-empty; otherwise they are cleared,
        // so a reused row does not show an earlier row's car and phone.
        String CarTypeVal = Util.getString(Data,"CarType");
        if(!CarTypeVal.isEmpty()){
            CarType.setText(CarTypeVal);
            CarAge.setText(Util.getString(Data,"CarAge"));
            carModel.setText(Util.getString(Data,"carModel"));
            phone.setText(Util.getString(Data,"phone"));
        }
        else {
            CarType.setText("");
            CarAge.setText("");
            carModel.setText("");
            phone.setText("");
        }


        // A non-empty DataName shows the data row and the extra-info row. DispExtDataInfo then
        // decides the extra-info visibility again from its own flag.
        String DataNameVal = Util.getString(Data,"DataName");
        if(!DataNameVal.isEmpty()){
            VD_DataItem.setVisibility(View.VISIBLE);
            VD_DataItemExtInfo.setVisibility(View.VISIBLE);
            VD_DataName.setText(DataNameVal);
            VD_DataResult.setText(Util.getString(Data,"DataResult"));
            DispExtDataInfo(Data);
        }


        DispRepair(Data,Section);


    }
    /**
     * The extra-info text is always set, even when it stays hidden. The row is shown only when
     * DispExtDataInfo is true and the text is non-empty.
     */
    void DispExtDataInfo(JSONObject Data)
    {
        String ExtDataInfo = Util.getString(Data,"ExtDataInfo");
        VD_ExtDataInfo.setText(ExtDataInfo);

        if(Util.getBoolean(Data,"DispExtDataInfo") && !ExtDataInfo.isEmpty()){
            VD_DataItemExtInfo.setVisibility(View.VISIBLE);
        }
        else {
            VD_DataItemExtInfo.setVisibility(View.GONE);
        }
    }
    /**
     * With an empty RepairName the repair block is hidden and the method returns before the star
     * bar is touched. RepairTips is hidden first and shown only when non-empty, so a reused row
     * never keeps old tips. The star bar is looked up in Section.
     */
    void DispRepair(JSONObject Data, View Section){

        String RepairNameVal = Util.getString(Data,"RepairName");
        if(RepairNameVal.isEmpty()){
            VD_Repair.setVisibility(View.GONE);
            return;
        }
        VD_Repair.setVisibility(View.VISIBLE);
        VD_RepairName.setText(RepairNameVal);

        Disp_RepairStar(Data,Section);
        String RepairTipsVal = Util.getString(Data,"RepairTips");


        VD_RepairTips.setVisibility(View.GONE);
        if(!RepairTipsVal.isEmpty()){
            VD_RepairTips.setVisibility(View.VISIBLE);
            VD_RepairTips.setText(RepairTipsVal);
        }


    }
    /**
     * Returns true only when IsReqGrant is set and a name exists, with DataName taking precedence
     * over RepairName. Example: DataName "" and RepairName "Brake" shows "Brake" locked. When
     * IsReqGrant is set but both names are empty, it returns false and the normal display goes
     * ahead.
     */
    boolean DispReqGrant(JSONObject Data){
        //IsReqGrant
        if(!Util.getBoolean(Data,"IsReqGrant")){
            return false;
        }

        String DataVal = Util.getString(Data,"DataName");
        if(DataVal.isEmpty()){
            DataVal = Util.getString(Data,"RepairName");
        }

        if(DataVal.isEmpty()){
            return false;
        }

        VD_Repair_Locked.setVisibility(View.VISIBLE);
        VD_DataName_Grant.setVisibility(View.VISIBLE);
        VD_DataName_Grant.setText(DataVal);

        return true;

    }
    /**
     * Every position uses the same layout; Disp picks the section at bind time.
     */
    @Override
    public int GetLayoutId(int Pos) {
        return R.layout.cell_vd2_all;
    }
}

/*
 * Maps a row type string to the cell class that renders it, checking the string against a fixed
 * list of names in order. Several names share one class; for example, six of them map to
 * CellVD2All. Any name not listed falls back to CellCommonSmallSingleTips. Matching is exact and
 * case-sensitive, and a null Type throws a NullPointerException at the first check.
 */
package com.IxneRel.CommonList;

import com.IxneRel.VDCell.CellVD2All;
import com.IxneRel.VDCell.CellVDScore;
import com.IxneRel.VDCell.CellVehicleDynameSummeryUnderpan;

public class CommonGetCellClsType {
    public static Class<?> GetCellClsType(String Type) {
        // "SummeryTips" and "SystemTips" both give CellCommonSystemTips.
        if (Type.contentEquals("SummeryTips"))
            return CellCommonSystemTips.class;
        if (Type.contentEquals("SystemTips"))
            return CellCommonSystemTips.class;

        if (Type.contentEquals("SingleTips"))
            return CellCommonSmallSingleTips.class;
        if (Type.contentEquals("SingleTipsBW"))
            return CellCommonSmallSingleTipsBW.class;

        if (Type.contentEquals("SingleTipsBY"))
            return CellCommonSmallSingleTipsBY.class;

        if (Type.contentEquals("TitleTips"))
            return CellCommonTitleSingleTips.class;

        if (Type.contentEquals("TitleTipsBY"))
            return CellCommonTitleSingleTipsBY.class;
        if (Type.contentEquals("TitleTipsBW"))
            return CellCommonTitleSingleTipsBW.class;

        if (Type.contentEquals("Space"))
            return CellCommonSpace.class;
        // "NewCarTask" and "NewCarDataDesc" share CellNewCarDataInfo.
        if (Type.contentEquals("NewCarTask"))
            return CellNewCarDataInfo.class;
        if (Type.contentEquals("NewCarDataDesc"))
            return CellNewCarDataInfo.class;

        if (Type.contentEquals("NewCarUsage"))
            return CellNewCarUseage.class;
        //DetailReport
        if (Type.contentEquals("DetailReport"))
            return CellDetailReport.class;

        // All the result and report names here, including "ResultSummery" and
        // "ResultSummeryTitle", go to CellVD2All rather than to CellResultSummery or
        // CellResultSummeryTitle.
        if (Type.contentEquals("ResultSummery"))
            return CellVD2All.class;

        if (Type.contentEquals("ResultSummeryTitle"))
            return CellVD2All.class;
        if (Type.contentEquals("ResultAdvice"))
            return CellVD2All.class;

        if (Type.contentEquals("ReportAll2"))
            return CellVD2All.class;
        if (Type.contentEquals("RepairDetailSuggestion"))
            return CellVD2All.class;

        if (Type.contentEquals("GraySpace"))
            return CellVD2All.class;
        // "Underpan" and the two score types below resolve to classes from the VDCell package.
        if (Type.contentEquals("Underpan"))
            return CellVehicleDynameSummeryUnderpan.class;
        if (Type.contentEquals("Remark"))
            return CellRemark.class;

        if (Type.contentEquals("RadarChart"))
            return CellRadarChart.class;//蛛网图
        if (Type.contentEquals("ImageTips"))
            return CellCommonImageTips.class;

        if (Type.contentEquals("VDScore"))
            return CellVDScore.class;

        if (Type.contentEquals("VDScoreTitle"))
            return CellVDScoreTitle.class;

        // Unknown names, including an empty string, get the small single-tips cell.
        return CellCommonSmallSingleTips.class;
    }
}

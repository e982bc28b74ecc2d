package com.IxneRel.VDCell;

import com.IxneRel.CommonList.CellResultSummery;

//底盘检测的汇总行：汇总单元格的内容及布局
public class CellVehicleDynameSummeryUnderpan extends CellResultSummery {
}

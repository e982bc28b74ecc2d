/*
 * Title and text tip row, dark grey on white, no image.
 */
package com.IxneRel.CommonList;

//新车数据：标题加说明
public class CellNewCarDataInfo extends CellCommonTips {
    public CellNewCarDataInfo() {
        super(true, false, "#333333", "#ffffff");
    }
}

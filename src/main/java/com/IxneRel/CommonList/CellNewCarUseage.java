/*
 * Titled tip row without image, dark grey text on a white background.
 */
package com.IxneRel.CommonList;

//新车使用情况：标题加说明
public class CellNewCarUseage extends CellCommonTips {
    public CellNewCarUseage() {
        super(true, false, "#333333", "#ffffff");
    }
}

/*
 * Tip row with a title, no image, dark grey on light grey.
 */
package com.IxneRel.CommonList;

//标题加提示：深灰字浅灰底
public class CellCommonTitleSingleTips extends CellCommonTips {
    public CellCommonTitleSingleTips() {
        super(true, false, "#333333", "#f5f5f5");
    }
}

/*
 * Single-line tip without title or image, grey on light grey.
 */
package com.IxneRel.CommonList;

//单行小提示：灰字浅灰底
public class CellCommonSmallSingleTips extends CellCommonTips {
    public CellCommonSmallSingleTips() {
        super(false, false, "#666666", "#f5f5f5");
    }
}

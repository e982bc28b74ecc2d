/*
 * Single-line tip without title or image, black text on white.
 */
package com.IxneRel.CommonList;

//单行小提示：黑字白底
public class CellCommonSmallSingleTipsBW extends CellCommonTips {
    public CellCommonSmallSingleTipsBW() {
        super(false, false, "#000000", "#ffffff");
    }
}

/*
 * Single-line tip without title or image, black on a yellow background.
 */
package com.IxneRel.CommonList;

//单行小提示：黑字黄底
public class CellCommonSmallSingleTipsBY extends CellCommonTips {
    public CellCommonSmallSingleTipsBY() {
        super(false, false, "#000000", "#ffe066");
    }
}

/*
 * Tip row with a title, no image, black text on white.
 */
package com.IxneRel.CommonList;

//标题加提示：黑字白底
public class CellCommonTitleSingleTipsBW extends CellCommonTips {
    public CellCommonTitleSingleTipsBW() {
        super(true, false, "#000000", "#ffffff");
    }
}

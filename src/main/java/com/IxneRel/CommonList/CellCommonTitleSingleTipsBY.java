/*
 * Tip row with a title, no image, black on a yellow background.
 */
package com.IxneRel.CommonList;

//标题加提示：黑字黄底
public class CellCommonTitleSingleTipsBY extends CellCommonTips {
    public CellCommonTitleSingleTipsBY() {
        super(true, false, "#000000", "#ffe066");
    }
}

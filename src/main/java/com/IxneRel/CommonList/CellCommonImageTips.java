/*
 * Tip row with a title and a URL image, dark grey on white.
 */
package com.IxneRel.CommonList;

//图片加标题及提示
public class CellCommonImageTips extends CellCommonTips {
    public CellCommonImageTips() {
        super(true, true, "#333333", "#ffffff");
    }
}

/*
 * Tip row with title and text, dark grey on a white background.
 */
package com.IxneRel.CommonList;

//详细报告：标题加内容
public class CellDetailReport extends CellCommonTips {
    public CellDetailReport() {
        super(true, false, "#333333", "#ffffff");
    }
}

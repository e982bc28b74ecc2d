/*
 * Single-line tip without title or image, orange text on white.
 */
package com.IxneRel.CommonList;

//系统提示：橙字白底
public class CellCommonSystemTips extends CellCommonTips {
    public CellCommonSystemTips() {
        super(false, false, "#fe6a20", "#ffffff");
    }
}

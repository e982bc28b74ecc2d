/*
 * Text-only tip row without title, mid-grey text on a white background.
 */
package com.IxneRel.CommonList;

//备注
public class CellRemark extends CellCommonTips {
    public CellRemark() {
        super(false, false, "#818080", "#ffffff");
    }
}

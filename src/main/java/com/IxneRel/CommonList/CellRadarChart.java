/*
 * Title and text row, no image, dark grey on a white background.
 */
package com.IxneRel.CommonList;

//蛛网图一行：标题加各项说明
public class CellRadarChart extends CellCommonTips {
    public CellRadarChart() {
        super(true, false, "#333333", "#ffffff");
    }
}

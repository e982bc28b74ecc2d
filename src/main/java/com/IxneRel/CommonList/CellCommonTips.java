/*
 * Renders a tip row whose look each subclass fixes through the constructor arguments. The
 * constructor parses the colours once, and InitId applies visibility and colours when the row view
 * is inflated. Disp then only fills the texts, and the image when shown, for each bound row.
 */
package com.IxneRel.CommonList;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

/**
 * The tip cells' common form, one layout: an image (Img, only when ShowImg), a title (Title, only
 * when ShowTitle) and the tip text (Tips), in the given text and background colours.
 */
public class CellCommonTips implements CCommonListBaseCell {
    final boolean ShowTitle, ShowImg;
    final int TextColor, BgColor;
    protected TextView Title, Tips;
    protected ImageView Img;

    public CellCommonTips(boolean ShowTitle, boolean ShowImg, String TextColor, String BgColor) {
        this.ShowTitle = ShowTitle;
        this.ShowImg = ShowImg;
        // Color.parseColor throws IllegalArgumentException on an unknown colour string, so a bad
        // subclass argument fails at construction.
        this.TextColor = Color.parseColor(TextColor);
        this.BgColor = Color.parseColor(BgColor);
    }

    @Override
    public void InitId(View v) {
        Title = v.findViewById(R.id.Title);
        Tips = v.findViewById(R.id.Tips);
        Img = v.findViewById(R.id.Img);
        // Setting these once per inflated view holds for every later bind, because the adapter
        // reuses a view only for the same cell class, whose flags and colours are fixed.
        Title.setVisibility(ShowTitle ? View.VISIBLE : View.GONE);
        Img.setVisibility(ShowImg ? View.VISIBLE : View.GONE);
        Title.setTextColor(TextColor);
        Tips.setTextColor(TextColor);
        v.setBackgroundColor(BgColor);
    }

    @Override
    public void Disp(int position, JSONObject Data, View v) {
        // Title text is set even when the title view is hidden.
        Title.setText(Util.getString(Data, "Title"));
        Tips.setText(Util.getString(Data, "Tips"));
        if (ShowImg)
            CFuncCommon.DispURLImg(Img, Util.getString(Data, "Img"));
    }

    @Override
    public int GetLayoutId(int position) {
        return R.layout.cell_common_tips;
    }
}

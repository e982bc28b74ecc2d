/*
 * Draws a 240-degree dial for a G value between -0.4 and 0.4: glow arc, eight coloured segments,
 * nine labelled ticks, needle, pivot and a readout with a smaller G suffix. setG only stores the
 * value and invalidates, so drawing happens in the next onDraw. All sizes are recomputed from the
 * view size each draw, overwriting those set in init.
 */
package com.IxneRel.ESound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.RaldaTo.Common.MathFunc;

public class GForceGaugeView extends View {

    private Paint paintArc, paintTick, paintPointer, paintText, paintGlow;

    /**
     * Kept unclamped: only the needle angle is limited to GMin..GMax, the readout shows the raw
     * value.
     */
    private float GCurr = 0;
    private float GMax = 0.4f;
    private float GMin = -0.4f;

    public GForceGaugeView(Context context) {
        super(context);
        init();
    }

    public GForceGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setStrokeWidth(18f);

        paintGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintGlow.setStyle(Paint.Style.STROKE);
        paintGlow.setStrokeWidth(40f);
        paintGlow.setColor(Color.argb(80, 255, 128, 0));

        paintTick = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTick.setColor(Color.DKGRAY);
        paintTick.setStrokeWidth(6f);

        paintPointer = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPointer.setColor(Color.BLUE);
        paintPointer.setStrokeWidth(16f);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(24f);
        paintText.setTextAlign(Paint.Align.CENTER);
    }

    public void setG(float G)
    {
        this.GCurr = G;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // 40 px margin around the dial. Example: a 400 by 300 view gives centre 200,150 and radius
        // 110.
        float radius = Math.min(cx, cy) - 40;

        // 等比例缩放
        float scale = radius;
        // With radius 110: tick stroke 4.4, pivot max(8, 6.6) = 8, tick text 17.6 and centre text
        // 26.4; the max floors keep small dials legible.
        float glowStroke          = scale * 0.015f;
        float tickStroke          = Math.max(1, scale * 0.04f);
        float pointerStroke       = Math.max(1, scale * 0.02f);
        float pivotR              = Math.max(8f, scale * 0.06f);
        float tickTextSize        = Math.max(12f, scale * 0.16f);
        float centerTextSize      = Math.max(18f, scale * 0.24f);

        // 设置圆弧粗细
        paintArc.setStrokeWidth(scale * 0.022f);
        paintGlow.setStrokeWidth(glowStroke);
        paintTick.setStrokeWidth(tickStroke);
        paintPointer.setStrokeWidth(pointerStroke);
        paintText.setTextSize(tickTextSize);

        float left = cx - radius;
        float right = cx + radius;
        float top = cy - radius;
        float bottom = cy + radius;

        // 外发光（半透明橙色）
        RectF glowRect = new RectF(left - glowStroke / 2f - 30, top - glowStroke / 2f - 30, right + glowStroke / 2f + 30, bottom + glowStroke / 2f + 30);
        // Canvas angles run clockwise from 3 o'clock, so 150 to 390 degrees leaves a 120-degree
        // gap at the bottom.
        canvas.drawArc(glowRect, 150, 240, false, paintGlow);

        // 色渐变圆弧
        // 将240度圆弧分成8段
        for (int i = 0; i < 8; i++) {
            // Segment i starts at 150 + 30i with hue 180 + 20i, from 180 at the left end to 320 on
            // the last segment.
            int startAngle = 150 + i * 30;
            float sweepAngle = 30;
            float hue = 180 + (i * 20); // 从180度（青色）到320度
            int colorInt = Color.HSVToColor(new float[]{hue, 1f, 1f});
            paintArc.setColor(colorInt);

            RectF arcRect = new RectF(left, top, right, bottom);
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, paintArc);
        }

        // 刻线&文字
        // 0.4- 0.3 0.2 0.1 0 0.1 0.2 0.3 0.4+
        String[] texts = new String[] {"0.4-", "0.3", "0.2", "0.1", "0", "0.1", "0.2", "0.3", "0.4+"};

        // Nine ticks at 30-degree steps, one per 0.1 G; the end labels carry - and + to mark the
        // minimum and maximum.
        for (int i = 0; i <= 8; i++) {
            double angle = Math.toRadians(150 + i * 30);
            float x1 = cx + (float) Math.cos(angle) * (radius - 0.13f * scale); // 刻线起点
            float y1 = cy + (float) Math.sin(angle) * (radius - 0.13f * scale);
            float x2 = cx + (float) Math.cos(angle) * radius; // 刻线终点
            float y2 = cy + (float) Math.sin(angle) * radius;

            canvas.drawLine(x1, y1, x2, y2, paintTick);

            String text = texts[i];
            // 文字绘制位置
            float textX = cx + (float)Math.cos(angle) * (radius - 0.28f * scale);
            // Labels sit 0.28 of the radius inside the rim, moved down by half the text size.
            float textY = cy + (float)Math.sin(angle) * (radius - 0.28f * scale) + tickTextSize / 2;
            canvas.drawText(text, textX, textY, paintText);
        }

        // 指针
        float angleDeg = 150 + (MathFunc.clamp(GCurr, GMin, GMax).floatValue() - GMin) * 240 / (GMax - GMin);
        double angleRad = Math.toRadians(angleDeg);
        // 指针长度
        float pLen = radius - 0.26f * scale; // 指针长度
        float px = cx + pLen * (float) Math.cos(angleRad);
        float py = cy + pLen * (float) Math.sin(angleRad);

        paintPointer.setColor(Color.RED);
        canvas.drawLine(cx, cy, px, py, paintPointer);

        // 指针底座
        paintPointer.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, pivotR, paintPointer);

        // G值文本
        float sy = cy + radius / 2f;
        // Uses the default locale, so the decimal mark may be a comma.
        String gText = String.format("%.2f", GCurr);
        float valueWidth = 0;
        {
            // Value and the 0.6-size unit are measured first so the pair is centred as one; tx is
            // its left edge.
            paintText.setTextAlign(Paint.Align.LEFT);
            paintText.setTextSize(centerTextSize);
            valueWidth = paintText.measureText(gText);
            paintText.setTextSize(centerTextSize*0.6f);
            float unitWidth = paintText.measureText("G");
            float tx = cx - (valueWidth + unitWidth) / 2f;
            paintText.setTextSize(centerTextSize);
            canvas.drawText(gText, tx, sy, paintText);
            // Alignment stays LEFT for this block and is set back to CENTER afterwards so the next
            // draw's tick labels stay centred.
            paintText.setTextSize(centerTextSize*0.6f);
            canvas.drawText("G", tx + valueWidth, sy, paintText);
        }
        // 恢复默认居中
        paintText.setTextAlign(Paint.Align.CENTER);
    }

}

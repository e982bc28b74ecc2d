/*
 * Draws a speedometer on the same 240-degree dial layout as RPMGaugeView, centred in the view, in
 * blue tones, with labels 0 to 240 in steps of 30 and the reading plus a km/h unit below the
 * centre. setSpeed clamps and stores the value and requests a redraw; onDraw rescales all strokes
 * and text sizes from the radius on every frame. The centre readout temporarily switches paintText
 * to left alignment and restores centre alignment at the end so the next frame's tick labels stay
 * centred.
 */
package com.IxneRel.ESound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SpeedMeterView extends View {
    private Paint paintArc, paintTick, paintPointer, paintText, paintGlow;
    private int speed = 0;
    /**
     * Full-scale value; the labels stop at 8 x 30 = 240, so they match the pointer only while this
     * stays 240.
     */
    private int speedMax = 240;

    public SpeedMeterView(Context context) {
        super(context);
        init();
    }
    public SpeedMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setStrokeWidth(18);

        paintGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintGlow.setStyle(Paint.Style.STROKE);
        paintGlow.setStrokeWidth(40);
        paintGlow.setColor(0x500080FF); // 半透明蓝色光环

        paintTick = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTick.setColor(Color.DKGRAY);
        paintTick.setStrokeWidth(6);

        paintPointer = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPointer.setColor(Color.BLUE);
        paintPointer.setStrokeWidth(16);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(24);
        paintText.setTextAlign(Paint.Align.CENTER);
    }

    public void setSpeed(int speed) {
        // Clamps into 0..speedMax, e.g. 300 is stored as 240, so the pointer stays on the dial.
        this.speed = Math.max(0, Math.min(speed, speedMax));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float cx = width / 2f;
        // The dial is centred exactly; a 500x500 view gives cx = cy = 250 and radius 210.
        float cy = height / 2f;
        float radius = Math.min(cx, cy) - 40;

        // 自适应参数
        float glowWidth = radius * 0.015f;
        float tickWidth = Math.max(1, radius * 0.04f);

        float pointerWidth = Math.max(1, radius * 0.02f);
        float pointerCenterSize = Math.max(8, radius * 0.06f);
        float tickTextSize = Math.max(12, radius * 0.16f);
        float centerTextSize = Math.max(18, radius * 0.24f);

        paintArc.setStrokeWidth(radius * 0.022f);
        paintGlow.setStrokeWidth(glowWidth);
        paintTick.setStrokeWidth(tickWidth);
        paintPointer.setStrokeWidth(pointerWidth);
        paintText.setTextSize(tickTextSize);

        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        RectF ovalGlow = new RectF(cx - radius - glowWidth/2 - 30, cy - radius - glowWidth/2 - 30,
                cx + radius + glowWidth/2 + 30, cy + radius + glowWidth/2 + 30);

        // 绘制外部发光效果
        canvas.drawArc(ovalGlow, 150, 240, false, paintGlow);

        // 绘制渐变圆环
        for (int i = 0; i < 8; i++) {
            // Hue runs 180, 200, ... 320 across the eight segments, cyan through magenta, while
            // each segment still spans 30 degrees of the sweep.
            int color = Color.HSVToColor(new float[]{180 + i * 20, 1, 1});
            paintArc.setColor(color);
            canvas.drawArc(oval, 150 + i * 30, 30, false, paintArc);
        }

        // 绘制刻度和数字
        for (int i = 0; i <= 8; i++) {
            float angle = 150 + i * 30;
            double rad = Math.toRadians(angle);
            float tickInner = radius - 0.13f * radius ;
            float numR = radius - 0.28f * radius  ;
            float startX = cx + (float) Math.cos(rad) * tickInner;
            float startY = cy + (float) Math.sin(rad) * tickInner;
            float endX = cx + (float) Math.cos(rad) * radius;
            float endY = cy + (float) Math.sin(rad) * radius;
            canvas.drawLine(startX, startY, endX, endY, paintTick); // 加粗刻度线

            // 数字标注
            String label = (i*30) + "";
            // Labels are i*30, one per 30-degree tick, e.g. the tick at 270 degrees reads 120.
            float labelX = cx + (float) Math.cos(rad) * numR;
            float labelY = cy + (float) Math.sin(rad) * numR + tickTextSize / 2;
            canvas.drawText(label, labelX, labelY, paintText);
        }

        // 指针
        double pointerRad = Math.toRadians(150 + (240.0 * speed / speedMax));
        float pointerLen = radius - 0.26f * radius ;
        float px = cx + (float) Math.cos(pointerRad) * pointerLen;
        float py = cy + (float)  Math.sin(pointerRad) * pointerLen;
        // Set on every frame because the gray hub below leaves this paint gray; the blue from init
        // is replaced here.
        paintPointer.setColor(Color.argb(255, 0,204,255));
        canvas.drawLine(cx, cy, px, py, paintPointer);
        paintPointer.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, pointerCenterSize, paintPointer);

        // 中心数字
        float unitTextSize = centerTextSize * 0.6f;
        // Left alignment lets the number and unit be placed at computed x positions; centre
        // alignment is restored at the end for the tick labels.
        paintText.setTextAlign(Paint.Align.LEFT);
        String speedText = speed + "";
        String unitText = " km/h";
        float speedY = cy + radius / 2;
        // 先测量数字宽度
        paintText.setTextSize(centerTextSize);
        // Widths depend on text size, so each part is measured at its own size, e.g. number 60 px
        // and unit 50 px give total 110 and start cx - 55, with the unit at cx + 5.
        float speedWidth = paintText.measureText(speedText);
        // 再测量单位宽度
        paintText.setTextSize(unitTextSize);
        float unitWidth = paintText.measureText(unitText);
        // 计算整体起始x，让数字和单位整体居中
        float totalWidth = speedWidth + unitWidth;
        float startX = cx - totalWidth / 2;

        // 画数字
        paintText.setTextSize(centerTextSize);
        canvas.drawText(speedText, startX, speedY, paintText);

        // 画单位
        paintText.setTextSize(unitTextSize);
        // Both parts share the baseline speedY, so the smaller unit sits on the number's baseline.
        canvas.drawText(unitText, startX + speedWidth, speedY, paintText);

        paintText.setTextAlign(Paint.Align.CENTER); // 恢复
    }
}

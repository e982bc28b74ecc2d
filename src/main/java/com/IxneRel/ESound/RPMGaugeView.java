/*
 * Draws a tachometer dial whose ring, ticks and pointer sweep 240 degrees clockwise from 150
 * degrees, with the current reading printed below the centre. setRpm clamps and stores the reading
 * and requests a redraw, and onDraw reads that stored value. The paints are built once in init,
 * but onDraw recomputes every stroke width and the tick text size from the radius on each frame,
 * so the sizes set in init are always overwritten before anything is drawn. The tick labels are
 * fixed at 0k to 8k, so they line up with the pointer only while rpmMax stays 8000.
 */
package com.IxneRel.ESound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RPMGaugeView extends View {
    private Paint paintArc, paintTick, paintPointer, paintText, paintGlow;
    private int rpm = 0;
    /**
     * Full-scale reading used to turn rpm into a pointer angle; setRpm also clamps to it.
     */
    private int rpmMax = 8000;

    public RPMGaugeView(Context context) {
        super(context);
        init();
    }
    public RPMGaugeView(Context context, AttributeSet attrs) {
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
        paintGlow.setColor(0x50FF0000); // 半透明红色光环

        paintTick = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTick.setColor(Color.DKGRAY);
        paintTick.setStrokeWidth(6);

        paintPointer = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPointer.setColor(Color.RED);
        paintPointer.setStrokeWidth(16);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(24);
        paintText.setTextAlign(Paint.Align.CENTER);
    }

    public void setRpm(int rpm) {
        // Clamps into 0..rpmMax, e.g. 9500 is stored as 8000 and -20 as 0, so the pointer never
        // leaves the 240-degree sweep.
        this.rpm = Math.max(0, Math.min(rpm, rpmMax));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float cx = width / 2f;
        // The centre sits 80 px below the middle and the radius keeps a 40 px margin, e.g. a
        // 600x400 view gives cx 300, cy 280 and radius 240.
        float cy = height / 2f + 80;
        float radius = Math.min(cx, cy) - 40;

        // 自适应参数
        float glowWidth = radius * 0.015f;
        // The floors keep strokes and text visible on small views; with radius 240 the tick stroke
        // is 9.6, tick text 38.4 and centre text 57.6.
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
        // The glow oval is larger than the ring by half the glow stroke plus 30 px, so the halo is
        // drawn outside the coloured ring rather than over it.
        RectF ovalGlow = new RectF(cx - radius - glowWidth/2 - 30, cy - radius - glowWidth/2 - 30,
                cx + radius + glowWidth/2 + 30, cy + radius + glowWidth/2 + 30);

        // 绘制外部发光效果
        canvas.drawArc(ovalGlow, 150, 240, false, paintGlow);

        // 绘制渐变圆环
        for (int i = 0; i < 8; i++) {
            // Eight 30-degree segments cover 150 to 390 degrees, the same 240-degree sweep as the
            // glow, with hue stepping 150, 180, ... 360 along it.
            int color = Color.HSVToColor(new float[]{150 + i * 30, 1, 1});
            paintArc.setColor(color);
            canvas.drawArc(oval, 150 + i * 30, 30, false, paintArc);
        }

        // 绘制刻度和数字
        for (int i = 0; i <= 8; i++) {
            // Nine ticks for 0..8 so the last one lands at 390 degrees, the end of the sweep;
            // angles grow clockwise because screen y increases downward.
            float angle = 150 + i * 30; // 8000/8 = 1000每格
            double rad = Math.toRadians(angle);
            // Each tick runs from 87% of the radius out to the ring, and its label sits further in
            // at 72%.
            float tickInner = radius - 0.13f * radius ;
            float numR = radius - 0.28f * radius ;
            float startX = cx + (float) Math.cos(rad) * tickInner;
            float startY = cy + (float) Math.sin(rad) * tickInner;
            float endX = cx + (float) Math.cos(rad) * radius;
            float endY = cy + (float) Math.sin(rad) * radius;
            canvas.drawLine(startX, startY, endX, endY, paintTick); // 加粗刻度线
            // 数字标注
            String label = i + "k";
            float labelX = cx + (float) Math.cos(rad) * numR;
            // drawText positions by baseline, so adding half the text size moves the label roughly
            // onto its point vertically.
            float labelY = cy + (float) Math.sin(rad) * numR + tickTextSize / 2;
            canvas.drawText(label, labelX, labelY, paintText);


        }

        // 指针
        paintPointer.setColor(Color.RED);
        // Linear mapping of the reading to the sweep, e.g. 4000 gives 150 + 120 = 270 degrees,
        // pointing straight up.
        double pointerAngle = 150 + (240.0 * rpm / rpmMax);
        double pointerRad = Math.toRadians(pointerAngle);
        float pointerLen = radius - 0.26f * radius;
        float px = cx + (float) Math.cos(pointerRad) * pointerLen;
        float py = cy + (float) Math.sin(pointerRad) * pointerLen;
        canvas.drawLine(cx, cy, px, py, paintPointer);
        // The same paint draws the gray hub, which is why the pointer colour is set back to red
        // before the pointer on every frame.
        paintPointer.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, pointerCenterSize, paintPointer);

        // 中心数字
        paintText.setTextSize(centerTextSize);
        String rpmText = rpm + "";
        canvas.drawText(rpmText, cx, cy + radius / 2, paintText);
        // The smaller size stays on paintText after this frame, which is harmless because onDraw
        // resets the tick text size before the next ticks.
        paintText.setTextSize(centerTextSize * 0.5f);
        String unitText = "转/分";

        // The unit line is placed half the centre text size plus 4 px below the reading's
        // baseline.
        canvas.drawText(unitText, cx , cy  + radius / 2  + centerTextSize/ 2 + 4, paintText);

    }
}

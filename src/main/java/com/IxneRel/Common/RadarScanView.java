/*
 * Draws a radar display of four concentric rings and a cross through the centre, plus a filled
 * disc painted with a sweep gradient that is rotated each frame so it looks like a scanning beam.
 * onSizeChanged records the view size and builds the gradient centred on the view, so the gradient
 * only exists once a size has been set. startScan runs a repeating 0 to 360 animation whose
 * updates store the angle in mRotate and request a redraw. stopScan cancels the animation, and
 * detaching the view from its window calls stopScan.
 */
package com.IxneRel.Common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RadarScanView extends View {
    /**
     * mPaintCircle strokes the rings and cross lines in 1 px white, while mPaintRadar fills the
     * beam disc and gets its shader in onSizeChanged.
     */
    private Paint mPaintCircle;        // 画笔1
    private Paint mPaintRadar;         //画笔2
    /**
     * Sizes in pixels, set only by onSizeChanged and zero until then.
     */
    private int mWidth, mHeight;      // View 宽度 高度
    private ValueAnimator mAnimator;   // 属性动画
    /**
     * Degrees applied as a canvas rotation about the centre in onDraw.
     */
    private float mRotate = 0;           // 扫描旋转的角度

    public RadarScanView(Context context) {
        this(context, null);
    }

    public RadarScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mPaintCircle = new Paint();
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setAntiAlias(true);            // 抗锯齿
        mPaintCircle.setColor(Color.WHITE);
        mPaintCircle.setStrokeWidth(1);
        mPaintRadar = new Paint();
        mPaintRadar.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintRadar.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        //设置雷达扫描时候的渐变色
        SweepGradient sweepGradient = new SweepGradient(mWidth / 2, mHeight / 2, new int[]{0, Color.parseColor("#33FFFFFF"), Color.parseColor("#AAFFFFFF")}, new float[]{0f, 0.6f, 1});
        mPaintRadar.setShader(sweepGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ext is a margin in pixels. A 400x300 view gives a radius of 300/2 - 20 = 130, and
        // integer division puts the rings at 32, 65, 97 and 130. The cross lines stop 20 px inside
        // each edge, so on a non-square view the horizontal line (x 20 to 380) runs past the outer
        // ring (x 70 to 330).
        int ext=20;
        //画圆
        int RadarRadius = Math.min(mWidth, mHeight) / 2 -ext;
        for (int i = 1; i <= 4; i++) {
            canvas.drawCircle(mWidth / 2, mHeight / 2, RadarRadius * i / 4, mPaintCircle);
        }
        //画直线 以圆心画出十字交叉
        canvas.drawLine(mWidth/ 2, ext , mWidth / 2, mHeight-ext, mPaintCircle);
        canvas.drawLine(ext, mHeight / 2, mWidth-ext, mHeight / 2, mPaintCircle);

        // 画雷达扫描
        canvas.save();
        canvas.rotate(mRotate, mWidth / 2, mHeight / 2);
        canvas.drawCircle(mWidth / 2, mHeight / 2, RadarRadius, mPaintRadar);
        canvas.restore();
    }

    //开启扫描
    public void startScan() {
        // A second call while the animator runs returns here instead of starting another animator.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        // One full turn every 2000 ms at constant speed, repeating until cancelled.
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                mRotate = (float) animation.getAnimatedValue();
                // postInvalidate schedules onDraw, which uses the new mRotate.
                postInvalidate();
            }
        });
        mAnimator.start();
    }


    //停止扫描
    public void stopScan() {
        // With no animator created yet, nothing happens.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    //解除绑定
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the infinite animator from going on invalidating a view that is no
        // longer attached.
        stopScan();
    }
}

package com.guo.duoduo.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the radar view library: draws rings and a sweep line that turns while the view is
 * shown.
 */
public class RadarScanView extends View {

    private static final long FRAME_MILLIS = 40;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mAngle;

    private final Runnable mSweep = new Runnable() {
        @Override
        public void run() {
            mAngle = (mAngle + 6) % 360;
            invalidate();
            if (isShown()) postDelayed(this, FRAME_MILLIS);
        }
    };

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2);
        mRingPaint.setColor(Color.parseColor("#90CAF9"));
        mSweepPaint.setStrokeWidth(4);
        mSweepPaint.setColor(Color.parseColor("#1565C0"));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        removeCallbacks(mSweep);
        if (isShown()) post(mSweep);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mSweep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) - 2;
        for (int ring = 1; ring <= 3; ring++) canvas.drawCircle(cx, cy, radius * ring / 3, mRingPaint);
        double radians = Math.toRadians(mAngle);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(radians)), cy + (float) (radius * Math.sin(radians)), mSweepPaint);
    }

}

/*
 * Custom view that draws a ring filling clockwise from the top as the step count approaches the
 * goal, with the step count and a calorie figure written in the centre. Each setter stores its
 * value and invalidates the view, so onDraw always paints the latest values.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.StringUtils;

/**
 * Ring showing today's steps against the daily goal, with the steps and the calories (大卡) in
 * the middle.
 */
public class ExerciseCircleProgressBar extends View {

    /**
     * Step count at which the ring is full; anything above it still draws a full ring.
     */
    private static final int STEP_GOAL = 10000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private int nowStep;
    private double daKa;

    public ExerciseCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring stroke is 8 dp with rounded ends.
        ringPaint.setStrokeWidth(BaseInfoUtil.dipToPx(context, 8));
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNowStep(int nowStep) {
        this.nowStep = nowStep;
        invalidate();
    }

    public void setDaKa(double daKa) {
        this.daKa = daKa;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side so it stays round in a non-square view.
        float size = Math.min(getWidth(), getHeight());
        float half = ringPaint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        // The rect is inset by half the stroke so the stroke isn't clipped; for example, a 300x200
        // view with a 24 px stroke gives a rect from (62,12) to (238,188).
        ringRect.set(left, top, left + size - 2 * half, top + size - 2 * half);

        ringPaint.setColor(Color.LTGRAY);
        // A full light grey circle is drawn first as the track, and the progress arc is painted
        // over it.
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        // The sweep starts at -90, the top; for example, 2500 steps sweeps 90 degrees, and 12000
        // is capped at 360.
        canvas.drawArc(ringRect, -90, 360f * Math.min(nowStep, STEP_GOAL) / STEP_GOAL, false, ringPaint);

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(size / 6);
        // The centre is the text baseline, so the step count sits just above the middle.
        canvas.drawText(String.valueOf(nowStep), centerX, centerY, textPaint);
        textPaint.setTextSize(size / 12);
        // The calorie line is a sixth of the size lower and half the text size of the step count.
        canvas.drawText(StringUtils.formatNumber(daKa) + "大卡", centerX, centerY + size / 6, textPaint);
    }
}

/*
 * Paints the rings and the first value straight from the latest values on each draw; unlike the
 * library, nothing animates from the old values to the new ones.
 */
package com.db.circularcounter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the CircularCounter library: a view that draws its three values as rings (out of the range,
 * 100 unless the layout sets it) and the first value as text in the middle.
 */
public class CircularCounter extends View {
    private final Paint firstPaint = ring();
    private final Paint secondPaint = ring();
    private final Paint thirdPaint = ring();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int range;
    private int firstValue, secondValue, thirdValue;

    public CircularCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularMeter);
        textPaint.setColor(a.getColor(R.styleable.CircularMeter_cic_textColor, Color.WHITE));
        textPaint.setTextSize(a.getDimension(R.styleable.CircularMeter_cic_textSize,
                getResources().getDimension(R.dimen.textSize)));
        textPaint.setTextAlign(Paint.Align.CENTER);
        range = a.getInt(R.styleable.CircularMeter_range, 100);
        a.recycle();
        float width = getResources().getDimension(R.dimen.width);
        setFirstWidth(width).setSecondWidth(width).setThirdWidth(width);
    }

    private static Paint ring() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    public CircularCounter setFirstWidth(float width) {
        firstPaint.setStrokeWidth(width);
        return this;
    }

    public CircularCounter setFirstColor(int color) {
        firstPaint.setColor(color);
        return this;
    }

    public CircularCounter setSecondWidth(float width) {
        secondPaint.setStrokeWidth(width);
        return this;
    }

    public CircularCounter setSecondColor(int color) {
        secondPaint.setColor(color);
        return this;
    }

    public CircularCounter setThirdWidth(float width) {
        thirdPaint.setStrokeWidth(width);
        return this;
    }

    public CircularCounter setThirdColor(int color) {
        thirdPaint.setColor(color);
        return this;
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setValues(int first, int second, int third) {
        firstValue = first;
        secondValue = second;
        thirdValue = third;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, size / 2f, backgroundPaint);
        drawRing(canvas, cx, cy, size / 2f - firstPaint.getStrokeWidth(), firstValue, firstPaint);
        drawRing(canvas, cx, cy, size / 2f - 3 * secondPaint.getStrokeWidth(), secondValue, secondPaint);
        drawRing(canvas, cx, cy, size / 2f - 5 * thirdPaint.getStrokeWidth(), thirdValue, thirdPaint);
        canvas.drawText(Integer.toString(firstValue), cx, cy + textPaint.getTextSize() / 3f, textPaint);
    }

    private void drawRing(Canvas canvas, float cx, float cy, float radius, int value, Paint paint) {
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(bounds, -90, 360f * Math.min(value, range) / range, false, paint);
    }
}

/*
 * Draws a faint full ring and, while spinning, a white quarter arc whose onDraw advances it and
 * schedules the next frame, so the animation needs no timer.
 */
package com.taltezo.antivirus.free.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A spinning arc that shows work in progress: it turns between spin() and stopSpinning(). */
public class ProgressWheel extends View {
	private static final int STEP_DEGREES = 10;
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning = false;
	private int angle = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(12);
		rimPaint.setColor(Color.parseColor("#33FFFFFF"));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(12);
		barPaint.setColor(Color.WHITE);
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		angle = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = rimPaint.getStrokeWidth();
		// Insetting by the stroke width keeps the 12-pixel stroke, which is centred on the oval's
		// edge, inside the view.
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
			// Each frame moves the arc 10 degrees and asks for the next one about 16 ms later, so
			// a full turn takes 36 frames; after stopSpinning the next onDraw skips this branch
			// and the chain ends.
			angle = (angle + STEP_DEGREES) % 360;
			postInvalidateDelayed(16);
		}
	}
}

package com.cyroza.engine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar that writes its percentage at the end of the reached part.
 */
public class NumberProgressBar extends View {

	int progress;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sized at 12 scaled pixels, so the number follows the user's font size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		float y = getHeight() / 2f;
		// The text width is reserved so the number still fits at 100%. Example: width 200, text 30
		// and progress 50 put reached at 85.
		float reached = (getWidth() - textWidth) * progress / 100f;
		// Reached part and number in orange, the rest in light grey.
		paint.setColor(0xffff8a00);
		canvas.drawRect(0, y - 2, reached, y + 2, paint);
		// Shifting the baseline by half of ascent plus descent centres the digits vertically on y.
		canvas.drawText(text, reached, y - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(0xffcccccc);
		// The unreached line starts after the text and is thinner, 2 px against 4.
		canvas.drawRect(reached + textWidth, y - 1, getWidth(), y + 1, paint);
	}
}

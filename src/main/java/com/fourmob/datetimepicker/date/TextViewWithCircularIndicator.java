/*
 * A label that can draw a filled circle behind its text. drawIndicator sets the flag, swaps the
 * text color and requests a redraw. onDraw paints the circle before super.onDraw, so the text
 * lands on top of it.
 */
package com.fourmob.datetimepicker.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fourmob.datetimepicker.R;

/**
 * A label that, when selected, draws a filled circle behind its text and shows the text in white.
 */
public class TextViewWithCircularIndicator extends TextView {

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The text color is captured at construction so that turning the indicator off restores the
	 * original color.
	 */
	private final int mTextColor;
	private boolean mDrawCircle;

	public TextViewWithCircularIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextColor = getCurrentTextColor();
		mCirclePaint.setColor(context.getResources().getColor(R.color.app_orange));
		mCirclePaint.setStyle(Paint.Style.FILL);
	}

	public void drawIndicator(boolean drawIndicator) {
		mDrawCircle = drawIndicator;
		setTextColor(drawIndicator ? getResources().getColor(R.color.white) : mTextColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawCircle) {
			// Half the shorter side keeps the circle inside the view: an 80 by 60 view gets radius
			// 30, centred at (40, 30).
			float radius = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mCirclePaint);
		}
		super.onDraw(canvas);
	}
}

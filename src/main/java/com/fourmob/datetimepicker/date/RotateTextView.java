package com.fourmob.datetimepicker.date;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView that will rotate (clockwise) the text drawn in the canvas to
 * either 90 or -90 degrees. It will not reposition the TextView, so if
 * placed in a LinearLayout make sure to also use the
 * android:layout_gravity="center_vertical" attribute to center the TextView.
 *
 */
@SuppressWarnings({"UnusedDeclaration", "UnusedAssignment"})
public class RotateTextView extends TextView {
	/**
	 * True indicates to rotate 90 degrees, false indicates to rotate -90
	 * degrees
	 */
	private final boolean mTopDown;

	public RotateTextView(Context context) {
		this(context, null);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);


		// A bottom vertical gravity flips the rotation to -90 and is replaced by top, keeping the
		// horizontal part, so the rotated text lands at the intended edge.
		boolean topDown = true;
		int gravity = getGravity();
		if (Gravity.isVertical(gravity)
				&& (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
			topDown = false;
		}
		mTopDown = topDown;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height specs are swapped so the text is measured as if laid out horizontally,
		// then the result is swapped back to fit the rotated view. For example, a 200 by 40
		// measurement becomes a 40 by 200 view.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint textPaint = getPaint();

		final int saveCount = canvas.save();
		if (mTopDown) {
			// Shifts the origin to the right edge before rotating 90 so the rotated text stays
			// inside the bounds; the -90 branch shifts to the bottom edge instead.
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}
		// Applies padding after rotation so it is measured along the text's own axes.
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		textPaint.setColor(getCurrentTextColor());
		Layout layout = getLayout();
		if (layout != null){
			layout.draw(canvas);
		}
		canvas.restoreToCount(saveCount);
	}
}

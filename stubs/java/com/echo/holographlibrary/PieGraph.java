// Replacement for the HoloGraphLibrary pie graph (not served here): draws each slice as a ring
// segment, clockwise from the top, in proportion to its value; a touch on a slice reports its index.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieGraph extends View {

    public interface OnSliceClickedListener {
        void onClick(int index);
    }

    private final List<PieSlice> slices = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int thickness = 50;
    private OnSliceClickedListener listener;

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void removeSlices() {
        slices.clear();
        invalidate();
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        invalidate();
    }

    public void setOnSliceClickedListener(OnSliceClickedListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float total() {
        float total = 0;
        for (PieSlice slice : slices) {
            total += slice.value;
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = total();
        if (total <= 0) {
            return;
        }
        float inset = radius() - Math.min(thickness, radius()) / 2f;
        oval.set(getWidth() / 2f - inset, getHeight() / 2f - inset,
                getWidth() / 2f + inset, getHeight() / 2f + inset);
        paint.setStrokeWidth(Math.min(thickness, radius()));
        float start = -90;
        for (PieSlice slice : slices) {
            float sweep = slice.value / total * 360f;
            paint.setColor(slice.color);
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        float total = total();
        if (total <= 0 || distance > radius() || distance < radius() - thickness) {
            return true;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float end = 0;
        for (int i = 0; i < slices.size(); i++) {
            end += slices.get(i).value / total * 360f;
            if (angle <= end) {
                listener.onClick(i);
                break;
            }
        }
        return true;
    }
}

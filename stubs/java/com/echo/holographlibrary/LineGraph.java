// Replacement for the HoloGraphLibrary line graph (not served here): draws each line through its
// points, scaled to the X extent of all points and to the Y range set, with a mark in the line's
// shape at each point; a touch near a point reports its line and point indexes.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineGraph extends View {

    public interface OnPointClickedListener {
        void onClick(int lineIndex, int pointIndex);
    }

    private final List<Line> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pad;
    private float minY;
    private float maxY;
    private OnPointClickedListener listener;

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        pad = 12 * getResources().getDisplayMetrics().density;
    }

    public void removeAllLines() {
        lines.clear();
        invalidate();
    }

    public void addLine(Line line) {
        lines.add(line);
        invalidate();
    }

    public void setRangeY(float min, float max) {
        minY = min;
        maxY = max;
        invalidate();
    }

    public void setOnPointClickedListener(OnPointClickedListener listener) {
        this.listener = listener;
    }

    private float[] rangeX() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (Line line : lines) {
            for (LinePoint p : line.points) {
                min = Math.min(min, p.x);
                max = Math.max(max, p.x);
            }
        }
        return new float[]{min, max};
    }

    private float screenX(float x, float[] range) {
        float width = getWidth() - 2 * pad;
        if (range[1] <= range[0]) {
            return pad + width / 2;
        }
        return pad + (x - range[0]) / (range[1] - range[0]) * width;
    }

    private float screenY(float y) {
        float height = getHeight() - 2 * pad;
        if (maxY <= minY) {
            return pad + height / 2;
        }
        return getHeight() - pad - (y - minY) / (maxY - minY) * height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < 4; i++) {
            float y = pad + i * (getHeight() - 2 * pad) / 4;
            canvas.drawLine(pad, y, getWidth() - pad, y, paint);
        }
        canvas.drawLine(pad, getHeight() - pad, getWidth() - pad, getHeight() - pad, paint);

        float[] range = rangeX();
        for (Line line : lines) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.thickness);
            paint.setColor(line.color);
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                LinePoint p = line.points.get(i);
                if (i == 0) {
                    path.moveTo(screenX(p.x, range), screenY(p.y));
                } else {
                    path.lineTo(screenX(p.x, range), screenY(p.y));
                }
            }
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            float size = line.thickness * 2 + 4;
            for (LinePoint p : line.points) {
                paint.setColor(p.color);
                drawMark(canvas, line.shape, screenX(p.x, range), screenY(p.y), size);
            }
        }
    }

    private void drawMark(Canvas canvas, String shape, float x, float y, float size) {
        if ("Rect".equals(shape)) {
            canvas.drawRect(x - size, y - size, x + size, y + size, paint);
        } else if ("Triangle".equals(shape)) {
            Path triangle = new Path();
            triangle.moveTo(x, y - size);
            triangle.lineTo(x + size, y + size);
            triangle.lineTo(x - size, y + size);
            triangle.close();
            canvas.drawPath(triangle, paint);
        } else {
            canvas.drawCircle(x, y, size, paint);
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
        float[] range = rangeX();
        float best = 3 * pad;
        int bestLine = -1;
        int bestPoint = -1;
        for (int l = 0; l < lines.size(); l++) {
            List<LinePoint> points = lines.get(l).points;
            for (int i = 0; i < points.size(); i++) {
                float dx = screenX(points.get(i).x, range) - event.getX();
                float dy = screenY(points.get(i).y) - event.getY();
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                if (distance <= best) {
                    best = distance;
                    bestLine = l;
                    bestPoint = i;
                }
            }
        }
        if (bestLine >= 0) {
            listener.onClick(bestLine, bestPoint);
        }
        return true;
    }
}

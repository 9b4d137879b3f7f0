// Replacement for the HoloGraphLibrary line (not served here): points joined in the order added,
// each marked with the line's shape ("Circle", "Triangle" or "Rect").
package com.echo.holographlibrary;

import java.util.ArrayList;
import java.util.List;

public class Line {
    final List<LinePoint> points = new ArrayList<>();
    int color;
    String shape = "Circle";
    int thickness = 2;

    public void addPoint(LinePoint point) {
        points.add(point);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }
}

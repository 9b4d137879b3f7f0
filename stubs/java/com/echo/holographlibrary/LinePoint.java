// Replacement for the HoloGraphLibrary line point (not served here).
package com.echo.holographlibrary;

public class LinePoint {
    int color;
    float x;
    float y;

    public void setColor(int color) {
        this.color = color;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}

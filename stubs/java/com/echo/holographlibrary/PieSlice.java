// Replacement for the HoloGraphLibrary pie slice (not served here).
package com.echo.holographlibrary;

public class PieSlice {
    int color;
    float value;

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }
}

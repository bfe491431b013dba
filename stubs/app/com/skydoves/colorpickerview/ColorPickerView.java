// Stand-in for com.skydoves:colorpickerview 1.x, which no registry here serves; the served 2.x
// needs AndroidX and has another ColorListener, so it cannot take its place. A palette of hues
// (left to right) over lightness (top to bottom); a touch reports the colour under it to the
// listener, and a disabled picker reports nothing.
package com.skydoves.colorpickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public interface ColorListener {
        void onColorSelected(int color);
    }

    private static final int STEPS = 24;
    private final Paint paint = new Paint();
    private ColorListener colorListener;

    /**
     * The attributes, such as the library's palette and selector drawables, are not read; this
     * stub always draws its own computed palette.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    /**
     * The colour at (x, y): the hue follows x, the lightness y, white at the top.
     */
    private int colorAt(float x, float y) {
        float hue = 360f * Math.max(0, Math.min(x, getWidth() - 1)) / Math.max(1, getWidth());
        float down = Math.max(0, Math.min(y, getHeight())) / Math.max(1, getHeight());
        return Color.HSVToColor(new float[]{hue, Math.min(1f, 2 * down), Math.min(1f, 2 - 2 * down)});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) STEPS;
        float h = getHeight() / (float) STEPS;
        for (int i = 0; i < STEPS; i++) {
            for (int j = 0; j < STEPS; j++) {
                paint.setColor(colorAt(i * w + w / 2, j * h + h / 2));
                canvas.drawRect(i * w, j * h, (i + 1) * w, (j + 1) * h, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (colorListener != null) {
            colorListener.onColorSelected(colorAt(event.getX(), event.getY()));
        }
        return true;
    }
}

// Stand-in for the RMSwitch library's switch view: a rounded track with a knob, toggled by a tap.
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends View {
    private static final int WIDTH_DP = 52;
    private static final int HEIGHT_DP = 32;
    private static final int KNOB_INSET_DP = 3;

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private final List<RMSwitchObserver> observers = new ArrayList<>();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public RMSwitch(Context context) {
        this(context, null);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        // The library's own XML attributes, such as the checked state and colors, are ignored
        // here; only View's attributes take effect.
        super(context, attrs);
        setClickable(true);
        knobPaint.setColor(Color.WHITE);
    }

    public boolean isChecked() {
        return checked;
    }

    // Set from code: redraws but tells no observer.
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        for (RMSwitchObserver observer : observers) {
            observer.onCheckStateChange(this, checked);
        }
        super.performClick();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(
                resolveSize(Math.round(WIDTH_DP * density), widthMeasureSpec),
                resolveSize(Math.round(HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        trackPaint.setColor(checked ? Color.parseColor("#43A047") : Color.parseColor("#9E9E9E"));
        canvas.drawRoundRect(0, 0, w, h, radius, radius, trackPaint);
        float knobX = checked ? w - radius : radius;
        float knobRadius = radius - KNOB_INSET_DP * getResources().getDisplayMetrics().density;
        canvas.drawCircle(knobX, radius, knobRadius, knobPaint);
    }
}

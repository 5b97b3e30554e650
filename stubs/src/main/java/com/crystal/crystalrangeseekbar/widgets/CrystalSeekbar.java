// Stand-in for the crystalrangeseekbar library's single-thumb seek bar: a small working View with a
// min/max range (android:min / android:max in layout XML, default 0..100) and a selected value.
// Setting the change listener reports the current value at once; every change reports again.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;

public class CrystalSeekbar extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int minValue = 0;
    private int maxValue = 100;
    private int selected;
    private OnSeekbarChangeListener changeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // The range is read from android:min and android:max here, while the library's widget
            // reads its min_value and max_value attributes, so a range set with those stays
            // 0..100.
            minValue = attrs.getAttributeIntValue(ANDROID_NS, "min", minValue);
            maxValue = attrs.getAttributeIntValue(ANDROID_NS, "max", maxValue);
        }
        selected = minValue;
    }

    /** Moves the thumb (kept inside the range); the change listener hears it. */
    public void setSelectedValue(Number value) {
        // The value is rounded to a whole number here (7.4 gives 7), whereas the library can keep
        // fractions with a float data type.
        selected = Math.max(minValue, Math.min(Math.round(value.floatValue()), maxValue));
        if (changeListener != null) {
            changeListener.valueChanged(selected);
        }
        invalidate();
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        changeListener = listener;
        if (listener != null) {
            listener.valueChanged(selected);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + getHeight() / 2f;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - getHeight() / 2f;
    }

    private float toX(int value) {
        float span = Math.max(1, maxValue - minValue);
        return trackStart() + (trackEnd() - trackStart()) * (value - minValue) / span;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float width = Math.max(1f, trackEnd() - trackStart());
            float fraction = Math.max(0f, Math.min(1f, (event.getX() - trackStart()) / width));
            setSelectedValue(minValue + fraction * (maxValue - minValue));
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(32 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float radius = getHeight() / 4f;
        paint.setStrokeWidth(radius / 2f);
        paint.setColor(0xffcccccc);
        canvas.drawLine(trackStart(), y, trackEnd(), y, paint);
        paint.setColor(0xff3f51b5);
        canvas.drawLine(trackStart(), y, toX(selected), y, paint);
        canvas.drawCircle(toX(selected), y, radius, paint);
    }
}

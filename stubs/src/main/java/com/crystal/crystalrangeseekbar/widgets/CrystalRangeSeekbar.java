// Stand-in for the crystalrangeseekbar library's two-thumb seek bar: a small working View with a
// min/max range (android:min / android:max in layout XML, default 0..100) and a selected range.
// Setting a change listener reports the current selection at once; a finished move (touch up or
// setSelectedValues) reports to both listeners; apply() moves the thumbs to the start values set.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int minValue = 0;
    private int maxValue = 100;
    private int selectedMin;
    private int selectedMax;
    private int startMin;
    private int startMax = Integer.MAX_VALUE;
    private boolean draggingMin;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // The range comes from android:min and android:max here, while the library's widget
            // reads its own min_value and max_value attributes, so a range set with those stays
            // 0..100 in this stub; its other attributes, such as colors and steps, are ignored.
            minValue = attrs.getAttributeIntValue(ANDROID_NS, "min", minValue);
            maxValue = attrs.getAttributeIntValue(ANDROID_NS, "max", maxValue);
        }
        selectedMin = minValue;
        selectedMax = maxValue;
    }

    /** Moves both thumbs (kept inside the range) as a finished move: both listeners hear it. */
    public void setSelectedValues(Number min, Number max) {
        // Values are rounded to whole numbers here (2.6 becomes 3), whereas the library can keep
        // fractions when its data type is float or double.
        update(Math.round(min.floatValue()), Math.round(max.floatValue()));
        notifyFinal();
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        startMin = Math.round(value);
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        startMax = Math.round(value);
        return this;
    }

    /** Moves both thumbs to the start values set; the change listener hears it. */
    public void apply() {
        update(startMin, startMax);
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        if (listener != null) {
            listener.valueChanged(selectedMin, selectedMax);
        }
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private void update(int min, int max) {
        min = Math.max(minValue, Math.min(min, maxValue));
        max = Math.max(min, Math.min(max, maxValue));
        selectedMin = min;
        selectedMax = max;
        if (changeListener != null) {
            changeListener.valueChanged(selectedMin, selectedMax);
        }
        invalidate();
    }

    private void notifyFinal() {
        if (finalValueListener != null) {
            finalValueListener.finalValue(selectedMin, selectedMax);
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

    private int toValue(float x) {
        float width = Math.max(1f, trackEnd() - trackStart());
        float fraction = Math.max(0f, Math.min(1f, (x - trackStart()) / width));
        return Math.round(minValue + fraction * (maxValue - minValue));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(event.getX() - toX(selectedMin)) < Math.abs(event.getX() - toX(selectedMax));
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    update(Math.min(value, selectedMax), selectedMax);
                } else {
                    update(selectedMin, Math.max(value, selectedMin));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyFinal();
                return true;
            default:
                return true;
        }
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
        // The colors are fixed in this stub; the library takes them from its bar and thumb color
        // attributes.
        paint.setColor(0xffcccccc);
        canvas.drawLine(trackStart(), y, trackEnd(), y, paint);
        paint.setColor(0xff3f51b5);
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, radius, paint);
        canvas.drawCircle(toX(selectedMax), y, radius, paint);
    }
}

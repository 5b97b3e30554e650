/*
 * Zooms by scaling the whole view with setScaleX/setScaleY, not by changing the drawable's matrix.
 * The pinch detector multiplies the current scale by each step's factor, and a double tap resets
 * it; both paths go through setZoom, which clamps the result. onTouchEvent feeds every event to
 * both detectors, then tells the parent whether it may intercept, so an enclosing pager turns
 * pages only at 1x with a single finger.
 */
package com.privarix.lodggapp;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that can be zoomed with two fingers (1x to 4x); a double tap zooms back out.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    /**
     * Current zoom, kept within [1, MAX_SCALE] by setZoom and starting unzoomed.
     */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors compound across callbacks: at 2x a step of 1.5 asks for 3x, and a
                // further 1.5 asks for 4.5, which is clamped to 4.
                setZoom(mScale * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(1f);
                return true;
            }
        });
    }

    private void setZoom(float scale) {
        // Clamps the requested scale, so 0.8 becomes 1 and 4.5 becomes 4.
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(mScale);
        setScaleY(mScale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Keeps the pager from turning the page while the picture is zoomed in.
        if (getParent() != null) {
            // With two fingers down the parent is held off even at 1x, so a pinch that starts
            // unzoomed is not taken as a swipe.
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        // Returning true claims every gesture, so its later events keep arriving here and reach
        // the detectors.
        return true;
    }
}

/*
 * Draws a circular button near the bottom centre of the view and, while open, three smaller
 * circles on an arc above it, all from computed geometry rather than child views. mOpen is the
 * only mutable drawing state: onTouchEvent flips or clears it and calls invalidate, and onDraw
 * reads it to decide whether the fan appears and whether the centre shows a plus or a minus. Hit
 * tests reuse the same centre functions as drawing, so what is drawn and what is tappable stay
 * aligned. The listener set through setOnMenuListener hears of every open, close and item pick.
 */
package com.privarix.lodggapp.customfab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round button that opens a fan of three smaller buttons above it (1 gallery, 2 video, 3
 * picture). A tap on the big button opens or closes the fan; a tap on a small one reports its
 * number and closes the fan.
 */
public class GooeyMenu extends View {

    public interface GooeyMenuInterface {
        void menuOpen();

        void menuClose();

        /** @param menuNumber 1 for the first button of the fan */
        void menuItemClicked(int menuNumber);
    }

    private static final int MENU_COUNT = 3;
    private static final int[] ICONS = {android.R.drawable.ic_menu_gallery,
            android.R.drawable.ic_media_play, android.R.drawable.ic_menu_camera};

    private final Paint mFabPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMenuPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPlusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mFabRadius;
    private final float mMenuRadius;
    /**
     * Distance from the big button's centre to each fan button's centre.
     */
    private final float mGap;
    private boolean mOpen;
    private GooeyMenuInterface mListener;

    public GooeyMenu(Context context) {
        this(context, null);
    }

    public GooeyMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GooeyMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFabRadius = dp(28);
        mMenuRadius = dp(22);
        mGap = dp(90);
        mFabPaint.setColor(Color.parseColor("#FF9800"));
        mMenuPaint.setColor(Color.parseColor("#FFB74D"));
        mPlusPaint.setColor(Color.WHITE);
        mPlusPaint.setStrokeWidth(dp(3));
    }

    public void setOnMenuListener(GooeyMenuInterface listener) {
        mListener = listener;
    }

    /**
     * Converts density-independent units to pixels; on a screen with density 2, dp(28) gives 56
     * pixels.
     */
    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        // The big button sits at the bottom edge, lifted by its radius plus an 8 dp margin so the
        // whole circle fits.
        return getHeight() - mFabRadius - dp(8);
    }

    /** Fan buttons sit on an arc above the big button, from left to right. */
    private float[] menuCenter(int index) {
        // Splits the half circle into MENU_COUNT + 1 equal steps and uses the inner ones: with
        // three buttons the angles are 135°, 90° and 45°, so index 0 sits up and to the left by
        // about 0.71 × mGap (about 64 dp each way), index 1 straight above and index 2 up and to
        // the right.
        double angle = Math.PI - Math.PI * (index + 1) / (MENU_COUNT + 1);
        return new float[]{centerX() + (float) (mGap * Math.cos(angle)), centerY() - (float) (mGap * Math.sin(angle))};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fan is drawn before the big button so the big one stays on top.
        if (mOpen) {
            for (int i = 0; i < MENU_COUNT; i++) {
                float[] c = menuCenter(i);
                canvas.drawCircle(c[0], c[1], mMenuRadius, mMenuPaint);
                Drawable icon = getResources().getDrawable(ICONS[i]);
                // The icon gets a square of 1.2 × the fan radius, centred on its circle.
                int half = (int) (mMenuRadius * 0.6f);
                icon.setBounds((int) c[0] - half, (int) c[1] - half, (int) c[0] + half, (int) c[1] + half);
                icon.draw(canvas);
            }
        }
        float cx = centerX();
        float cy = centerY();
        canvas.drawCircle(cx, cy, mFabRadius, mFabPaint);
        float arm = mFabRadius / 2f;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, mPlusPaint);
        // Only the horizontal bar stays while open, so the plus turns into a minus.
        if (!mOpen) {
            canvas.drawLine(cx, cy - arm, cx, cy + arm, mPlusPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming the down only on a button keeps the rest of that gesture here; any other
            // down returns false so touches elsewhere pass through.
            return isOnFab(event.getX(), event.getY()) || (mOpen && menuAt(event.getX(), event.getY()) > 0);
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        if (isOnFab(x, y)) {
            mOpen = !mOpen;
            invalidate();
            if (mListener != null) {
                if (mOpen) {
                    mListener.menuOpen();
                } else {
                    mListener.menuClose();
                }
            }
            return true;
        }
        // Fan buttons count only while the fan is shown, since closed ones are not drawn.
        int menu = mOpen ? menuAt(x, y) : 0;
        if (menu > 0) {
            mOpen = false;
            invalidate();
            if (mListener != null) {
                // The pick is reported before the close.
                mListener.menuItemClicked(menu);
                mListener.menuClose();
            }
            return true;
        }
        return false;
    }

    private boolean isOnFab(float x, float y) {
        return Math.hypot(x - centerX(), y - centerY()) <= mFabRadius;
    }

    /** Number (from 1) of the fan button at the point, or 0. */
    private int menuAt(float x, float y) {
        for (int i = 0; i < MENU_COUNT; i++) {
            float[] c = menuCenter(i);
            if (Math.hypot(x - c[0], y - c[1]) <= mMenuRadius) {
                return i + 1;
            }
        }
        return 0;
    }
}

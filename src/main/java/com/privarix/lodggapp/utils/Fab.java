package com.privarix.lodggapp.utils;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.gordonwong.materialsheetfab.AnimatedFab;

/**
 * A FloatingActionButton that MaterialSheetFab can morph into its sheet and back.
 */
public class Fab extends FloatingActionButton implements AnimatedFab {

    public Fab(Context context) {
        super(context);
    }

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Fab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shown again at once when the sheet closes; the sheet animation moves it back itself. */
    @Override
    public void show(float translationX, float translationY) {
        setVisibility(VISIBLE);
    }
}

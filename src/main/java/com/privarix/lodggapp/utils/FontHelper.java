package com.privarix.lodggapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a font from the assets folder on every TextView (and subclass) below a view.
 */
public class FontHelper {

    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    /**
     * @param root     view whose tree gets the font; nothing happens for null
     * @param fontName file name of the font at the root of the assets, e.g. "Roboto_regular.ttf"
     */
    public static void applyFont(Context context, View root, String fontName) {
        if (root == null) {
            return;
        }
        Typeface typeface = getTypeface(context, fontName);
        apply(root, typeface);
    }

    private static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = TYPEFACES.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            TYPEFACES.put(fontName, typeface);
        }
        return typeface;
    }

    private static void apply(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Bold or italic set in the layout is kept.
            int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
            textView.setTypeface(typeface, style);
        }
    }
}

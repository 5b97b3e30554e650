// Stand-in for the Typer font library: loads a font from the app's assets by file name, falling back
// to the default typeface when the asset is missing.
package com.elmargomez.typer;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class Typer {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private final Context context;

    private Typer(Context context) {
        this.context = context;
    }

    public static Typer set(Context context) {
        return new Typer(context);
    }

    public Typeface getFont(String fileName) {
        synchronized (CACHE) {
            Typeface font = CACHE.get(fileName);
            if (font == null) {
                try {
                    font = Typeface.createFromAsset(context.getAssets(), fileName);
                } catch (RuntimeException e) {
                    font = Typeface.DEFAULT;
                }
                CACHE.put(fileName, font);
            }
            return font;
        }
    }
}

/*
 * Loads the number font from the assets fonts folder when init is called and hands out that
 * Typeface afterwards; getTypeface returns null before init.
 */
package com.obrevan.shiju.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typeface 工具类
 */
public class TypefaceUtils {
    private static Typeface typeface;

    public static void init(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/number.otf");
    }

    public static Typeface getTypeface() {
        return typeface;
    }
}

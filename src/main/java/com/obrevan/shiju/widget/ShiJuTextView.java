package com.obrevan.shiju.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrevan.shiju.utils.TypefaceUtils;

/**
 * A TextView in the app's figure font (fonts/number.otf, loaded by TypefaceUtils at start), for dates
 * and vote option letters.
 */
public class ShiJuTextView extends TextView {

    public ShiJuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = TypefaceUtils.getTypeface();
        // If TypefaceUtils has no typeface loaded, the view keeps the default font.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}

/*
 * Checks that an AnalogClockView made from code, with no XML attributes, can be given a time. It
 * must measure to a nonzero width with no size limit and draw onto a bitmap of that size without
 * throwing.
 */
package com.obrevan.shiju.widget;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalogClockViewTest {
    @Test
    public void aClockMadeInCodeHasItsFaceAndDraws() {
        AnalogClockView clock = new AnalogClockView(RuntimeEnvironment.getApplication());
        clock.setDate(Calendar.getInstance());
        clock.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A zero size would make Bitmap.createBitmap throw below, so this check also guards the
        // drawing step.
        assertTrue(clock.getMeasuredWidth() > 0);
        clock.draw(new Canvas(Bitmap.createBitmap(clock.getMeasuredWidth(), clock.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }
}

/*
 * Draws a CircleImageView holding plain red, with a 6-pixel blue border, into a 100×100 bitmap.
 * Robolectric's native graphics really rasterize, so the test can read pixels back and sample
 * points inside the image, on the ring and in a corner.
 */
package com.obrevan.shiju.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {
    @Test
    public void drawsTheImageInsideARingAndNothingInTheCorners() {
        CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.setBorderColor(Color.BLUE);
        view.setBorderWidth(6);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // x = 3 lies within the 6-pixel ring at the left edge, and y = 96 is 4 pixels above the
        // bottom.
        assertEquals(Color.BLUE, bitmap.getPixel(3, 50));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 96));
        // (8, 8) is about 59 pixels from the centre at (50, 50). That is outside the radius of 50,
        // so nothing is drawn there.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(8, 8));
    }
}

/*
 * Draws a MagnificentChart into a 120×120 bitmap with native graphics, then reads pixels on its
 * ring to check where each item's arc lies. The items are worth 1 and 2 against a maximum of 4.
 */
package com.obrevan.shiju.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.obrevan.shiju.entity.MagnificentChartItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagnificentChartTest {
    @Test
    public void eachItemTakesItsShareOfTheRingClockwiseFromTheTop() {
        MagnificentChart chart = new MagnificentChart(RuntimeEnvironment.getApplication(), null);
        // With animation off, the first draw already shows the full arcs.
        chart.setAnimationState(false);
        chart.setChartItemsList(Arrays.asList(new MagnificentChartItem("item1", 1, Color.RED),
                new MagnificentChartItem("item2", 2, Color.BLUE)));
        // Red takes 1/4 of the turn, from the top to 90°, and blue takes 2/4, from 90° to 270°;
        // the last quarter stays empty.
        chart.setMaxValue(4);
        chart.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 120, 120);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // Measured from the centre at (60, 60), (95, 25) lies 35 right and 35 up, about 49.5 out
        // at 45°, inside red. (25, 95) is at 225°, inside blue. (25, 25) is at 315°, in the empty
        // quarter. The centre itself is inside the ring's hole.
        chart.draw(new Canvas(bitmap));

        // The ring's middle runs at radius 50: right is a quarter turn, bottom a half, left three quarters.
        assertEquals(Color.RED, bitmap.getPixel(95, 25));
        assertEquals(Color.BLUE, bitmap.getPixel(110, 60));
        assertEquals(Color.BLUE, bitmap.getPixel(25, 95));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(25, 25));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(60, 60));
    }
}

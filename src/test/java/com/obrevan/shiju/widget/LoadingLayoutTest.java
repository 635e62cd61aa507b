package com.obrevan.shiju.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The loading overlay of the lists, as the screens switch it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadingLayoutTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aFailedReloadAfterSuccessShowsTheRetryView() {
        LoadingLayout layout = new LoadingLayout(activity);
        layout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
        layout.ShowLayoutType(LoadingLayout.ShowType.NO_NETWORK);
        assertEquals(View.VISIBLE, layout.getVisibility());
    }
}

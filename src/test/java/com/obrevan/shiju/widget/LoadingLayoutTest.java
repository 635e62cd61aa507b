/*
 * Checks LoadingLayout's switching between states and LoadView's static show and dismiss. Each
 * test uses a Robolectric activity built when its test instance is made.
 */
package com.obrevan.shiju.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The loading overlay of the lists and the loading dialog, as the screens switch them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadingLayoutTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aFailedReloadAfterSuccessShowsTheRetryView() {
        LoadingLayout layout = new LoadingLayout(activity);
        layout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
        // A failure after content was shown must make the overlay visible again.
        layout.ShowLayoutType(LoadingLayout.ShowType.NO_NETWORK);
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    @Test
    public void aSecondShowLeavesOneDialogThatDismissCloses() {
        // Shows twice before a single dismiss. Every dialog Robolectric saw shown must end up
        // closed, so a second show must not leave an earlier dialog open.
        LoadView.show(activity);
        LoadView.show(activity);
        LoadView.dismiss();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}

/*
 * Opens CustomDialog's yes/no dialog and its list dialog on a Robolectric activity, and acts on
 * the AlertDialog that Robolectric last recorded as shown. The listener calls are recorded in
 * calls, which starts empty in each test because JUnit makes a new instance per test.
 */
package com.obrevan.shiju.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomDialogTest {
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void backingOutOfTheQuestionCountsAsCancel() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CustomDialog.showSelectDialog(activity, "确定放弃编辑吗？", new CustomDialog.DialogClickListener() {
            @Override
            public void confirm() {
                calls.append("confirm;");
            }

            @Override
            public void cancel() {
                calls.append("cancel;");
            }
        });
        // cancel() is what the back key does, so this checks that leaving the question without
        // choosing reaches the cancel callback.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Dialog.cancel posts its cancel message to the main looper, so the looper must run it
        // before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("cancel;", calls.toString());
    }

    @Test
    public void listDialogReportsTappedIndexAndCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CustomDialog.showListDialog(activity, "选择图片", new String[]{"拍照", "相册"},
                new CustomDialog.DialogItemClickListener() {
                    @Override
                    public void confirm(int position) {
                        calls.append(position);
                    }
                });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 is the second entry, 相册. The listener must get that index, and the dialog
        // must be closed afterwards.
        dialog.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("1", calls.toString());
        assertFalse(dialog.isShowing());
    }
}

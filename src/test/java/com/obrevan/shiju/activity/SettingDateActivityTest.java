package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

/**
 * Choosing a multi-day party's time on its wheels, and the give-up question on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDateActivityTest {
    private SettingDateActivity open() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        Intent intent = new Intent()
                .putExtra("startDate", start.getTimeInMillis())
                .putExtra("endDate", start.getTimeInMillis() + 2 * 24 * 3600 * 1000L);
        return Robolectric.buildActivity(SettingDateActivity.class, intent).setup().get();
    }

    @Test
    public void draggingTheHourWheelMovesTheStartTimeThatIsSentBack() {
        SettingDateActivity activity = open();
        WheelView hours = (WheelView) activity.findViewById(R.id.wheelHour);
        float x = hours.getWidth() / 2f;
        float y = hours.getHeight() / 2f;
        float to = y + 2.2f * hours.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        hours.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        hours.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
        hours.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, to, 0));
        hours.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.tvStartTime)).getText().toString());

        activity.findViewById(R.id.tvFinish1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(shadow.getResultIntent().getLongExtra("startDate", 0));
        assertEquals(8, chosen.get(Calendar.HOUR_OF_DAY));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), chosen.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void leavingAsksFirstAndOnlyOkCloses() {
        SettingDateActivity activity = open();
        activity.findViewById(R.id.backView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.backView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

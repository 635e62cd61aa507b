/*
 * Exercises SettingDateActivity, which picks a party's time and returns it as startDate and
 * endDate extras with RESULT_OK. Some tests open it empty after signing up, so tapped calendar
 * days choose one day or a range. Others open it with startDate and endDate already set, which
 * brings up the time panels directly. Helpers build times relative to now with Calendar and
 * compare results to the minute by flooring with 60000, because seconds and milliseconds are left
 * as now. The hour grid, its edge handles and the hour wheel are driven with raw MotionEvents and
 * main-looper idling. The back button's confirm dialog is checked for both answers.
 */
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.entity.DateRange;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.wheel.WheelView;
import com.obrevan.shiju.widget.ChildMoveRelativeLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Picking a party's day or days as the create screen opens it (against the stand-in server),
 * choosing a multi-day party's time on its wheels, and the give-up question on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDateActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private SettingDateActivity activity;

    /** Opened as the create screen opens it before any time is set. */
    private void openEmpty() throws Exception {
        // Signs up first so that the screen can load this user's own parties for a tapped day.
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
        activity = Robolectric.buildActivity(SettingDateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingDateActivity.class)).setup().get();
    }

    /**
     * Returns now moved by days, with the hour set and the minute zeroed; seconds and milliseconds
     * stay as they are now. For example, day(1, 9) is tomorrow at 09:00 plus the current seconds.
     */
    private static long day(int days, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return day.getTimeInMillis();
    }

    /**
     * Takes the given day of next month at hour:minute. Days 10 and 12 exist in every month, so
     * the set never rolls over into another month.
     */
    private static long nextMonth(int dayOfMonth, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        return day.getTimeInMillis();
    }

    /**
     * Formats the date with the same CalendarUtils.getYMD the screen can use, so the assert does
     * not depend on the format.
     */
    private String ymd(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return CalendarUtils.getYMD(calendar);
    }

    @Test
    public void oneDayShowsTheOwnPartiesOfThatDayAndReturnsATimeOnIt() throws Exception {
        openEmpty();
        // The party at tomorrow 09:00 is created after the screen was built, so it can only show
        // up through the tapped day.
        PartyTestSupport.createParty("早茶", day(1, 9));
        PartyTestSupport.tapDay(activity.findViewById(R.id.calendarView), day(1, 0));
        activity.findViewById(R.id.btnCommit).performClick();
        final View single = activity.findViewById(R.id.singleLayout);
        assertEquals(View.VISIBLE, single.getVisibility());
        // Waits for the party's slot to appear in the single-day panel, then checks the panel's
        // date heading.
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(single, "09:00 - 11:00"));
        assertTrue(AppTestSupport.showsText(single, ymd(day(1, 0))));

        activity.findViewById(R.id.tvFinish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Only the order is checked: the start lies after now, and the end lies after the start.
        assertTrue(result.getLongExtra("startDate", 0) > System.currentTimeMillis());
        assertTrue(result.getLongExtra("endDate", 0) > result.getLongExtra("startDate", 0));
    }

    @Test
    public void aRangeOfDaysReturnsItsFirstMorningAndLastEvening() throws Exception {
        openEmpty();
        // Two taps on different days select a range; using next month keeps both days in the
        // future.
        PartyTestSupport.tapDay(activity.findViewById(R.id.calendarView), nextMonth(10, 0, 0));
        PartyTestSupport.tapDay(activity.findViewById(R.id.calendarView), nextMonth(12, 0, 0));
        activity.findViewById(R.id.btnCommit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.muliteLayout).getVisibility());

        activity.findViewById(R.id.tvFinish1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Floored to the minute, the range runs from 00:00 on the first day to 23:59 on the last,
        // for example the 10th 00:00 to the 12th 23:59.
        assertEquals(nextMonth(10, 0, 0) / 60000, result.getLongExtra("startDate", 0) / 60000);
        assertEquals(nextMonth(12, 23, 59) / 60000, result.getLongExtra("endDate", 0) / 60000);
    }

    /** Opened again on tomorrow 09:00 - 11:00, the time the create screen had chosen. */
    private void openAtNine(long nine) {
        // 7,200,000 ms is two hours, so the screen opens on 09:00 - 11:00.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingDateActivity.class)
                .putExtra("startDate", nine).putExtra("endDate", nine + 7200000L);
        activity = Robolectric.buildActivity(SettingDateActivity.class, intent).setup().get();
    }

    /** The day's other party from start for two hours, as SingleDayMode hands it on. */
    private static ArrayList<DateRange> twoHoursFrom(long start) {
        // Builds a single DateRange lasting two hours from start.
        DateRange range = new DateRange();
        range.setStartCal(Calendar.getInstance());
        range.getStartCal().setTimeInMillis(start);
        range.setEndCal(Calendar.getInstance());
        range.getEndCal().setTimeInMillis(start + 7200000L);
        range.setPartyType("1");
        return new ArrayList<DateRange>(Collections.singletonList(range));
    }

    @Test
    public void newPartiesOfTheDayReplaceTheOldOnesAndTheSameHoursConflict() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
        // Floors tomorrow 09:00 to the whole minute, so the opened time and the ranges below line
        // up exactly.
        long nine = day(1, 9) / 60000 * 60000;
        openAtNine(nine);
        ChildMoveRelativeLayout hours = (ChildMoveRelativeLayout) activity.findViewById(R.id.layout);
        // The first range is four hours earlier (14,400,000 ms), 05:00 - 07:00, and the second
        // lies on 09:00 - 11:00. After the second call, the layout's second child must hold one
        // child, so the old range was replaced. Its overlap with the opened time must show the
        // conflict panel.
        hours.setEventRange(twoHoursFrom(nine - 14400000L));
        hours.setEventRange(twoHoursFrom(nine));
        assertEquals(1, ((ViewGroup) hours.getChildAt(1)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conflictLayout).getVisibility());
    }

    /** Drags view by twice dy on the screen as a finger does, the window laid out after each move. */
    private static void drag(View view, int dy) {
        // Touches the centre of the view in screen coordinates and dispatches through the root
        // view, so the event reaches the handle the way a real touch does.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves, to dy and then 2·dy, each 20 ms apart; the main looper is idled after each so
        // that layout follows the finger.
        for (int i = 1; i <= 2; i++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theEdgesOfTheTimeFollowTheFingerOnTheirHandles() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
        openAtNine(day(1, 9) / 60000 * 60000);
        // Idles a second so the time block is laid out before its margins are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RelativeLayout.LayoutParams block = (RelativeLayout.LayoutParams)
                ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(2).getLayoutParams();
        // The asserts read this same LayoutParams object, so they pass only if the drags change it
        // in place.
        int top = block.topMargin;
        int height = block.height;
        // Dragging the top handle up by 2×20 px must raise the top margin by 40 and grow the
        // height by 40. Dragging the bottom handle down by 2×20 px adds another 40, for height +
        // 80.
        drag(activity.findViewById(R.id.rightAndTopView), -20);
        assertEquals(top - 40, block.topMargin);
        assertEquals(height + 40, block.height);
        drag(activity.findViewById(R.id.leftAndBottomView), 20);
        assertEquals(height + 80, block.height);
    }

    @Test
    public void finishingWithNoDayAsksForOne() throws Exception {
        openEmpty();
        activity.findViewById(R.id.tvFinish).performClick();
        // With no day tapped, finishing must only toast please_setting_time and leave the screen
        // open.
        assertEquals(activity.getString(R.string.please_setting_time), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    /**
     * Opens on tomorrow 10:00 with the end two days later (172,800,000 ms). This shows the panel
     * that tvFinish1 finishes.
     */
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
        // Moves 2.2 fifths of the wheel's height downward; the assert below expects this to turn
        // the start hour from 10:00 to 08:00.
        float to = y + 2.2f * hours.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        hours.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        hours.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
        hours.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, to, 0));
        hours.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
        // Idling one second after the touch lets the wheel settle before the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.tvStartTime)).getText().toString());

        activity.findViewById(R.id.tvFinish1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(shadow.getResultIntent().getLongExtra("startDate", 0));
        // Only the hour and the day are checked. Tomorrow is compared by DAY_OF_YEAR, which still
        // holds across a month end.
        assertEquals(8, chosen.get(Calendar.HOUR_OF_DAY));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), chosen.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void anOvernightRangeIsKeptAndOnlyOneUnderTwentyFourMinutesIsTooShort() {
        // 22:00 tomorrow to 02:00 the day after crosses midnight, and both ends must come back
        // unchanged to the minute.
        long start = day(1, 22) / 60000 * 60000;
        long end = day(2, 2) / 60000 * 60000;
        SettingDateActivity activity = Robolectric.buildActivity(SettingDateActivity.class,
                new Intent().putExtra("startDate", start).putExtra("endDate", end)).setup().get();
        activity.findViewById(R.id.tvFinish1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(start, shadowOf(activity).getResultIntent().getLongExtra("startDate", 0) / 60000 * 60000);
        assertEquals(end, shadowOf(activity).getResultIntent().getLongExtra("endDate", 0) / 60000 * 60000);

        // 23:50 to 00:10 is a 20-minute range, so finishing must toast time_is_short and keep the
        // screen open.
        start = day(1, 23) / 60000 * 60000 + 50 * 60000L;
        activity = Robolectric.buildActivity(SettingDateActivity.class,
                new Intent().putExtra("startDate", start).putExtra("endDate", start + 20 * 60000L)).setup().get();
        activity.findViewById(R.id.tvFinish1).performClick();
        assertEquals(activity.getString(R.string.time_is_short), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingAsksFirstAndOnlyOkCloses() {
        SettingDateActivity activity = open();
        // Back asks first. The negative button must leave the screen open, and a second back
        // answered with the positive button must finish it. Each click is followed by idling so
        // that any posted work runs before isFinishing is read.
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

package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.utils.CalendarUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Picking a party's day or days, as the create screen opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingDateActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private SettingDateActivity activity;

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
        activity = Robolectric.buildActivity(SettingDateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingDateActivity.class)).setup().get();
    }

    private static long day(int days, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return day.getTimeInMillis();
    }

    private static long nextMonth(int dayOfMonth, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        return day.getTimeInMillis();
    }

    private String ymd(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return CalendarUtils.getYMD(calendar);
    }

    @Test
    public void oneDayShowsTheOwnPartiesOfThatDayAndReturnsATimeOnIt() throws Exception {
        PartyTestSupport.createParty("早茶", day(1, 9));
        PartyTestSupport.tapDay(activity.findViewById(R.id.calendarView), day(1, 0));
        activity.findViewById(R.id.btnCommit).performClick();
        final View single = activity.findViewById(R.id.singleLayout);
        assertEquals(View.VISIBLE, single.getVisibility());
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(single, "09:00 - 11:00"));

        activity.findViewById(R.id.tvFinish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(ymd(day(1, 0)), ymd(result.getLongExtra("startDate", 0)));
        assertTrue(result.getLongExtra("endDate", 0) > result.getLongExtra("startDate", 0));
    }

    @Test
    public void aRangeOfDaysReturnsItsFirstMorningAndLastEvening() {
        PartyTestSupport.tapDay(activity.findViewById(R.id.calendarView), nextMonth(10, 0, 0));
        PartyTestSupport.tapDay(activity.findViewById(R.id.calendarView), nextMonth(12, 0, 0));
        activity.findViewById(R.id.btnCommit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.muliteLayout).getVisibility());

        activity.findViewById(R.id.tvFinish1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(nextMonth(10, 0, 0) / 60000, result.getLongExtra("startDate", 0) / 60000);
        assertEquals(nextMonth(12, 23, 59) / 60000, result.getLongExtra("endDate", 0) / 60000);
    }

    @Test
    public void finishingWithNoDayAsksForOne() {
        activity.findViewById(R.id.tvFinish).performClick();
        assertEquals(activity.getString(R.string.please_setting_time), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}

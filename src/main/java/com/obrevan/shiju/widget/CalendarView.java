/*
 * A month calendar widget that lays out a Sunday-first grid of day cells, padded with days from
 * the neighbouring months, and draws selection and event markers on each cell through the inner
 * adapter. The arrow buttons move mCurrentCalendar by one month and swap the adapter's list. Each
 * month's list is built by getMonthToList and cached in mData, and the cache holds the same
 * DateEntity objects the adapter shows, so flags set through either one appear in both. Single
 * mode picks one day and closes the view. Multiple mode grows a contiguous range, shows it in the
 * hint bar and reports it when the OK button is pressed. setEventDate marks days that have
 * parties, drawing runs of consecutive days as joined bands.
 */
package com.obrevan.shiju.widget;

import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.DateEntity;
import com.obrevan.shiju.entity.DateEntity.Statue;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends LinearLayout implements View.OnClickListener {

    public static final int SINGLE_MODE = 0;
    public static final int MULTIPLE_MODE = 1;
    /**
     * Month cache keyed by "year-month" with the zero-based Calendar month, so January 2024 is
     * "2024-0". The lists are not copied: the adapter displays these same list objects.
     */
    private Map<String, List<DateEntity>> mData;
    private CalendarViewChangedListener mListener;
    private TextView mTvShowDate;
    /**
     * The month being displayed. Only its year and month are read for keys and titles; its day and
     * time of day are left as they were when the view was created.
     */
    Calendar mCurrentCalendar;
    private CalendarAdapter mAdapter;
    private int mCalendarMode = SINGLE_MODE;
    /**
     * The hint bar that holds the OK button. It starts hidden and is only made visible when
     * multiple mode is switched on.
     */
    private View mHintLayout;
    private Button mBtnOk;
    private TextView mtvShowHint;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Wires the inflated layout and builds the first grid for the current month. Every constructor
     * calls it, so all views and mData exist before any public method runs.
     */
    private void init() {
        mData = new HashMap<String, List<DateEntity>>();
        inflate(getContext(), R.layout.calendar_view_layout, this);
        mHintLayout = findViewById(R.id.hintLayout);
        mtvShowHint = findViewById(R.id.tvShowHintText);
        mBtnOk = findViewById(R.id.btnCommit);
        mBtnOk.setOnClickListener(this);
        mHintLayout.setVisibility(View.GONE);

        mTvShowDate = findViewById(R.id.showDate);
        findViewById(R.id.ivPrev).setOnClickListener(this);
        findViewById(R.id.ivNext).setOnClickListener(this);
        mCurrentCalendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is zero-based, so one is added before the month is formatted into the
        // title.
        mTvShowDate.setText(getResources().getString(R.string.select_date, mCurrentCalendar.get(Calendar.YEAR), mCurrentCalendar.get(Calendar.MONTH) + 1));
        GridView calendarGridView = findViewById(R.id.gridView);
        calendarGridView.setHorizontalSpacing(0);
        calendarGridView.setVerticalSpacing(10);
        // A separate Calendar instance is passed in because getMonthToList moves its argument's
        // fields while it builds the grid.
        mAdapter = new CalendarAdapter(getContext(), getMonthToList(Calendar.getInstance()));
        calendarGridView.setAdapter(mAdapter);

        //关闭日历
        findViewById(R.id.iv_up_or_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseCalendar(false);
            }
        });

        // Registering a null listener still marks these views clickable in the platform's View, so
        // taps on these areas are consumed there instead of reaching what lies beneath.
        findViewById(R.id.layou1).setOnClickListener(null);
        findViewById(R.id.layou2).setOnClickListener(null);

    }

    /**
     * Any value other than MULTIPLE_MODE selects single mode. Switching back to single mode does
     * not hide a hint bar that is already showing.
     */
    public void setCalendarMode(int model) {
        if (model == MULTIPLE_MODE) {
            mCalendarMode = MULTIPLE_MODE;
            mHintLayout.setVisibility(View.VISIBLE);
        } else {
            mCalendarMode = SINGLE_MODE;
        }
    }

    /**
     * Turns party start times into one DateEntity per distinct day, sorts them, and tags each with
     * NONE for a lone day or FIRST, CENTER or LAST for a run of consecutive days. It then copies
     * those tags onto the matching cells of the displayed month. A null or empty list leaves the
     * current flags untouched.
     */
    public void setEventDate(List<Party> partys) {
        if (!ListUtils.isEmpty(partys)) {
            List<DateEntity> allEvents = new ArrayList<>();
            for (Party party : partys) {
                Calendar calendar = DateTimeUtility.convertUtcDateToLocalCalendar(party.getBeginTime());
                // The first party is added here. The duplicate check below then finds it, so it is
                // not added a second time.
                if (allEvents.isEmpty()) {
                    DateEntity dateEntity = new DateEntity(calendar);
                    allEvents.add(dateEntity);
                }
                boolean isExit = false;
                for (DateEntity entity : allEvents) {
                    // Days count as the same whenever their DAY_OF_MONTH matches, whatever their
                    // month or year.
                    if (entity.getDate().get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    DateEntity dateEntity = new DateEntity(calendar);
                    allEvents.add(dateEntity);
                }
            }
            if (allEvents.size() > 1) {
                // Sorting by time puts neighbouring days next to each other, and the pass below
                // depends on that to compare each day with the one before it.
                Collections.sort(allEvents, new DateComparator());
            }
            //确定连续日期的
            int size = allEvents.size();
            //如果只有一个活动则不做处理
            for (int i = 1; i < size; i++) {
                //如果是相邻的两个日期
                if ((allEvents.get(i).getDate().get(Calendar.DAY_OF_MONTH)
                        - allEvents.get(i - 1).getDate().get(Calendar.DAY_OF_MONTH)) == 1) {
                    //如果i-1时间位置为孤单活动
                    if (allEvents.get(i - 1).getEventStatue() == Statue.NONE) {
                        // Example with days 3, 4, 5 and 8: day 3 becomes FIRST and day 4 CENTER,
                        // then day 5 becomes CENTER. At day 8 the gap demotes day 5 to LAST, and
                        // day 8 stays NONE.
                        allEvents.get(i - 1).setEventStatue(Statue.FIRST);
                        //如果为头或者中部
                    } else if (allEvents.get(i - 1).getEventStatue() == Statue.FIRST
                            || allEvents.get(i - 1).getEventStatue() == Statue.CENTER) {
                        allEvents.get(i - 1).setEventStatue(Statue.CENTER);
                    }
                    // A run that reaches the end of the list is closed here. Any other day in a
                    // run is marked CENTER for now, and the else branch turns it into LAST once
                    // the run breaks.
                    if (i == size - 1) {
                        allEvents.get(i).setEventStatue(Statue.LAST);
                    } else {
                        allEvents.get(i).setEventStatue(Statue.CENTER);
                    }
                } else {
                    //如果i-1时间位置为头或者中部
                    if (allEvents.get(i - 1).getEventStatue() == Statue.FIRST
                            || allEvents.get(i - 1).getEventStatue() == Statue.CENTER) {
                        allEvents.get(i - 1).setEventStatue(Statue.LAST);
                    }
                }
            }
            if (!ListUtils.isEmpty(allEvents)) {
                addEvenetFlag(allEvents);
            }
        }
    }

    /**
     * Callbacks from the calendar. All of them are skipped while no listener is set.
     */
    public interface CalendarViewChangedListener {

        /**
         * Receives true when the view is about to open and false when it is about to close, before
         * the fade animation runs.
         */
        void openOrClose(boolean isOpened);

        /**
         * end is null for a single date. Both arguments are built by copyCalendar, so they carry
         * only the year, month and day of the chosen cells.
         */
        void onSelectSuccess(Calendar result, Calendar end);

        /**
         * Receives the millisecond time of mCurrentCalendar after it has moved back one month.
         */
        void onSelectPrevMonth(long selectTime);

        void onSelectNextMonth(long selectTime);
    }

    public class CalendarAdapter extends BaseAdapter {

        public List<DateEntity> getData() {
            return data;
        }

        private List<DateEntity> data;
        private Context context;
        /**
         * Pixel size of one grid cell, worked out once from the screen width. Square markers use
         * height as their side, and CENTER bands stretch to the full width.
         */
        private int width = 0;
        private int height = 0;

        public CalendarAdapter(Context context, List<DateEntity> data) {
            this.context = context;
            this.data = data;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // Divides the screen width, less a 12dp margin, into seven columns. If dp2px(12) gives
            // 36 on a 1080-pixel screen, width is 1044 / 7 = 149 and height is 119.
            width = (outMetrics.widthPixels - DensityUtils.dp2px(12)) / 7;
            height = (int) (width * 0.8);
        }

        @Override
        public int getCount() {
            if (data == null) {
                return 0;
            } else {
                return data.size();
            }
        }

        @Override
        public DateEntity getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        /**
         * Clears only the select flag, not the select status. getView checks isSelect before the
         * status, so a leftover status is never drawn.
         */
        public void clearStatue() {
            for (DateEntity date : data) {
                date.setSelect(false);
            }
            notifyDataSetChanged();
        }

        /**
         * 清除选择状态
         */
        public List<DateEntity> getClearStatueDate() {
            // Does the same clearing as clearStatue but without notifying, and returns the live
            // list so the caller can store it back into mData.
            for (DateEntity date : data) {
                date.setSelect(false);
            }
            return data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // convertView is not reused, so each call inflates a new cell and re-applies every
            // size and visibility from the entity's current state.
            View view = View.inflate(context, R.layout.calenader_month_item, null);
            TextView showDate = view.findViewById(R.id.showNumber);
            View bgEventView = view.findViewById(R.id.bgViewEvent);
            View bgSelectView = view.findViewById(R.id.bgViewSelect);
            //当天
            View bgToadyView = view.findViewById(R.id.bgToadyView);

            ImageView bgToday = view.findViewById(R.id.today);
            FrameLayout.LayoutParams eventViewParams = (FrameLayout.LayoutParams) bgEventView.getLayoutParams();
            FrameLayout.LayoutParams selectViewParams = (FrameLayout.LayoutParams) bgSelectView.getLayoutParams();
            FrameLayout.LayoutParams todayViewParams = (FrameLayout.LayoutParams) bgToadyView.getLayoutParams();
            eventViewParams.width = height;
            eventViewParams.height = height;
            selectViewParams.width = height;
            selectViewParams.height = height;
            // The today ring is drawn 15 pixels smaller than the other markers and is always
            // centred.
            todayViewParams.width = height - 15;
            todayViewParams.height = height - 15;
            final DateEntity date = getItem(position);
            showDate.setText("" + date.getNumber());
            if (date.isToday()) {
                bgToday.setVisibility(View.VISIBLE);
                todayViewParams.gravity = Gravity.CENTER;
                bgToadyView.setVisibility(View.VISIBLE);
                bgToadyView.setBackgroundResource(R.drawable.circle_bg_3);
                bgToadyView.setLayoutParams(todayViewParams);
            } else {
                bgToday.setVisibility(View.INVISIBLE);
                bgToadyView.setVisibility(View.INVISIBLE);
            }
            if (date.isSelect()) {
                // The selection marker replaces the today ring on a selected today cell. The today
                // icon stays visible.
                if (date.isToday()) {
                    bgToadyView.setVisibility(View.INVISIBLE);
                }
                if (date.getSelectStatue() == Statue.NONE) {
                    selectViewParams.gravity = Gravity.CENTER;
                    bgSelectView.setBackgroundResource(R.drawable.circle_bg_1);
                } else if (date.getSelectStatue() == Statue.FIRST) {
                    // FIRST and LAST markers are pushed toward the neighbouring cell so they meet
                    // the full-width CENTER bands and form one continuous strip.
                    selectViewParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    bgSelectView.setBackgroundResource(R.drawable.first_select);
                } else if (date.getSelectStatue() == Statue.CENTER) {
                    selectViewParams.width = width;
                    selectViewParams.height = height;
                    // Positions 0 and 6 modulo 7 are the first (Sunday) and last columns of a grid
                    // row, so a band that wraps across rows gets its own drawable at the row
                    // edges.
                    if (position % 7 == 0) {
                        bgSelectView.setBackgroundResource(R.drawable.right_center_select);
                    } else if (position % 7 == 6) {
                        bgSelectView.setBackgroundResource(R.drawable.left_center_select);
                    } else {
                        bgSelectView.setBackgroundResource(R.drawable.center_select);
                    }
                } else if (date.getSelectStatue() == Statue.LAST) {
                    selectViewParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    bgSelectView.setBackgroundResource(R.drawable.last_select);
                }
                bgSelectView.setVisibility(View.VISIBLE);
            } else {
                bgSelectView.setVisibility(View.INVISIBLE);
            }
            // Event markers follow the same shape rules as selections, except that CENTER bands
            // use one drawable in every column.
            if (date.isEvent()) {
                if (date.getEventStatue() == Statue.NONE) {
                    eventViewParams.gravity = Gravity.CENTER;
                    bgEventView.setBackgroundResource(R.drawable.circle_bg);
                } else if (date.getEventStatue() == Statue.FIRST) {
                    eventViewParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    bgEventView.setBackgroundResource(R.drawable.first_event);
                } else if (date.getEventStatue() == Statue.CENTER) {
                    eventViewParams.width = width;
                    eventViewParams.height = height;
                    bgEventView.setBackgroundResource(R.drawable.center_event);
                } else if (date.getEventStatue() == Statue.LAST) {
                    eventViewParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    bgEventView.setBackgroundResource(R.drawable.last_event);
                }
                bgEventView.setVisibility(View.VISIBLE);
            } else {
                bgEventView.setVisibility(View.INVISIBLE);
            }
            bgEventView.setLayoutParams(eventViewParams);
            bgSelectView.setLayoutParams(selectViewParams);
            // Days of the displayed month are coloured by whether they are past; padding days from
            // the neighbouring months all share a third colour.
            if (date.isCurrentMonth()) {
                if (date.isPast()) {
                    showDate.setTextColor(getResources().getColor(R.color.color_24));
                } else {
                    showDate.setTextColor(getResources().getColor(R.color.color_19));
                }
            } else {
                showDate.setTextColor(getResources().getColor(R.color.color_30));
            }

            /**
             * 日期选择
             */
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position captured here indexes the list that was set when this cell was
                    // built.
                    refreshDateEntityStatue(position);
                }
            });
            return view;
        }

        /**
         * 更新当前天数选择状态
         */
        private void refreshDateEntityStatue(int position) {
            DateEntity entity = getItem(position);
            // Single mode clears every selection first, so the toggle below always ends with the
            // clicked day selected. Past days can be chosen here, and the view closes right away.
            if (getCalendarMode() == SINGLE_MODE) {

                for (DateEntity en : data) {
                    en.setSelect(false);
                }
                entity.setSelect(!entity.isSelect());
                data.set(position, entity);
                notifyDataSetChanged();
                openOrCloseCalendar(false);
                if (mListener != null) {
                    mListener.onSelectSuccess(copyCalendar(entity.getDate()), null);
                }
            } else {
                // Multiple mode ignores clicks on past days. A click toggles the day, then the
                // selection is rebuilt as a single contiguous range.
                if (!entity.isPast()) {
                    entity.setSelect(!entity.isSelect());
                    data.set(position, entity);
                    // All range statuses are reset so that the marking below starts from scratch.
                    for (int i = 0, num = getCount(); i < num; i++) {
                        DateEntity dateEntity = getItem(i);
                        dateEntity.setSelectStatue(Statue.NONE);
                        data.set(i, dateEntity);
                    }
                    // 取消选中晚于当前点击日期的日期
                    for (int i = 0, count = getCount(); i < count; i++) {
                        DateEntity dateEntity = getItem(i);
                        // Any selected day later than the clicked one is dropped, so a click can
                        // only shorten the range from the right or start a new one.
                        if (dateEntity.isSelect() &&
                                (dateEntity.getDate().getTimeInMillis() - entity.getDate().getTimeInMillis()) > 0) {
                            dateEntity.setSelect(false);
                            dateEntity.setSelectStatue(Statue.NONE);
                            data.set(i, dateEntity);
                        }
                    }

                    // The grid is in date order, so the first selected index is the start of the
                    // range and the last selected index is its end. lastIndex stays -1 when only
                    // one day is selected.
                    int firstIndex = -1;
                    int lastIndex = -1;
                    for (int i = 0, count = getCount(); i < count; i++) {
                        DateEntity dateEntity = getItem(i);
                        if (dateEntity.isSelect()) {
                            if (firstIndex == -1) {
                                firstIndex = i;
                            } else {
                                lastIndex = i;
                            }
                        }
                    }
                    // Example: with 5 selected, a click on 9 fills 5 as FIRST, 6 to 8 as CENTER
                    // and 9 as LAST. A later click on 7 unselects it and drops 8 and 9, leaving 5
                    // as FIRST and 6 as LAST.
                    if (firstIndex != -1 && lastIndex != -1) {
                        for (int i = firstIndex; i <= lastIndex; i++) {
                            DateEntity dateEntity = getItem(i);
                            if (i == firstIndex) {
                                dateEntity.setSelectStatue(Statue.FIRST);
                            } else if (i == lastIndex) {
                                dateEntity.setSelectStatue(Statue.LAST);
                            } else {
                                dateEntity.setSelectStatue(Statue.CENTER);
                            }
                            dateEntity.setSelect(true);
                            data.set(i, dateEntity);
                        }
                    }

                    if (firstIndex == -1 && lastIndex == -1) {
                        setHintText(null, null);
                    }
                    if (firstIndex != -1 && lastIndex == -1) {
                        setHintText(data.get(firstIndex).getDate(), null);
                    }
                    if (firstIndex != -1 && lastIndex != -1) {
                        setHintText(data.get(firstIndex).getDate(), data.get(lastIndex).getDate());
                    }
                    notifyDataSetChanged();

                }
            }

        }

        /**
         * 选中日期的集合
         */
        public List<Calendar> getSelectDateList() {
            // Returned in grid order, which is chronological, so the first and last entries are
            // the range ends.
            List<Calendar> data = new ArrayList<>();
            for (DateEntity dateEntity : this.data) {
                if (dateEntity.isSelect()) {
                    data.add(dateEntity.getDate());
                }
            }
            return data;
        }

        /**
         * 设置数据源
         */
        public void setData(List<DateEntity> data) {
            this.data = data;
            notifyDataSetChanged();
        }

    }

    /**
     * Copies only the year, month and day. The hours, minutes and seconds come from the moment of
     * the call.
     */
    public Calendar copyCalendar(Calendar calendar) {
        Calendar copy = Calendar.getInstance();
        copy.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        copy.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        copy.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        return copy;
    }

    public int getCurrentYear() {
        return mCurrentCalendar.get(Calendar.YEAR);
    }

    public int getCurrentMonth() {
        // Zero-based, as Calendar.MONTH is.
        return mCurrentCalendar.get(Calendar.MONTH);
    }

    public void setOnSelectSuccessListener(CalendarViewChangedListener listener) {
        mListener = listener;
    }

    /**
     * Updates the hint bar. With no dates it hides the OK button. Otherwise it shows the button
     * and formats the month and day of one date or of both ends. A null start with a non-null end
     * changes nothing.
     */
    private void setHintText(Calendar start, Calendar end) {
        if (start == null && end == null) {
            mBtnOk.setVisibility(GONE);
            mtvShowHint.setText(R.string.no_select_date_hint);
        } else if (start != null && end == null) {
            mBtnOk.setVisibility(VISIBLE);
            StringBuilder builder = new StringBuilder(32);
            builder.append(start.get(Calendar.MONTH) + 1).append(getString(R.string.month))
                    .append(start.get(Calendar.DAY_OF_MONTH)).append(getString(R.string.days));
            mtvShowHint.setText(getString(R.string.select_date_hint, builder.toString()));
        } else if (start != null) {
            mBtnOk.setVisibility(VISIBLE);
            StringBuilder builder = new StringBuilder(32);
            builder.append(start.get(Calendar.MONTH) + 1).append(getString(R.string.month))
                    .append(start.get(Calendar.DAY_OF_MONTH))
                    .append(getString(R.string.days)).append(getString(R.string.zhi));
            // Only the months are compared, so an end in the same month prints just its day. For
            // example, start 3/5 and end 3/9 give month 3, day 5, the range word, then day 9.
            if (start.get(Calendar.MONTH) == end.get(Calendar.MONTH)) {
                builder.append(end.get(Calendar.DAY_OF_MONTH)).append(getString(R.string.days));
            } else {
                builder.append(end.get(Calendar.MONTH) + 1).append(getString(R.string.month))
                        .append(end.get(Calendar.DAY_OF_MONTH)).append(getString(R.string.days));
            }
            mtvShowHint.setText(getString(R.string.select_date_hint, builder.toString()));
        }
    }

    private String getString(@StringRes int res) {
        return getResources().getString(res);
    }

    private String getString(@StringRes int res, Object... formatArgs) {
        return getResources().getString(res, formatArgs);
    }

    public int getCalendarMode() {
        return mCalendarMode;
    }

    @Override
    public void onClick(View v) {
        // The OK button commits the selection. Any other view routed here is treated as an arrow:
        // ivPrev goes back a month and everything else goes forward.
        if (v.getId() == R.id.btnCommit) {
            selectDate();
        } else {
            //重置当前日历数据
            clearSelectStatue();
            //每次更新日期
            if (v.getId() == R.id.ivPrev) {
                //切换上个月
                mCurrentCalendar.add(Calendar.MONTH, -1);
                if (mListener != null) {
                    mListener.onSelectPrevMonth(mCurrentCalendar.getTimeInMillis());
                }
            } else {
                mCurrentCalendar.add(Calendar.MONTH, 1);
                if (mListener != null) {
                    mListener.onSelectNextMonth(mCurrentCalendar.getTimeInMillis());
                }
            }
            //默认从一号开始显示这个月的日历
            Calendar cl = Calendar.getInstance();
            // The day is set to 1 before the year and month so that a day such as the 31st cannot
            // spill into the following month when the target month is shorter.
            cl.set(Calendar.DAY_OF_MONTH, 1);
            cl.set(Calendar.YEAR, mCurrentCalendar.get(Calendar.YEAR));
            cl.set(Calendar.MONTH, mCurrentCalendar.get(Calendar.MONTH));

            // Changing month drops the visible range, so the hint bar goes back to its empty
            // state.
            if (mCalendarMode == MULTIPLE_MODE) {
                setHintText(null, null);
            }
            //更新数据
            mAdapter.setData(getMonthToList(cl));
            mTvShowDate.setText(getResources().getString(R.string.select_date, mCurrentCalendar.get(Calendar.YEAR), mCurrentCalendar.get(Calendar.MONTH) + 1));
        }
    }

    /**
     * Runs before mCurrentCalendar moves, so the key names the month being left. Its selections
     * are cleared, and the list is written back only if that month is already cached.
     */
    private void clearSelectStatue() {
        StringBuilder builder = new StringBuilder(16);
        builder.append(mCurrentCalendar.get(Calendar.YEAR))
                .append("-").append(mCurrentCalendar.get(Calendar.MONTH));
        if (mData.containsKey(builder.toString())) {
            mData.put(builder.toString(), mAdapter.getClearStatueDate());
        }
    }

    /**
     * The OK button is shown only after setHintText has received a start date, which keeps
     * dateList non-empty here; get(0) would throw on an empty list.
     */
    private void selectDate() {
        if (mListener != null) {
            List<Calendar> dateList = mAdapter.getSelectDateList();
            // One selected day is reported alone. Otherwise the first and last days are reported
            // as the range ends.
            if (dateList.size() == 1) {
                mListener.onSelectSuccess(copyCalendar(dateList.get(0)), null);
            } else {
                mListener.onSelectSuccess(copyCalendar(dateList.get(0)), copyCalendar(dateList.get(dateList.size() - 1)));
            }
        }
        openOrCloseCalendar(false);
        // Selections are cleared in every cached month, not just the one on screen.
        for (Map.Entry<String, List<DateEntity>> maps : mData.entrySet()) {
            for (DateEntity date : maps.getValue()) {
                date.setSelect(false);
            }
        }
        mAdapter.clearStatue();
        setHintText(null, null);
    }

    /**
     * 打开或关闭日历
     */
    public void openOrCloseCalendar(boolean isFast) {
        // Toggles the view: it fades in from GONE and fades out otherwise, with a duration of 0
        // when isFast is true and 500 ms when it is false.
        AlphaAnimation animation;
        if (getVisibility() == View.GONE) {
            animation = new AlphaAnimation(0f, 1.0f);
        } else {
            animation = new AlphaAnimation(1.0f, 0.0f);
        }
        animation.setDuration(isFast ? 0 : 500);
        if (mListener != null) {
            // The listener receives the state the view is heading to, before the animation runs.
            mListener.openOrClose(getVisibility() == View.GONE);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility flips only when the animation ends, so the view stays visible while
                // it fades out.
                if (getVisibility() == View.GONE) {
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }
            }
        });
        startAnimation(animation);
    }


    /**
     * 更新当前日期的event状态
     */
    private void addEvenetFlag(List<DateEntity> dates) {
        // Resets the event flag and status on every cell of the displayed month, then copies the
        // status from any event date that CalendarUtils.isSameToday matches with the cell. Cells
        // with no match are left without an event.
        List<DateEntity> monthData = mAdapter.getData();
        Statue eventState = Statue.NONE;
        boolean isEvent = false;
        for (DateEntity date : monthData) {
            eventState = Statue.NONE;
            date.setEventStatue(eventState);
            date.setEvent(false);
            for (DateEntity dateEntity : dates) {
                if (CalendarUtils.isSameToday(dateEntity.getDate(), date.getDate())) {
                    isEvent = true;
                    eventState = dateEntity.getEventStatue();
                    break;
                } else {
                    isEvent = false;
                }
            }
            date.setEvent(isEvent);
            date.setEventStatue(eventState);
        }
        // The list is the same object already in the adapter, so this call mainly triggers a
        // redraw.
        mAdapter.setData(monthData);
    }

    /**
     * 得到手机当前月历的数据，默认从1-日期
     *
     * @param calendar 需要得到数据的日历传入的date精确到天即可
     */
    private List<DateEntity> getMonthToList(Calendar calendar) {
        // Returns the cached list for this key when there is one. Otherwise it moves the
        // argument's fields to build the grid, so callers must not reuse that Calendar.
        StringBuilder builder = new StringBuilder(16);
        builder.append(calendar.get(Calendar.YEAR))
                .append("-").append(calendar.get(Calendar.MONTH));
        List<DateEntity> data;
        if (mData.containsKey(builder.toString())) {
            data = mData.get(builder.toString());
        } else {
            int week = 0, maxNum = 0, lastWeek = 0;
            //第一天的星期
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so week - 1 is the number of
            // previous-month cells needed before the 1st in a Sunday-first row.
            week = calendar.get(Calendar.DAY_OF_WEEK);

            //得到这个月最后一天是多少号
            calendar.add(Calendar.MONTH, +1);
            // Stepping forward a month and back a day lands on the last day of the displayed
            // month, which gives maxNum and that day's weekday.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            maxNum = calendar.get(Calendar.DAY_OF_MONTH);
            lastWeek = calendar.get(Calendar.DAY_OF_WEEK);
            data = new ArrayList<>();
            // A 28-day month that starts on a Sunday fills exactly four rows with no padding. This
            // branch does not store its list in mData, so the month is rebuilt on every visit.
            if (week == Calendar.SUNDAY && maxNum == 28) {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                for (int i = 1; i < 29; i++) {
                    data.add(getDateEntity(calendar.getTimeInMillis(), i, true));
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }
            } else {
                //这个月一号之后的日期
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The calendar is not advanced past the last day, so the set just below resets it
                // to the 1st of the same month.
                for (int i = 1; i < maxNum + 1; i++) {
                    data.add(getDateEntity(calendar.getTimeInMillis(), i, true));
                    if (i != maxNum) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }
                }

                //这个月一号之前的日期
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Walks backwards from the last day of the previous month, inserting each day at
                // index 0, so the padding days end up in ascending order.
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                for (int i = 0; i < week - 1; i++) {
                    data.add(0, getDateEntity(calendar.getTimeInMillis(), calendar.get(Calendar.DAY_OF_MONTH), false));
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                }
                //这个月的下个月
                calendar.add(Calendar.MONTH, 2);
                // The calendar now sits in the previous month, so adding two months and setting
                // day 1 lands on the 1st of the month after the one displayed.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Pads the last row up to Saturday. Example: a 30-day month starting on Wednesday
                // gets 3 leading cells, ends on Thursday (5), and gets 2 trailing cells, for 35 in
                // all.
                for (int i = 0; i < 7 - lastWeek; i++) {
                    data.add(data.size(), getDateEntity(calendar.getTimeInMillis(), calendar.get(Calendar.DAY_OF_MONTH), false));
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }
                mData.put(builder.toString(), data);
            }
        }
        return data;
    }


    /**
     * Builds a cell for the given time. The first flag marks a day of the displayed month. The
     * second comes from CalendarUtils.compareToCalendar and is only set when the day is not today.
     * The third is set only for today.
     */
    private DateEntity getDateEntity(long currentTime, int i, boolean isCurrent) {
        //今天
        Calendar todayCal = Calendar.getInstance();
        //当前遍历的日历
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(currentTime);
        boolean isToady = CalendarUtils.isSameToday(todayCal, currentCal);
        //判断是否早于今天
        boolean compareToToday = CalendarUtils.compareToCalendar(currentCal, todayCal);
        if (isToady) {
            return new DateEntity(i, currentCal, isCurrent, false, true);
        } else if (compareToToday) {
            return new DateEntity(i, currentCal, isCurrent, true, false);
        } else {
            return new DateEntity(i, currentCal, isCurrent, false, false);
        }
    }

    /**
     * Orders entities by ascending millisecond time.
     */
    private class DateComparator implements Comparator<DateEntity> {
        public int compare(DateEntity d1, DateEntity d2) {
            return Long.compare(d1.getDate().getTimeInMillis(), d2.getDate().getTimeInMillis());
        }
    }
}

/*
 * Draws a draggable block over a one-day timeline where 60 dp stand for one hour and 1 dp for one
 * minute, and turns the block's top margin and height into a start and end time. setCurrentTime
 * places the block from two Calendars and snaps them to quarter hours. Three touch listeners then
 * resize the block from its top handle, resize it from its bottom handle, or move it whole, each
 * by rewriting its RelativeLayout params. After every touch event, showTime reads the params back
 * into mStartCalendar and mEndCalendar, updates the labels and checks for overlap with the ranges
 * passed to setEventRange. On finger lift, showTime feeds the times back into setCurrentTime,
 * which snaps the block again.
 */
package com.obrevan.shiju.widget;

import android.common.DensityUtils;
import android.common.log.Logger;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.DateRange;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * When inflated, the layout needs at least three children: index 1 holds the blocks for existing
 * events, and index 2 is the movable block that contains the handle, label, line and background
 * views looked up in init.
 */
public class ChildMoveRelativeLayout extends RelativeLayout {

    /**
     * 最小的topMargin
     */
    private static final int MIN_TOP_MARGIN = DensityUtils.dp2px(-10);

    /**
     * 最大的topMargin
     */
    private static final int MAX_TOP_MAGIN = DensityUtils.dp2px(1440) +
                                            DensityUtils.dp2px(10);

    /**
     * Labels inside the movable block: the HH:mm-HH:mm range, the duration text, and the text of
     * the conflict notice.
     */
    private TextView mTimeRangeTv;
    private TextView mTimeLengthTv;
    private TextView mConflictText;

    /**父视图*/
    private ScrollView mRootParent;

    /**
     * Times of the current selection. showTime overwrites only their hour and minute, so the
     * calendar day set in setCurrentTime is kept.
     */
    private Calendar mStartCalendar;
    private Calendar mEndCalendar;
    /**默认样式的高度*/
    private int mDefaultHeight = DensityUtils.dp2px(80);
    /**
     * Top margin of the movable block in pixels, shared by all three listeners and by the delayed
     * scroll. After setCurrentTime it equals 60 dp per hour plus 1 dp per minute of the start
     * time.
     */
    private int mTopMargin = 0;
    /**
     * Set only on ACTION_UP. It tells showTime to pass the computed times back to setCurrentTime
     * for snapping, and setCurrentTime clears it again so that the call does not recurse.
     */
    private boolean mIsUpdate;
    /**
     * Second child of the layout. It holds one inflated item per existing range, placed on the
     * same 1 dp per minute scale.
     */
    private RelativeLayout mEventRangeLayout;

    private View mMoveView;
    private View mLeftBottomBallView;
    private View mRightTopBallView;
    private View mConflictLayout;
    private View mBackgroundView;
    private View mTopLineView;
    private View mBottomLineView;

    /**
     * Finger raw Y minus the block's top margin at ACTION_DOWN. During a drag, topMargin = rawY -
     * mDistanceY keeps the block at the same offset under the finger.
     */
    private int mDistanceY;
    /**
     * Last raw Y seen by the top-handle listener. On each move, the difference to the new Y is
     * subtracted from the height.
     */
    private int mRightAndTopLastY = 0;
    /**
     * Last raw Y seen by the bottom-handle listener. On each move, the difference to the new Y is
     * added to the height.
     */
    private int mLeftAndBottomLastY;

    /**
     * Titles from the party type array. setEventRange indexes it with party type codes 1 to 8, so
     * the array needs at least eight entries.
     */
    private String[] mPartyType;

    /**
     * Existing ranges used by checkIsConflict. It is null when setEventRange received a null or
     * empty list.
     */
    private ArrayList<DateRange> mDateRangeDate;

    /**
     * Scrolls the parent ScrollView so that the block's top lines up with the top of the viewport.
     * mRootParent is used here without a null check, so setRootParent has to come first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 页面滑动显示当前时间或者刚刚创建的事件
            mRootParent.scrollTo(0, mTopMargin);
        }
    };

    public ChildMoveRelativeLayout(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChildMoveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildMoveRelativeLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init looks the children up by index, so it has to run here, after inflation has added
        // them.
        init();
        mPartyType = getResources().getStringArray(R.array.party_types_title_arrays);
    }


    private void init() {

        // 获取RelativeLayout中的子控件
        mEventRangeLayout = (RelativeLayout) getChildAt(1);
        // The casts and lookups rely on the child order and ids described for the class. A missing
        // child or id leaves a null reference, and the setOnTouchListener calls then fail.
        mMoveView = getChildAt(2);
        mMoveView.setOnTouchListener(new MoveViewTouchListener());

        mRightTopBallView = mMoveView.findViewById(R.id.rightAndTopView);
        mRightTopBallView.setOnTouchListener(new RightAndTopViewTouchListener());

        mLeftBottomBallView = mMoveView.findViewById(R.id.leftAndBottomView);
        mLeftBottomBallView.setOnTouchListener(new LeftAndBottomViewTouchListener());

        mTimeRangeTv = mMoveView.findViewById(R.id.timeRange);
        mTimeLengthTv = mMoveView.findViewById(R.id.timeLength);

        mBackgroundView = mMoveView.findViewById(R.id.backgroundView);
        mTopLineView = mMoveView.findViewById(R.id.topLineView);
        mBottomLineView = mMoveView.findViewById(R.id.bottomLineView);
        mConflictLayout = mMoveView.findViewById(R.id.conflictLayout);
        mConflictText = mMoveView.findViewById(R.id.tvConflictText);
    }


    /**
     * 设置显示的日程时间段
     * @param beginCalendar 开始时间
     * @param endCalendar 结束时间
     * @param showAni 是否延时滚动到该时间段
     */
    public void setCurrentTime(Calendar beginCalendar, Calendar endCalendar, boolean showAni) {
        // Without an end time the block keeps the default 80 dp, which is the 60 dp of one hour
        // plus the 20 dp that showTime removes from the bottom.
        int height = mDefaultHeight;//获取高度
        // A null start means the current time.
        if (beginCalendar == null) {
            beginCalendar = copyCalendar(Calendar.getInstance());
        }
        if (endCalendar == null) {
            mStartCalendar = copyCalendar(beginCalendar);
            // The start is now plus ten minutes, rounded to the nearest quarter hour. For 9:47
            // this gives 9:57, and 57/15 = 3.8 rounds to 4, so the minute becomes 60, which the
            // lenient Calendar rolls to 10:00. The end is one hour later, 11:00.
            mStartCalendar.add(Calendar.MINUTE, 10);
            int minu = mStartCalendar.get(Calendar.MINUTE);
            double s = (double) minu / 15;
            long ss = Math.round(s);
            minu = (int) (15 * ss);
            mStartCalendar.set(Calendar.MINUTE, minu);

            mEndCalendar = copyCalendar(mStartCalendar);
            mEndCalendar.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            // The passed Calendars are stored as they are, so the snapping here and the later
            // updates in showTime also change the caller's objects.
            mStartCalendar = beginCalendar;
            mEndCalendar = endCalendar;

            // Both ends are rounded to the nearest quarter hour in the same way.
            int minu = mStartCalendar.get(Calendar.MINUTE);
            double s = (double) minu / 15;
            long ss = Math.round(s);
            minu = (int) (15 * ss);
            mStartCalendar.set(Calendar.MINUTE, minu);

            minu = mEndCalendar.get(Calendar.MINUTE);
            s = (double) minu / 15;
            ss = Math.round(s);

            // An end in the 23 o'clock hour that would round up to 24:00, such as 23:55, is held
            // at 23:45 so that the end stays on the same day.
            if (mEndCalendar.get(Calendar.HOUR_OF_DAY) == 23 && ss == 4) {
                ss = 3;
            }
            minu = (int) (15 * ss);
            mEndCalendar.set(Calendar.MINUTE, minu);

            // Height is the duration in minutes as dp plus 20 dp. For example, 10:00 to 11:30
            // gives 90 + 20 = 110 dp.
            long mm = (mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis()) / 1000 / 60;
            height = DensityUtils.dp2px(mm) + DensityUtils.dp2px(20);
        }

        int hours = mStartCalendar.get(Calendar.HOUR_OF_DAY);
        int ninutes = mStartCalendar.get(Calendar.MINUTE);
        // Example: a start of 10:15 gives 600 + 15 = 615 dp from the top of the day column.
        mTopMargin = DensityUtils.dp2px(60) * hours + DensityUtils.dp2px(1) * ninutes;//获取顶部的距离

        // 设置日程位置布局
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMoveView.getLayoutParams();
        layoutParams.topMargin = mTopMargin;
        layoutParams.height = height;
        mMoveView.setLayoutParams(layoutParams);
        invalidate();

        // Cleared before showTime runs, so that showTime does not call back into this method.
        mIsUpdate = false;

        Logger.error("ChildMove", "mTopMargin = " + mTopMargin);
        Logger.error("ChildMove", "layoutParams.height = " + layoutParams.height);

        // 显示时间
        showTime();

        // The scroll runs 200 ms later, through a Handler on the calling thread's Looper.
        if (showAni) {
            new Handler().postDelayed(runnable, 200);
        }
    }

    /**
     * Builds a new Calendar from the source's year through second fields. Milliseconds and time
     * zone come from the fresh instance, not from source.
     */
    private Calendar copyCalendar(Calendar source) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, source.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, source.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, source.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, source.get(Calendar.SECOND));

        return calendar;
    }

    /**
     * Without this call, drags cannot stop the ScrollView from intercepting touches, and the
     * delayed scroll in setCurrentTime has no target.
     */
    public void setRootParent(ScrollView rootParent) {
        mRootParent = rootParent;
    }

    /**
     * 拖动顶部圆点，调整开始时间
     */
    private class RightAndTopViewTouchListener implements View.OnTouchListener {

        /**
         * Top-handle drag: the top edge follows the finger while the height changes by the
         * opposite amount, so the bottom edge stays in place. Once the height reaches its floor of
         * mDefaultHeight, the whole block moves instead.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // getRawY is relative to the screen, so it follows the finger while the handle moves.
            int Y = (int) event.getRawY();
            int action = event.getAction();//事件

            // Masking with ACTION_MASK drops the pointer index bits, so the cases match whichever
            // pointer is involved.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mIsUpdate = false;
                    if (mRootParent != null) {
                        // Keeps the ScrollView from taking the gesture as a scroll while the
                        // handle is dragged.
                        mRootParent.requestDisallowInterceptTouchEvent(true);
                    }
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mMoveView
                            .getLayoutParams();
                    mRightAndTopLastY = Y;
                    mDistanceY =  Y - lParams.topMargin;
                    break;

                case MotionEvent.ACTION_UP:
                    //抬起后在showTime中按刻度重新对齐位置
                    mIsUpdate = true;
                    if (mRootParent != null) {
                        mRootParent.requestDisallowInterceptTouchEvent(false);
                    }
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mMoveView
                            .getLayoutParams();
                    // On lift, a negative top snaps to MIN_TOP_MARGIN. A bottom past MAX_TOP_MAGIN
                    // pushes the top up so that top plus height stays within the day, and the
                    // height itself is left unchanged.
                    mTopMargin = (Y - mDistanceY) < 0 ? MIN_TOP_MARGIN
                            :(Y - mDistanceY);
                    mTopMargin = (mTopMargin + layoutParams1.height) > MAX_TOP_MAGIN?
                            (MAX_TOP_MAGIN - layoutParams1.height) : mTopMargin;
                    layoutParams1.topMargin = mTopMargin;
                    mMoveView.setLayoutParams(layoutParams1);

                    Logger.error("ChildMove", "mTopMargin = " + mTopMargin);
                    Logger.error("ChildMove", "layoutParams.height = " + layoutParams1.height);
                    break;

                case  MotionEvent.ACTION_MOVE:

                    mIsUpdate = false;
                    if (mRootParent != null) {
                        mRootParent.requestDisallowInterceptTouchEvent(true);
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMoveView
                            .getLayoutParams();
                    mTopMargin = (Y - mDistanceY) < 0 ? MIN_TOP_MARGIN
                            :(Y - mDistanceY);
                    // Moving up makes Y smaller, so the height grows: a 30 px rise adds 30 px to
                    // the height.
                    layoutParams.height -= Y - mRightAndTopLastY;
                    layoutParams.height = layoutParams.height < mDefaultHeight ? mDefaultHeight : layoutParams.height;
                    mTopMargin = (mTopMargin + layoutParams.height) > MAX_TOP_MAGIN? (MAX_TOP_MAGIN - layoutParams.height) : mTopMargin;
                    layoutParams.topMargin = mTopMargin;
                    mMoveView.setLayoutParams(layoutParams);
                    // Stored after the update so that the next move applies only the new delta.
                    mRightAndTopLastY = Y;
                    Logger.error("ChildMove", "mTopMargin = " + mTopMargin);
                    Logger.error("ChildMove", "layoutParams.height = " + layoutParams.height);
                    break;
            }
            // Runs for every event, so the labels and conflict colors follow the drag live. On
            // ACTION_UP it also snaps the times through setCurrentTime.
            showTime();
            invalidate();
            // Returning true claims the gesture, so the later MOVE and UP events come back to this
            // listener.
            return true;
        }
    }
    /**拖动底部圆点，调整结束时间*/
    private class LeftAndBottomViewTouchListener implements View.OnTouchListener {

        /**
         * Bottom-handle drag: the top stays where it was at ACTION_DOWN and only the height
         * follows the finger. The height is floored at mDefaultHeight and capped so that the
         * bottom never goes past MAX_TOP_MAGIN.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int Y = (int) event.getRawY();
            int action = event.getAction();//事件

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mIsUpdate = false;
                    /**禁止scrollview拦截触摸事件，由当前view处理拖动*/
                    if (mRootParent != null) {
                        mRootParent.requestDisallowInterceptTouchEvent(true);
                    }
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mMoveView
                            .getLayoutParams();
                    // Reloads mTopMargin from the params, so the height caps below work from the
                    // block's actual top.
                    mTopMargin = lParams.topMargin;
                    mLeftAndBottomLastY = Y;
                    break;

                case MotionEvent.ACTION_UP:
                    //抬起后在showTime中按刻度重新对齐位置
                    mIsUpdate = true;
                    /**恢复scrollview的onTouchEvent*/
                    if (mRootParent != null) {
                        mRootParent.requestDisallowInterceptTouchEvent(false);
                    }
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mMoveView
                            .getLayoutParams();
                    Logger.error("ChildMove", "layoutParams1.height = " + layoutParams1.height);
                    Logger.error("ChildMove", "mTopMargin = " + mTopMargin);
                    Logger.error("ChildMove", "MAX_TOP_MAGIN = " + MAX_TOP_MAGIN);
                    // On lift only the height cap is applied; the top is not touched.
                    layoutParams1.height = (layoutParams1.height + mTopMargin) > MAX_TOP_MAGIN? (MAX_TOP_MAGIN - mTopMargin) : layoutParams1.height;
                    mMoveView.setLayoutParams(layoutParams1);
                    Logger.error("ChildMove", "mTopMargin = " + mTopMargin);
                    Logger.error("ChildMove", "layoutParams.height = " + layoutParams1.height);
                    break;

                case  MotionEvent.ACTION_MOVE:
                    mIsUpdate = false;
                    if (mRootParent != null) {
                        mRootParent.requestDisallowInterceptTouchEvent(true);
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMoveView
                            .getLayoutParams();
                    // Moving down adds the same number of pixels to the height.
                    layoutParams.height += Y - mLeftAndBottomLastY;
                    layoutParams.height = layoutParams.height < mDefaultHeight ? mDefaultHeight : layoutParams.height;
                    layoutParams.height = (layoutParams.height + mTopMargin) > MAX_TOP_MAGIN? (MAX_TOP_MAGIN - mTopMargin) : layoutParams.height;
                    mTopMargin = (mTopMargin + layoutParams.height) > MAX_TOP_MAGIN?
                            (MAX_TOP_MAGIN - layoutParams.height) : mTopMargin;
                    layoutParams.topMargin = mTopMargin;
                    mMoveView.setLayoutParams(layoutParams);
                    mLeftAndBottomLastY = Y;

                    Logger.error("ChildMove", "mTopMargin = " + mTopMargin);
                    Logger.error("ChildMove", "layoutParams.height = " + layoutParams.height);
                    break;
            }

            //showTime 显示当前时间
            showTime();
            invalidate();
            return true;
        }
    }

    /**
     * 移动布局
     */
    private class MoveViewTouchListener implements View.OnTouchListener {

        /**
         * Whole-block drag: only the top margin changes, clamped below at MIN_TOP_MARGIN and above
         * at MAX_TOP_MAGIN minus the height. The height is kept.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int Y = (int) event.getRawY();
            int action = event.getAction();//事件

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mIsUpdate = false;
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                            .getLayoutParams();
                    mDistanceY =  Y - lParams.topMargin;
                    if (mRootParent != null) {
                        mRootParent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    //抬起后在showTime中按刻度重新对齐位置
                    mIsUpdate = true;

                    if (mRootParent != null) {
                        mRootParent.requestDisallowInterceptTouchEvent(false);
                    }
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();

                    mTopMargin = (Y - mDistanceY) < 0 ? MIN_TOP_MARGIN
                            :(Y - mDistanceY);
                    mTopMargin = (mTopMargin + layoutParams1.height) > MAX_TOP_MAGIN?
                            (MAX_TOP_MAGIN - layoutParams1.height) : mTopMargin;
                    layoutParams1.topMargin = mTopMargin;
                    view.setLayoutParams(layoutParams1);
                    break;

                case  MotionEvent.ACTION_MOVE:
                    mIsUpdate = false;
                    if (mRootParent != null) {
                        mRootParent.requestDisallowInterceptTouchEvent(true);
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                            .getLayoutParams();
                    mTopMargin = (Y - mDistanceY) < 0 ? MIN_TOP_MARGIN
                            :(Y - mDistanceY);
                    // Example: with a 110 dp block and a limit of 1450 dp, the top can go no lower
                    // than 1340 dp.
                    mTopMargin = (mTopMargin + layoutParams.height) > MAX_TOP_MAGIN?
                            (MAX_TOP_MAGIN - layoutParams.height) : mTopMargin;
                    layoutParams.topMargin = mTopMargin;
                    view.setLayoutParams(layoutParams);
                    break;
            }

            //showTime 显示当前时间
            showTime();
            invalidate();
            return true;
        }
    }


    /**
     * 根据布局位置计算并显示时间段
     */
    private void showTime() {
        RelativeLayout.LayoutParams clampParams = (RelativeLayout.LayoutParams) mMoveView.getLayoutParams();
        // A block reaching past MAX_TOP_MAGIN is shifted up by the overflow, so its bottom sits
        // exactly on the limit.
        if ((clampParams.height + clampParams.topMargin) >= MAX_TOP_MAGIN)
            clampParams.topMargin -= (clampParams.topMargin + clampParams.height - MAX_TOP_MAGIN);
        // A top above MIN_TOP_MARGIN resets the block to start 5 px below that limit and stretch
        // down to MAX_TOP_MAGIN.
        if (clampParams.topMargin < MIN_TOP_MARGIN){
            clampParams.topMargin = MIN_TOP_MARGIN + 5;
            clampParams.height = MAX_TOP_MAGIN - clampParams.topMargin;
        }
        mMoveView.setLayoutParams(clampParams);


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMoveView
                .getLayoutParams();

        StringBuilder sb = new StringBuilder(128);
        // Converting the top back to dp gives minutes after midnight at 1 dp per minute. Negative
        // values get 9 added.
        int y = DensityUtils.px2dp(layoutParams.topMargin);
        if (y < 0) {
            y += 9;
        }

        //当前日历的开始的高度
        int startPoint = y;
        y += DensityUtils.px2dp(layoutParams.height);
        int endPoint = y;

        // Removes the 20 dp that setCurrentTime adds to every height. A 110 dp block at 600 dp
        // therefore reads 600 to 690, which is 10:00-11:30.
        endPoint -= 20;

        int startTimeMinutes = startPoint;//开始时间距离0点有多少分钟
        int startHours = startTimeMinutes/60;//时
        int startMinutes = startTimeMinutes%60;//分
        // Single-digit parts get a leading zero, giving for example 09:05.
        sb.append((startHours > 9 ? (""+startHours) : ("0"+startHours))).append(":")
                .append((startMinutes > 9 ? (""+startMinutes) : ("0"+startMinutes))).append("-");

        int endTimeMinutes = endPoint;//结束时间距离0点有多少分钟

        int endHours = endTimeMinutes/60;//时
        int endMinutes = endTimeMinutes%60;//分
        sb.append((endHours > 9 ? (""+endHours) : ("0"+endHours))).append(":")
                .append((endMinutes > 9 ? (""+endMinutes) : ("0"+endMinutes)));

        // Only hour and minute are written, so each Calendar keeps its date.
        mStartCalendar.set(Calendar.HOUR_OF_DAY, startHours);
        mStartCalendar.set(Calendar.MINUTE, startMinutes);

        mEndCalendar.set(Calendar.HOUR_OF_DAY, endHours);
        mEndCalendar.set(Calendar.MINUTE, endMinutes);

        mTimeRangeTv.setText(sb.toString());
        sb.delete(0, sb.length());

        // The duration borrows an hour when the minutes go negative. For 09:45-10:15, 15 - 45 =
        // -30 becomes 30 minutes and 1 - 1 = 0 hours, so only the minute part is shown. A zero
        // duration leaves the label empty.
        int minute = endMinutes - startMinutes;
        int hour = 0;
        if (minute < 0) {
            minute = 60 + minute;
            hour = -1;
        }
        hour += (endHours - startHours);
        if (hour > 0) {
            sb.append(hour).append(getResources().getString(R.string.hours));
        }

        if (minute > 0) {
            sb.append(minute).append(getResources().getString(R.string.minute));
        }
        mTimeLengthTv.setText(sb.toString());

        /** 判断当前日程是否与已存在日程冲突 */
        boolean isConflict = checkIsConflict();
        // 刷新背景色
        refreshViewBackground(isConflict);

        // On lift, setCurrentTime snaps both times to quarter hours and rebuilds the layout. It
        // clears mIsUpdate before calling showTime again, which ends the cycle.
        if (mIsUpdate) {
            setCurrentTime(mStartCalendar, mEndCalendar, false);
        }
    }

    /**
     * 判断当前时间段是否与已有时间段存在冲突
     * @return true 当前时间段与已存在时间段重复
     */
    private boolean checkIsConflict() {

        // Each existing range is tested in turn, and the first overlap ends the loop with true.
        // Ranges that only touch, such as 10:00-11:00 against 11:00-12:00, do not count as a
        // conflict.
        boolean isConflict = false;

        if (!ListUtils.isEmpty(mDateRangeDate)) {
            for (DateRange date : mDateRangeDate) {
                // time1 stays 0 unless the new start is after the existing start. In that case it
                // is negative exactly when the new start falls before the existing end, which is
                // an overlap. time2 mirrors this for the end. Example: with existing 10:00-11:00
                // and new 10:30-11:30, time1 = -30 min, so there is a conflict.
                long time1 = 0;
                long time2 = 0;
                if (mStartCalendar.getTimeInMillis() - date.getStartCal().getTimeInMillis() > 0) {
                    // 新建日程开始时间 > 已有时间段的开始时间
                    time1 = mStartCalendar.getTimeInMillis() - date.getEndCal().getTimeInMillis();
                }

                if (mEndCalendar.getTimeInMillis() - date.getEndCal().getTimeInMillis() < 0) {
                    // 新建日程结束时间 < 已有时间段的结束时间
                    time2 = date.getStartCal().getTimeInMillis() - mEndCalendar.getTimeInMillis();
                }

                // This branch catches a new range that encloses or matches an existing one, which
                // neither time1 nor time2 can detect.
                if (mStartCalendar.getTimeInMillis() - date.getStartCal().getTimeInMillis() <= 0
                        && mEndCalendar.getTimeInMillis() - date.getEndCal().getTimeInMillis() >= 0) {
                    // 新建日程开始时间 <= 已有时间段的开始时间 且 新建日程结束时间 >= 已有时间段的结束时间
                    isConflict = true;
                    break;
                }

                // Both values non-negative means that neither end of the new range lies inside
                // this existing range.
                if (time1 >= 0 && time2 >= 0) {
                    continue;
                }
                isConflict = true;
                break;
            }
        }

        return isConflict;
    }

    /**
     * 设置背景色，以区分当前选择的时间是否可用
     * @param isConflict true - 时间冲突
     */
    private void refreshViewBackground(boolean isConflict) {
        if (isConflict) {
            // 时间与已存在时间段冲突时，使用冲突样式
            mBackgroundView.setBackgroundColor(getColor(R.color.color_12_translation));
            mTopLineView.setBackgroundColor(getColor(R.color.color_12));
            mBottomLineView.setBackgroundColor(getColor(R.color.color_12));
            mRightTopBallView.setBackgroundResource(R.drawable.bg_move_view_conflict);
            mLeftBottomBallView.setBackgroundResource(R.drawable.bg_move_view_conflict);
            mTimeLengthTv.setTextColor(getColor(R.color.color_19));
            mTimeRangeTv.setTextColor(getColor(R.color.color_19));

            // 时间段长度 >= 2小时
            long timeLength = (mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis()) /
                    1000 / 60 / 60;
            // The duration is counted in whole hours by integer division, so 1 h 59 min counts as
            // 1 and the notice stays hidden.
            if (timeLength >= 2) {
                mConflictLayout.setVisibility(VISIBLE);
            }
            else {
                mConflictLayout.setVisibility(GONE);
            }
        }
        else {
            // 时间无冲突，使用正常样式
            mBackgroundView.setBackgroundColor(getColor(R.color.color_7_translation));
            mTopLineView.setBackgroundColor(getColor(R.color.color_7));
            mBottomLineView.setBackgroundColor(getColor(R.color.color_7));
            mRightTopBallView.setBackgroundResource(R.drawable.bg_move_view_normal);
            mLeftBottomBallView.setBackgroundResource(R.drawable.bg_move_view_normal);
            mTimeLengthTv.setTextColor(getColor(R.color.color_28));
            mTimeRangeTv.setTextColor(getColor(R.color.color_28));
            mConflictLayout.setVisibility(GONE);
        }
    }

    private int getColor(@ColorRes int res) {
        // Uses the Resources.getColor(int) form, which takes no theme.
        return getContext().getResources().getColor(res);
    }

    /**
     * Rebuilds all event blocks from the list, then calls showTime to redo the conflict check.
     * showTime reads the selection Calendars, so setCurrentTime must have run first.
     */
    public void setEventRange(ArrayList<DateRange> dateRange) {
        // A null or empty list clears both the drawn blocks and the ranges used by the conflict
        // check.
        if (ListUtils.isEmpty(dateRange)) {
            mDateRangeDate = null;
            mEventRangeLayout.removeAllViews();
            invalidate();
            return;
        }

        // The list is kept by reference, so later changes to it affect later conflict checks.
        mDateRangeDate = dateRange;
        mEventRangeLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (DateRange date : dateRange) {
            Calendar calendar = date.getStartCal();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            Calendar endCal = date.getEndCal();
            View v = inflater.inflate(R.layout.conflict_item_layout, null, false);
            TextView mTVTimeRange = v.findViewById(R.id.tvConflictRange);
            TextView mTVTimeLength = v.findViewById(R.id.tvConflictLength);
            TextView mTVItemContent = v.findViewById(R.id.tvConflictContent);
            // Codes 1 to 8 pick titles 0 to 7, and an empty code picks title index 7. A code
            // outside 1 to 8, or one that fails to parse, leaves the item's inflated text, because
            // parse errors are swallowed by the empty catch.
            try {
                if (!TextUtils.isEmpty(date.getPartyType())) {
                    int what = Integer.parseInt(date.getPartyType());
                    if (what >= 1 && what <= 8) {
                        mTVItemContent.setText(mPartyType[what - 1]);
                    }
                }
                else {
                    mTVItemContent.setText(mPartyType[7]);
                }

            } catch (Exception e) {

            }

            mTVTimeRange.setText(getTimeRange(calendar, endCal));
            mTVTimeLength.setText(getTimeLength(calendar, endCal));

            // Event blocks use the plain duration as their height, without the 20 dp added to the
            // movable block. For example, 10:30 to 11:15 gives a 45 dp block at a 630 dp top
            // margin.
            long timeDiff = (endCal.getTimeInMillis() - calendar.getTimeInMillis()) / 1000 / 60;
            int height = DensityUtils.dp2px(timeDiff);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, height);
            params.topMargin = DensityUtils.dp2px(hour * 60 + minute);
            mEventRangeLayout.addView(v, params);
            invalidate();
        }

        showTime();

    }

    private String getTimeRange(Calendar beginCalendar, Calendar endCalendar) {
        StringBuffer range = new StringBuffer(32);
        range.append(CalendarUtils.getHM(beginCalendar))
                .append(" - ")
                .append(CalendarUtils.getHM(endCalendar));
        return range.toString();
    }

    /**
     * Splits the duration in millis into whole hours and remaining minutes, dropping seconds. For
     * example, 90 minutes gives "1" plus the hours text, then "30" plus the minute text; zero
     * gives an empty string.
     */
    private String getTimeLength(Calendar beginCalendar, Calendar endCalendar) {

        long timeLength = endCalendar.getTimeInMillis() - beginCalendar.getTimeInMillis();

        int hours = (int) (timeLength / 1000 / 60 / 60);
        int minutes = (int) (timeLength / 1000 / 60 % 60);
        StringBuffer time = new StringBuffer(16);
        if (hours > 0)
            time.append(hours).append(getResources().getString(R.string.hours));
        if (minutes > 0)
            time.append(minutes).append(getResources().getString(R.string.minute));

        return time.toString();
    }

    /**
     * Returns the selection as epoch millis. The value is valid only after setCurrentTime has
     * created the Calendars.
     */
    public long getStartDate() {
        return mStartCalendar.getTimeInMillis();
    }

    public long getEndDate() {
        return mEndCalendar.getTimeInMillis();
    }
}

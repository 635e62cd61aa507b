/*
 * Models one cell of a calendar grid: the day number, its Calendar, and flags for whether it
 * belongs to the month shown, is selected, lies before now, is today or has an event. The two
 * Statue fields record where the day sits inside a run of selected days or event days. The class
 * computes nothing itself; constructors and setters set every value.
 */
package com.obrevan.shiju.entity;

import java.util.Calendar;

public class DateEntity {
    /**
     * A day's position inside a run of consecutive days: FIRST, CENTER or LAST. NONE means it is
     * not part of a run and is the default for both positions.
     */
    public enum Statue{
        NONE,
        FIRST,
        CENTER,
        LAST
    }
    private int number; //天
    private Calendar date;  //时间
    private boolean isCurrentMonth; //是否是当前月
    private boolean isSelect = false;   //是否选中
    private boolean isPast = false;  //是否是当前时间之前的日期;
    /**
     * Both default to false; with the no-arg constructor, number is 0 and date is null as well.
     */
    private boolean isToday = false;
    private boolean isEvent = false;
    private Statue selectStatue = Statue.NONE;
    private Statue eventStatue = Statue.NONE;

    public Statue getEventStatue() {
        return eventStatue;
    }

    public void setEventStatue(Statue eventStatue) {
        this.eventStatue = eventStatue;
    }

    public void setToday(boolean today) {
        isToday = today;
    }

    public void setSelectStatue(Statue selectStatue) {
        this.selectStatue = selectStatue;
    }

    public Statue getSelectStatue() {
        return selectStatue;
    }

    public DateEntity() {
    }

    public boolean isEvent() {
        return isEvent;
    }

    public void setEvent(boolean event) {
        isEvent = event;
    }

    public boolean isPast() {
        return isPast;
    }

    public void setPast(boolean past) {
        isPast = past;
    }

    /**
     * Leaves isSelect false and selectStatue NONE; the event fields are set explicitly to their
     * defaults.
     */
    public DateEntity(int number, Calendar date, boolean isCurrentMonth, boolean isPast, boolean isToday) {
        this.number = number;
        this.date = date;
        this.isCurrentMonth = isCurrentMonth;
        this.isPast = isPast;
        this.isToday = isToday;
        this.isEvent = false;
        this.eventStatue = Statue.NONE;
    }

    /**
     * Unlike the other constructors, the event position comes from the caller, and a null
     * eventStatue is stored without a check.
     */
    public DateEntity(int number, Calendar date, boolean isCurrentMonth, boolean isPast, boolean isToday, boolean isEvent, Statue eventStatue) {
        this.number = number;
        this.date = date;
        this.isCurrentMonth = isCurrentMonth;
        this.isPast = isPast;
        this.isToday = isToday;
        this.isEvent = isEvent;
        this.eventStatue = eventStatue;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isToday() {
        return isToday;
    }

    public int getNumber() {
        return number;
    }

    public Calendar getDate() {
        return this.date;
    }

    public boolean isCurrentMonth() {
        return this.isCurrentMonth;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setIsCurrentMonth(boolean isCurrentMonth) {
        this.isCurrentMonth = isCurrentMonth;
    }

    /**
     * Sets only the date, so number stays 0 and every flag stays false, including isCurrentMonth,
     * until the setters change them.
     */
    public DateEntity(Calendar date) {
        this.date = date;
        this.eventStatue = Statue.NONE;
    }

    /**
     * The Calendar prints through its own toString, so the output is long.
     */
    @Override
    public String toString() {
        return "DateEntity{" +
                "number=" + number +
                ", date=" + date +
                ", isCurrentMonth=" + isCurrentMonth +
                ", isSelect=" + isSelect +
                ", isPast=" + isPast +
                ", isToday=" + isToday +
                ", isEvent=" + isEvent +
                ", selectStatue=" + selectStatue +
                ", eventStatue=" + eventStatue +
                '}';
    }
}

/*
 * Pairs a start and an end Calendar with a party type string. The values are only stored and
 * returned; nothing checks that start comes before end or that either is non-null.
 */
package com.obrevan.shiju.entity;

import java.util.Calendar;

/**
 * 日期范围
 */
public class DateRange {
    private Calendar mStartCal;
    private Calendar mEndCal;

    private String mPartyType;  //当前聚会类型

    public DateRange() {}

    public DateRange(Calendar startCal, Calendar endCal) {
        this.mStartCal = startCal;
        this.mEndCal = endCal;
    }

    public String getPartyType() {
        return mPartyType;
    }

    public void setPartyType(String partyType) {
        this.mPartyType = partyType;
    }

    public Calendar getStartCal() {
        return mStartCal;
    }

    public void setStartCal(Calendar mStartCal) {
        this.mStartCal = mStartCal;
    }

    public Calendar getEndCal() {
        return mEndCal;
    }

    public void setEndCal(Calendar mEndCal) {
        this.mEndCal = mEndCal;
    }

    /**
     * mPartyType is left out, so two ranges that differ only in party type print the same.
     */
    @Override
    public String toString() {
        return "DateRange{" +
                "mStartCal=" + mStartCal +
                ", mEndCal=" + mEndCal +
                '}';
    }
}

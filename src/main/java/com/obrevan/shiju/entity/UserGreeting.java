/*
 * Plain data holder with four fields, each behind a getter and setter pair that checks nothing;
 * unset fields keep Java defaults (null, 0, false).
 */
package com.obrevan.shiju.entity;

import java.util.Date;

/**
 * One row of the greeting list: who greeted, how often, when last, and whether any is new.
 */
public class UserGreeting {
    private User SourceUser;
    private int TotalCount;
    private Date LastModifiedTime;
    private boolean HasNewGreeting;

    public User getSourceUser() {
        return SourceUser;
    }

    public void setSourceUser(User sourceUser) {
        SourceUser = sourceUser;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this row.
     */
    public Date getLastModifiedTime() {
        return LastModifiedTime;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        LastModifiedTime = lastModifiedTime;
    }

    public boolean getHasNewGreeting() {
        return HasNewGreeting;
    }

    public void setHasNewGreeting(boolean hasNewGreeting) {
        HasNewGreeting = hasNewGreeting;
    }
}

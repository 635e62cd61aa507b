/*
 * Carries three unread counters as a Parcelable, written and read as three ints in a fixed order.
 * Any counter that is never set stays 0.
 */
package com.obrevan.shiju.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The unread counts of the message centre ("ParticipantCount" of Users/{0}/ParticipantUnreadCount).
 */
public class UnReadCountEntity implements Parcelable {
    private int CreatedCount;
    private int EnrolledCount;
    private int GreetingCount;

    public UnReadCountEntity() {
    }

    public int getCreatedCount() {
        return CreatedCount;
    }

    public void setCreatedCount(int createdCount) {
        CreatedCount = createdCount;
    }

    public int getEnrolledCount() {
        return EnrolledCount;
    }

    public void setEnrolledCount(int enrolledCount) {
        EnrolledCount = enrolledCount;
    }

    public int getGreetingCount() {
        return GreetingCount;
    }

    public void setGreetingCount(int greetingCount) {
        GreetingCount = greetingCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these ints back in this order; reordering either side swaps
        // the counts.
        dest.writeInt(CreatedCount);
        dest.writeInt(EnrolledCount);
        dest.writeInt(GreetingCount);
    }

    protected UnReadCountEntity(Parcel in) {
        CreatedCount = in.readInt();
        EnrolledCount = in.readInt();
        GreetingCount = in.readInt();
    }

    public static final Creator<UnReadCountEntity> CREATOR = new Creator<UnReadCountEntity>() {
        @Override
        public UnReadCountEntity createFromParcel(Parcel in) {
            return new UnReadCountEntity(in);
        }

        @Override
        public UnReadCountEntity[] newArray(int size) {
            return new UnReadCountEntity[size];
        }
    };
}

/*
 * Represents a greeting sent from one user to another, whose target is given by user id and a
 * phone number, with an agreed flag, a creation time and optional embedded source and target
 * users. It is Parcelable: CREATOR calls the Parcel constructor, which reads fields in the order
 * writeToParcel writes them near the end of the class. Writing replaces missing ids with
 * Guid.empty on this object.
 */
package com.obrevan.shiju.entity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Greeting implements Parcelable{
    private Guid Id;
    private Guid SourceUserId;
    private Guid TargetUserId;
    private String TargetPhoneNumber;
    /**
     * Named IsAgreed, so its accessors are getIsAgreed and setIsAgreed rather than the isX form.
     */
    private boolean IsAgreed;
    private Date CreatedTime;

    private User SourceUser;
    private User TargetUser;

    public Greeting() {
    }

    /**
     * The order must match writeToParcel: three Guids, the phone number, the agreed flag as an
     * int, the time as a long, then the source User and the target User.
     */
    protected Greeting(Parcel in) {
        Id = (Guid) in.readSerializable();
        SourceUserId = (Guid)in.readSerializable();
        TargetUserId = (Guid)in.readSerializable();
        TargetPhoneNumber = in.readString();
        IsAgreed = in.readInt() != 0;
        long mCreatedTime = in.readLong();
        // -1 is the null marker written by writeToParcel; any other value, 0 included, becomes a
        // Date.
        CreatedTime = mCreatedTime == -1 ? null : new Date(mCreatedTime);
        SourceUser = in.readParcelable(User.class.getClassLoader());
        TargetUser = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<Greeting> CREATOR = new Creator<Greeting>() {
        @Override
        public Greeting createFromParcel(Parcel in) {
            return new Greeting(in);
        }

        @Override
        public Greeting[] newArray(int size) {
            return new Greeting[size];
        }
    };

    public Guid getId() {
        return Id;
    }

    public void setId(Guid id) {
        Id = id;
    }

    public Guid getSourceUserId() {
        return SourceUserId;
    }

    public void setSourceUserId(Guid sourceUserId) {
        SourceUserId = sourceUserId;
    }

    public Guid getTargetUserId() {
        return TargetUserId;
    }

    public void setTargetUserId(Guid targetUserId) {
        TargetUserId = targetUserId;
    }

    public String getTargetPhoneNumber() {
        return TargetPhoneNumber;
    }

    public void setTargetPhoneNumber(String targetPhoneNumber) {
        TargetPhoneNumber = targetPhoneNumber;
    }

    public boolean getIsAgreed() {
        return IsAgreed;
    }

    public void setIsAgreed(boolean isAgreed) {
        IsAgreed = isAgreed;
    }

    public Date getCreatedTime() {
        return CreatedTime;
    }

    public void setCreatedTime(Date createdTime) {
        CreatedTime = createdTime;
    }

    public User getSourceUser() {
        return SourceUser;
    }

    public void setSourceUser(User sourceUser) {
        SourceUser = sourceUser;
    }

    public User getTargetUser() {
        return TargetUser;
    }

    public void setTargetUser(User targetUser) {
        TargetUser = targetUser;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each null or empty id is replaced by Guid.empty, both in the parcel and in this object's
        // field.
        if (Guid.isNullOrEmpty(Id))
            Id = Guid.empty;
        parcel.writeSerializable(Id);
        if (Guid.isNullOrEmpty(SourceUserId))
            SourceUserId = Guid.empty;
        parcel.writeSerializable(SourceUserId);
        if (Guid.isNullOrEmpty(TargetUserId))
            TargetUserId = Guid.empty;
        parcel.writeSerializable(TargetUserId);
        parcel.writeString(TargetPhoneNumber);
        parcel.writeInt(IsAgreed ? 1 : 0);
        // A null time is written as -1 so the constructor can turn it back into null.
        parcel.writeLong(CreatedTime != null ? CreatedTime.getTime() : -1);
        // The source User is written before the target User; swapping these lines without swapping
        // the reads would swap the two users on arrival.
        parcel.writeParcelable(SourceUser, 0);
        parcel.writeParcelable(TargetUser, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}

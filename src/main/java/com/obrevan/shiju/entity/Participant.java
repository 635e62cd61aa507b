/*
 * Links a user to a party with a participation status, proposed begin and end times, an unread
 * flag, a creation time and optional embedded User and Party objects, and carries it through
 * Android Parcels. The Parcel constructor is private, so instances come from the public no-arg
 * constructor plus setters, or from CREATOR. Reading mirrors writeToParcel field by field. Each of
 * the three Date fields uses -1 to stand for null.
 */
package com.obrevan.shiju.entity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Participant implements Parcelable {
    /**
     * The status codes skip 2, and setStatus accepts any int, including values without a constant.
     */
    public static final int CREATEED = 0;
    public static final int JOINED = 1;
    public static final int WAIT = 3;
    public static final int EXIT = 4;
    public static final int IGNORE = 5;

    private Guid UserId;
    private int Status;
    private Date ProposedBeginTime;
    private Date ProposedEndTime;
    private boolean Unread;
    private Date CreatedTime;

    /**
     * The fields are named like their types; the class literals User.class and Party.class in the
     * Parcel constructor still refer to the types.
     */
    private User User;
    private Party Party;

    public void setParty(Party party) {
        Party = party;
    }

    public Party getParty() {
        return Party;
    }

    public Guid getUserId() {
        return UserId;
    }

    public void setUserId(Guid userId) {
        UserId = userId;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public Date getProposedBeginTime() {
        return ProposedBeginTime;
    }

    public void setProposedBeginTime(Date proposedBeginTime) {
        ProposedBeginTime = proposedBeginTime;
    }

    public Date getProposedEndTime() {
        return ProposedEndTime;
    }

    public void setProposedEndTime(Date proposedEndTime) {
        ProposedEndTime = proposedEndTime;
    }

    public boolean isUnread() {
        return Unread;
    }

    public void setUnread(boolean unread) {
        Unread = unread;
    }

    public Date getCreatedTime() {
        return CreatedTime;
    }

    public void setCreatedTime(Date createdTime) {
        CreatedTime = createdTime;
    }

    public User getUser() {
        return User;
    }

    public void setUser(User user) {
        User = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing UserId is replaced by Guid.empty, both in the parcel and in this object's
        // field.
        if (Guid.isNullOrEmpty(UserId))
            UserId = Guid.empty;
        dest.writeSerializable(UserId);
        dest.writeInt(Status);
        // Each null Date is written as -1; for example, a Participant with no proposed end time
        // writes -1 here and reads back a null ProposedEndTime.
        dest.writeLong(ProposedBeginTime != null ? ProposedBeginTime.getTime() : -1);
        dest.writeLong(ProposedEndTime != null ? ProposedEndTime.getTime() : -1);
        // Unread goes out as a single byte, not an int as in FriendRequest, so the reader must use
        // readByte to stay aligned.
        dest.writeByte(Unread ? (byte) 1 : (byte) 0);
        dest.writeLong(CreatedTime != null ? CreatedTime.getTime() : -1);
        dest.writeParcelable(User, 0);
        // The nested Party is written with flags 0 after User and is read back with Party's class
        // loader in the same position.
        dest.writeParcelable(Party, 0);
    }

    public Participant() {
    }

    /**
     * Private, so only CREATOR can build a Participant from a Parcel.
     */
    private Participant(Parcel in) {
        this.UserId = (Guid) in.readSerializable();
        this.Status = in.readInt();
        long tmpProposedBeginTime = in.readLong();
        this.ProposedBeginTime = tmpProposedBeginTime == -1 ? null : new Date(tmpProposedBeginTime);
        long tmpProposedEndTime = in.readLong();
        this.ProposedEndTime = tmpProposedEndTime == -1 ? null : new Date(tmpProposedEndTime);
        this.Unread = in.readByte() != 0;
        long tmpCreatedTime = in.readLong();
        this.CreatedTime = tmpCreatedTime == -1 ? null : new Date(tmpCreatedTime);
        this.User = in.readParcelable(User.class.getClassLoader());
        this.Party = in.readParcelable(Party.class.getClassLoader());
    }

    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel source) {
            return new Participant(source);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}

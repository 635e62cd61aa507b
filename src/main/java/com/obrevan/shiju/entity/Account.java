/*
 * Holds one login account linked to a user and carries it between Android components in a Parcel.
 * writeToParcel writes the two ids, the type, name, password and creation time in a fixed order.
 * The Parcel constructor reads them back in that same order, so any field added or moved must
 * change in both places. CREATOR is what the platform calls to rebuild an Account or an array of
 * them.
 */
package com.obrevan.shiju.entity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Account implements Parcelable {
    /**
     * ALL is -1, which lies outside the two type codes below; nothing in this class reads it.
     */
    public static final int ALL = -1;

    /**
     * These are the codes meant for Type; setType does not check that a value is one of them.
     */
    public static final int PHONE_NUMBER = 0;
    public static final int WE_CHAT = 1;

    private Guid Id;
    private Guid UserId;
    private int Type;
    private String Name;
    private String Password;
    private Date CreatedTime;

    public Guid getId() {
        return Id;
    }

    public void setId(Guid id) {
        Id = id;
    }

    public Guid getUserId() {
        return UserId;
    }

    public void setUserId(Guid userId) {
        UserId = userId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public Date getCreatedTime() {
        return CreatedTime;
    }

    public void setCreatedTime(Date createdTime) {
        CreatedTime = createdTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null or empty id is swapped for Guid.empty before writing, and the field on this
        // object is overwritten too, so writing has a side effect.
        if (Guid.isNullOrEmpty(Id))
            Id = Guid.empty;
        dest.writeSerializable(Id);
        if (Guid.isNullOrEmpty(UserId))
            UserId = Guid.empty;
        dest.writeSerializable(UserId);
        dest.writeInt(Type);
        dest.writeString(Name);
        dest.writeString(Password);
        // A null time is written as -1, and the Parcel constructor turns -1 back into null.
        dest.writeLong(CreatedTime != null ? CreatedTime.getTime() : -1);
    }

    /**
     * Protected, so only this package and subclasses can create an empty Account; other callers go
     * through CREATOR.
     */
    protected Account() {
        super();
    }

    /**
     * The casts assume that the first two serializable entries are the Guids written by
     * writeToParcel.
     */
    protected Account(Parcel in) {
        this.Id = (Guid) in.readSerializable();
        this.UserId = (Guid) in.readSerializable();
        this.Type = in.readInt();
        this.Name = in.readString();
        this.Password = in.readString();
        long tmpCreatedTime = in.readLong();
        this.CreatedTime = tmpCreatedTime == -1 ? null : new Date(tmpCreatedTime);
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}

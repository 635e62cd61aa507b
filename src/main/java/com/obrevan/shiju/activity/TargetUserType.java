/*
 * Parcelable pair of a target user's Guid and user number, so the pair can travel in Intent
 * extras. The Guid is written as a Serializable and the number as a String. The Parcel constructor
 * reads them back in that same order, and CREATOR rebuilds instances from it.
 */
package com.obrevan.shiju.activity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

public class TargetUserType implements Parcelable {

    private Guid targetUserId;
    private String targetUserNumber;

    public TargetUserType() {

    }

    public Guid getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(Guid targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserNumber() {
        return targetUserNumber;
    }

    public void setTargetUserNumber(String targetUserNumber) {
        this.targetUserNumber = targetUserNumber;
    }

    /**
     * Must read in exactly the order writeToParcel writes; reordering either side mixes up the two
     * fields.
     */
    protected TargetUserType(Parcel in) {
        targetUserId = (Guid) in.readSerializable();
        targetUserNumber = in.readString();
    }

    public static final Creator<TargetUserType> CREATOR = new Creator<TargetUserType>() {
        @Override
        public TargetUserType createFromParcel(Parcel in) {
            return new TargetUserType(in);
        }

        @Override
        public TargetUserType[] newArray(int size) {
            return new TargetUserType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null or empty id is replaced with Guid.empty on this object itself before writing, so
        // the copy read back never holds null.
        if (Guid.isNullOrEmpty(targetUserId)){
            targetUserId = Guid.empty;
        }
        parcel.writeSerializable(targetUserId);
        parcel.writeString(targetUserNumber);
    }
}

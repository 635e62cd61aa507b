/*
 * Models a user and passes it between components as a Parcelable; it is nested inside both Party
 * and PartyComment. SortLetter, IsSelect and IsAdd are parcelled along with the server fields, so
 * a copy keeps its selection and sort letter. Dates go into the parcel as milliseconds, with -1
 * for none. Guids go in as serializables that may be null.
 */
package com.obrevan.shiju.entity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * A user as the server sends it (PascalCase keys). SortLetter, IsSelect and IsAdd are local list
 * state. Parcel layout is Id, Status, PhoneNumber, NickName, Signature, Portrait, Gender, District,
 * BackgroundImage, CreatedTime, SignUpTime, IsFriend, SortLetter, IsSelect, IsAdd.
 */
public class User implements Parcelable {
    private Guid Id;
    private int Status;
    private String PhoneNumber;
    private String NickName;
    private String Signature;
    private Guid Portrait;
    private int Gender;
    private String District;
    private Guid BackgroundImage;
    private Date CreatedTime;
    private Date SignUpTime;
    private boolean IsFriend;
    private String SortLetter;
    private boolean IsSelect;
    private boolean IsAdd;

    public User() {
    }

    public Guid getId() {
        return Id;
    }

    public void setId(Guid id) {
        Id = id;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public Guid getPortrait() {
        return Portrait;
    }

    public void setPortrait(Guid portrait) {
        Portrait = portrait;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public Guid getBackgroundImage() {
        return BackgroundImage;
    }

    public void setBackgroundImage(Guid backgroundImage) {
        BackgroundImage = backgroundImage;
    }

    public Date getCreatedTime() {
        return CreatedTime;
    }

    public void setCreatedTime(Date createdTime) {
        CreatedTime = createdTime;
    }

    public Date getSignUpTime() {
        return SignUpTime;
    }

    public void setSignUpTime(Date signUpTime) {
        SignUpTime = signUpTime;
    }

    /**
     * Named like the server's key, so a user stored with fastjson keeps it.
     */
    @JSONField(name = "IsFriend")
    public boolean isFriend() {
        return IsFriend;
    }

    public void setIsFriend(boolean isFriend) {
        IsFriend = isFriend;
    }

    public String getSortLetter() {
        return SortLetter;
    }

    public void setSortLetter(String sortLetter) {
        SortLetter = sortLetter;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setIsSelect(boolean isSelect) {
        IsSelect = isSelect;
    }

    public boolean isAdd() {
        return IsAdd;
    }

    public void setAdd(boolean add) {
        IsAdd = add;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the fields in exactly this order and with these types.
        dest.writeSerializable(Id);
        dest.writeInt(Status);
        dest.writeString(PhoneNumber);
        dest.writeString(NickName);
        dest.writeString(Signature);
        dest.writeSerializable(Portrait);
        dest.writeInt(Gender);
        dest.writeString(District);
        dest.writeSerializable(BackgroundImage);
        // -1 marks a missing date; the constructor reads it back as null.
        dest.writeLong(CreatedTime != null ? CreatedTime.getTime() : -1);
        dest.writeLong(SignUpTime != null ? SignUpTime.getTime() : -1);
        // Booleans are written as 1 or 0 and read back as true for any non-zero value.
        dest.writeInt(IsFriend ? 1 : 0);
        dest.writeString(SortLetter);
        dest.writeInt(IsSelect ? 1 : 0);
        dest.writeInt(IsAdd ? 1 : 0);
    }

    protected User(Parcel in) {
        // The cast holds because only a Guid or null is written at this position.
        Id = (Guid) in.readSerializable();
        Status = in.readInt();
        PhoneNumber = in.readString();
        NickName = in.readString();
        Signature = in.readString();
        Portrait = (Guid) in.readSerializable();
        Gender = in.readInt();
        District = in.readString();
        BackgroundImage = (Guid) in.readSerializable();
        long createdTime = in.readLong();
        CreatedTime = createdTime == -1 ? null : new Date(createdTime);
        long signUpTime = in.readLong();
        SignUpTime = signUpTime == -1 ? null : new Date(signUpTime);
        IsFriend = in.readInt() != 0;
        SortLetter = in.readString();
        IsSelect = in.readInt() != 0;
        IsAdd = in.readInt() != 0;
    }

    /**
     * Party and PartyComment reach this through readParcelable with User's class loader.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}

/*
 * Carries one comment, which may include a vote stored as a string, between components as a
 * Parcelable. Party.getVoteResult counts VoteResult only when it is all digits and below the
 * choice count. writeToParcel and the Parcel constructor mirror each other, so a new field must go
 * into both at the same position.
 */
package com.obrevan.shiju.entity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A comment on a party: text, or a voice clip (AudioId, AudioTime in seconds) when the text is
 * blank. TargetUser is null for a top-level comment. Parcel layout is UserId, TargetUserId, Text,
 * AudioId, AudioTime, VoteResult, CreatedTime, User, TargetUser.
 */
public class PartyComment implements Parcelable {
    private Guid UserId;
    private Guid TargetUserId;
    private String Text;
    private Guid AudioId;
    private int AudioTime;
    /**
     * Any string can be stored here; only a plain decimal index counts as a vote in Party.
     */
    private String VoteResult;
    private Date CreatedTime;
    private User User;
    private User TargetUser;

    public PartyComment() {
    }

    public Guid getUserId() {
        return UserId;
    }

    public void setUserId(Guid userId) {
        UserId = userId;
    }

    public Guid getTargetUserId() {
        return TargetUserId;
    }

    public void setTargetUserId(Guid targetUserId) {
        TargetUserId = targetUserId;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public Guid getAudioId() {
        return AudioId;
    }

    public void setAudioId(Guid audioId) {
        AudioId = audioId;
    }

    public int getAudioTime() {
        return AudioTime;
    }

    public void setAudioTime(int audioTime) {
        AudioTime = audioTime;
    }

    public String getVoteResult() {
        return VoteResult;
    }

    public void setVoteResult(String voteResult) {
        VoteResult = voteResult;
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

    public User getTargetUser() {
        return TargetUser;
    }

    public void setTargetUser(User targetUser) {
        TargetUser = targetUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Guids go through writeSerializable, so a null id is written and read back as null.
        dest.writeSerializable(UserId);
        dest.writeSerializable(TargetUserId);
        dest.writeString(Text);
        dest.writeSerializable(AudioId);
        dest.writeInt(AudioTime);
        dest.writeString(VoteResult);
        // -1 marks a missing time, which the constructor reads back as null.
        dest.writeLong(CreatedTime != null ? CreatedTime.getTime() : -1);
        // Each user is written with its own class name and read back with User's loader.
        dest.writeParcelable(User, 0);
        dest.writeParcelable(TargetUser, 0);
    }

    protected PartyComment(Parcel in) {
        UserId = (Guid) in.readSerializable();
        TargetUserId = (Guid) in.readSerializable();
        Text = in.readString();
        AudioId = (Guid) in.readSerializable();
        AudioTime = in.readInt();
        VoteResult = in.readString();
        long createdTime = in.readLong();
        CreatedTime = createdTime == -1 ? null : new Date(createdTime);
        User = in.readParcelable(User.class.getClassLoader());
        TargetUser = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<PartyComment> CREATOR = new Creator<PartyComment>() {
        @Override
        public PartyComment createFromParcel(Parcel in) {
            return new PartyComment(in);
        }

        @Override
        public PartyComment[] newArray(int size) {
            return new PartyComment[size];
        }
    };
}

/*
 * Carries a friend request between two users, with an optional embedded sender User, through
 * Android Parcels. writeToParcel writes the source id, target id, text, time, status, the two
 * unread flags and the sender. The Parcel constructor reads them back in that exact order. The
 * creation time is kept as a String and passes through unparsed.
 */
package com.obrevan.shiju.entity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

public class FriendRequest implements Parcelable {
    /**
     * Codes meant for Status; setStatus accepts any int.
     */
    public static final int CREATOR_TYPE = 0;
    public static final int ACCEPT_TYPE = 1;
    public static final int REFUSE_TYPE = 2;
    private Guid SourceUserId;
    private Guid TargetUserId;
    private String Text;
    /**
     * As a String it needs no -1 marker for null, because writeString and readString carry null
     * themselves.
     */
    private String CreatedTime;
    private int Status;
    private boolean TargetUnread;
    private boolean SourceUnread;
    private User SourceUser;

    public User getSourceUser() {
        return SourceUser;
    }

    public void setSourceUser(User sourceUser) {
        SourceUser = sourceUser;
    }

    public Guid getSourceUserId() {
        return SourceUserId;
    }

    public Guid getTargetUserId() {
        return TargetUserId;
    }

    public String getText() {
        return Text;
    }

    public String getCreatedTime() {
        return CreatedTime;
    }

    public int getStatus() {
        return Status;
    }

    public boolean getTargetUnread() {
        return TargetUnread;
    }

    public boolean getSourceUnread() {
        return SourceUnread;
    }

    public void setSourceUserId(Guid sourceUserId) {
        SourceUserId = sourceUserId;
    }

    public void setTargetUserId(Guid targetUserId) {
        TargetUserId = targetUserId;
    }

    public void setText(String text) {
        Text = text;
    }

    public void setCreatedTime(String createdTime) {
        CreatedTime = createdTime;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setTargetUnread(boolean targetUnread) {
        TargetUnread = targetUnread;
    }

    public void setSourceUnread(boolean sourceUnread) {
        SourceUnread = sourceUnread;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing id becomes Guid.empty both in the parcel and in this object's field, so
        // writing changes the object.
        if (Guid.isNullOrEmpty(SourceUserId))
            SourceUserId = Guid.empty;
        dest.writeSerializable(SourceUserId);

        if (Guid.isNullOrEmpty(TargetUserId))
            TargetUserId = Guid.empty;
        dest.writeSerializable(TargetUserId);

        dest.writeString(Text);
        dest.writeString(CreatedTime);
        dest.writeInt(Status);
        // Each boolean is written as 1 or 0, and the reader treats any non-zero value as true.
        dest.writeInt(TargetUnread ? 1 : 0);
        dest.writeInt(SourceUnread ? 1 : 0);
        // The nested User is written with flags 0 and read back with User's class loader; a null
        // SourceUser reads back as null.
        dest.writeParcelable(SourceUser, 0);
    }

    public FriendRequest() {
    }

    /**
     * The fields must be read in the same order writeToParcel writes them, or every value after a
     * mismatch is misread.
     */
    protected FriendRequest(Parcel in) {
        this.SourceUserId = (Guid) in.readSerializable();
        this.TargetUserId = (Guid) in.readSerializable();
        this.Text = in.readString();
        this.CreatedTime = in.readString();
        this.Status = in.readInt();
        this.TargetUnread = in.readInt() != 0;
        this.SourceUnread = in.readInt() != 0;
        this.SourceUser = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<FriendRequest> CREATOR = new Parcelable.Creator<FriendRequest>() {
        @Override
        public FriendRequest createFromParcel(Parcel source) {
            return new FriendRequest(source);
        }

        @Override
        public FriendRequest[] newArray(int size) {
            return new FriendRequest[size];
        }
    };
}

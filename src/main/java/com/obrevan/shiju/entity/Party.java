/*
 * Holds a party mapped from the server and passes it between components as a Parcelable. The two
 * string setters turn incoming JSON into plain lists, so after they run VoteChoicesJson holds
 * choice texts and Images holds parsed ids, and these lists are what gets parcelled. getVoteResult
 * counts votes from the comments when no result was set, and stores that count in the field.
 * writeToParcel and the Parcel constructor must keep the same field order and types.
 */
package com.obrevan.shiju.entity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A party as the server sends it. BeginTime and EndTime hold the server's UTC wall clock. Images
 * and VoteChoicesJson come as strings holding JSON arrays, as the create request sends them
 * ([{"ImageId":..,"Text":..,"Position":n}]), or as plain arrays; the setters keep the image ids
 * and the choice texts in Position order.
 */
public class Party implements Parcelable {
    private Guid Id;
    private User CreatorUser;
    private Date BeginTime;
    private Date EndTime;
    private String Title;
    private String Description;
    private String Address;
    private String Kind;
    private int MaxUserCount;
    private boolean DirectFriendVisible;
    private String VoteTitle;
    /**
     * Holds choice texts in Position order, as setVoteChoicesJson builds them.
     */
    private List<String> VoteChoicesJson;
    private List<Guid> Images;
    private List<Participant> Participants;
    private int ParticipantCount;
    private Participant UserParticipant;
    private List<PartyComment> PartyComments;
    private long LikeCount;
    private boolean IsUserLiked;
    private boolean IsUserVoted;
    /**
     * Null until it is set, read from a parcel, or first counted by getVoteResult.
     */
    private int[] VoteResult;

    public Party() {
    }

    public Guid getId() {
        return Id;
    }

    public void setId(Guid id) {
        Id = id;
    }

    public User getCreatorUser() {
        return CreatorUser;
    }

    public void setCreatorUser(User creatorUser) {
        CreatorUser = creatorUser;
    }

    public Date getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(Date beginTime) {
        BeginTime = beginTime;
    }

    public Date getEndTime() {
        return EndTime;
    }

    public void setEndTime(Date endTime) {
        EndTime = endTime;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getKind() {
        return Kind;
    }

    public void setKind(String kind) {
        Kind = kind;
    }

    public int getMaxUserCount() {
        return MaxUserCount;
    }

    public void setMaxUserCount(int maxUserCount) {
        MaxUserCount = maxUserCount;
    }

    public boolean isDirectFriendVisible() {
        return DirectFriendVisible;
    }

    public void setDirectFriendVisible(boolean directFriendVisible) {
        DirectFriendVisible = directFriendVisible;
    }

    public String getVoteTitle() {
        return VoteTitle;
    }

    public void setVoteTitle(String voteTitle) {
        VoteTitle = voteTitle;
    }

    public List<String> getVoteChoicesJson() {
        return VoteChoicesJson;
    }

    public void setVoteChoicesJson(String voteChoicesJson) {
        JSONArray items = parseItems(voteChoicesJson);
        // Collections.sort is stable, so items with equal Position keep their array order.
        // Non-object items, and objects without Position, count as position 0.
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return position(lhs) - position(rhs);
            }

            private int position(Object item) {
                return item instanceof JSONObject ? ((JSONObject) item).getIntValue("Position") : 0;
            }
        });
        List<String> choices = new ArrayList<String>();
        for (Object item : items) {
            // An object gives its Text; any other element gives its string form. For example,
            // ["A","B"] becomes A, B.
            choices.add(item instanceof JSONObject ? ((JSONObject) item).getString("Text") : String.valueOf(item));
        }
        VoteChoicesJson = choices;
    }

    public List<Guid> getImages() {
        return Images;
    }

    public void setImages(String images) {
        List<Guid> ids = new ArrayList<Guid>();
        for (Object item : parseItems(images)) {
            // Each element gives an id string: the ImageId of an object, or the element itself.
            String id = item instanceof JSONObject ? ((JSONObject) item).getString("ImageId") : String.valueOf(item);
            ids.add(Guid.parse(id));
        }
        // Null or blank input gives an empty list, not null.
        Images = ids;
    }

    /**
     * The elements of a JSON array held in a string; none for null or empty text.
     */
    private static JSONArray parseItems(String json) {
        // Blank text skips the parser, and a null result from parseArray also becomes an empty
        // array, so callers can always iterate over the result.
        JSONArray items = json == null || json.trim().isEmpty() ? null : JSON.parseArray(json);
        return items == null ? new JSONArray() : items;
    }

    public List<Participant> getParticipants() {
        return Participants;
    }

    public void setParticipants(List<Participant> participants) {
        Participants = participants;
    }

    public int getParticipantCount() {
        return ParticipantCount;
    }

    public void setParticipantCount(int participantCount) {
        ParticipantCount = participantCount;
    }

    public Participant getUserParticipant() {
        return UserParticipant;
    }

    public void setUserParticipant(Participant userParticipant) {
        UserParticipant = userParticipant;
    }

    public List<PartyComment> getPartyComments() {
        return PartyComments;
    }

    public void setPartyComments(List<PartyComment> partyComments) {
        PartyComments = partyComments;
    }

    public long getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(long likeCount) {
        LikeCount = likeCount;
    }

    public boolean isUserLiked() {
        return IsUserLiked;
    }

    public void setIsUserLiked(boolean isUserLiked) {
        IsUserLiked = isUserLiked;
    }

    public boolean isUserVoted() {
        return IsUserVoted;
    }

    public void setIsUserVoted(boolean isUserVoted) {
        IsUserVoted = isUserVoted;
    }

    /**
     * One count per vote choice. When the server sends none, the votes are counted from the
     * comments whose VoteResult holds a choice index.
     */
    public int[] getVoteResult() {
        // The choices size the array, so with no choices the result stays null.
        if (VoteResult == null && VoteChoicesJson != null) {
            VoteResult = new int[VoteChoicesJson.size()];
            if (PartyComments != null) {
                for (PartyComment comment : PartyComments) {
                    String vote = comment.getVoteResult();
                    // Only all-digit indexes below the choice count are counted. With 3 choices,
                    // the votes "0", "2", "2", "5" and "x" give [1, 0, 2].
                    if (vote != null && vote.matches("\\d+") && Integer.parseInt(vote) < VoteResult.length) {
                        VoteResult[Integer.parseInt(vote)]++;
                    }
                }
            }
        }
        // The counted array is kept, so later calls return it without counting the comments again.
        return VoteResult;
    }

    public void setVoteResult(int[] voteResult) {
        VoteResult = voteResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these fields back in exactly this order.
        dest.writeSerializable(Id);
        dest.writeParcelable(CreatorUser, 0);
        // -1 marks a missing date; the constructor turns it back into null.
        dest.writeLong(BeginTime != null ? BeginTime.getTime() : -1);
        dest.writeLong(EndTime != null ? EndTime.getTime() : -1);
        dest.writeString(Title);
        dest.writeString(Description);
        dest.writeString(Address);
        dest.writeString(Kind);
        dest.writeInt(MaxUserCount);
        dest.writeInt(DirectFriendVisible ? 1 : 0);
        dest.writeString(VoteTitle);
        dest.writeStringList(VoteChoicesJson);
        // writeList writes each Guid through the generic value path; it is read back with the Guid
        // class loader.
        dest.writeList(Images);
        // Typed lists carry no class names, so the reader must use the matching CREATOR.
        dest.writeTypedList(Participants);
        dest.writeInt(ParticipantCount);
        dest.writeParcelable(UserParticipant, 0);
        dest.writeTypedList(PartyComments);
        dest.writeLong(LikeCount);
        dest.writeInt(IsUserLiked ? 1 : 0);
        dest.writeInt(IsUserVoted ? 1 : 0);
        // A null array is written as null and read back as null, so a copy can still count the
        // votes lazily.
        dest.writeIntArray(VoteResult);
    }

    @SuppressWarnings("unchecked")
    protected Party(Parcel in) {
        Id = (Guid) in.readSerializable();
        // Each nested parcelable is read with its own class's loader so that its CREATOR can be
        // found.
        CreatorUser = in.readParcelable(User.class.getClassLoader());
        long beginTime = in.readLong();
        BeginTime = beginTime == -1 ? null : new Date(beginTime);
        long endTime = in.readLong();
        EndTime = endTime == -1 ? null : new Date(endTime);
        Title = in.readString();
        Description = in.readString();
        Address = in.readString();
        Kind = in.readString();
        MaxUserCount = in.readInt();
        DirectFriendVisible = in.readInt() != 0;
        VoteTitle = in.readString();
        // A null list is written as null and read back as null.
        VoteChoicesJson = in.createStringArrayList();
        Images = in.readArrayList(Guid.class.getClassLoader());
        Participants = in.createTypedArrayList(Participant.CREATOR);
        ParticipantCount = in.readInt();
        UserParticipant = in.readParcelable(Participant.class.getClassLoader());
        PartyComments = in.createTypedArrayList(PartyComment.CREATOR);
        LikeCount = in.readLong();
        IsUserLiked = in.readInt() != 0;
        IsUserVoted = in.readInt() != 0;
        VoteResult = in.createIntArray();
    }

    public static final Creator<Party> CREATOR = new Creator<Party>() {
        @Override
        public Party createFromParcel(Parcel in) {
            return new Party(in);
        }

        @Override
        public Party[] newArray(int size) {
            return new Party[size];
        }
    };
}

/*
 * Collects the details of a new party: creator, time span, texts, visibility flags, a vote, image
 * ids, participants and a capacity. It is a plain mutable holder with no Parcel support and no
 * validation. Most setters overwrite their field, but setImages appends one id per call to a list
 * it creates lazily.
 */
package com.obrevan.shiju.entity;

import android.common.Guid;

import java.util.ArrayList;
import java.util.List;

public class CreateParty {
    private Guid CreatorUserId;
    private String Sponsor;
    /**
     * BeginTime and EndTime are raw longs, and nothing here checks that EndTime follows BeginTime.
     */
    private long BeginTime;
    private long EndTime;
    private String Title;
    private String Description;
    private String Kind;
    private String Address;
    private boolean isPublic;
    private boolean DirectFriendVisible;
    private String VoteTitle;
    /**
     * Stays null until setImages gets its first non-empty id, so getImages returns null, not an
     * empty list, when no image was added.
     */
    private List<Guid> Images;
    /**
     * The setter and getter share the caller's array reference, so the caller's later edits to it
     * show up here.
     */
    private String[] VoteChoicesJson;
    private List<User> Participants;
    /**
     * Defaults to 0 when setMaxUserCount is never called.
     */
    private int MaxUserCount;

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setCreatorUserId(Guid creatorUserId) {
        CreatorUserId = creatorUserId;
    }

    public void setSponsor(String sponsor) {
        Sponsor = sponsor;
    }

    public void setBeginTime(long beginTime) {
        BeginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        EndTime = endTime;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setKind(String kind) {
        Kind = kind;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setMaxUserCount(int maxUserCount) {
        MaxUserCount = maxUserCount;
    }

    public void setDirectFriendVisible(boolean directFriendVisible) {
        DirectFriendVisible = directFriendVisible;
    }

    public void setVoteTitle(String voteTitle) {
        VoteTitle = voteTitle;
    }

    /**
     * Each call adds a single id: calls with A, an empty id, then B leave Images as [A, B]. Null
     * and empty ids are ignored, and this class has no way to remove an id or clear the list.
     */
    public void setImages(Guid image) {
        if (!Guid.isNullOrEmpty(image)) {
            if (Images == null) {
                Images = new ArrayList<Guid>();
            }
            Images.add(image);
        }
    }

    public void setVoteChoicesJson(String[] voteChoicesJson) {
        VoteChoicesJson = voteChoicesJson;
    }

    /**
     * Stores the caller's list reference as is, without copying it.
     */
    public void setParticipants(List<User> participants) {
        Participants = participants;
    }

    public Guid getCreatorUserId() {
        return CreatorUserId;
    }

    public String getSponsor() {
        return Sponsor;
    }

    public long getBeginTime() {
        return BeginTime;
    }

    public long getEndTime() {
        return EndTime;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public String getKind() {
        return Kind;
    }

    public String getAddress() {
        return Address;
    }

    public int getMaxUserCount() {
        return MaxUserCount;
    }

    public boolean isDirectFriendVisible() {
        return DirectFriendVisible;
    }

    public String getVoteTitle() {
        return VoteTitle;
    }

    public List<Guid> getImages() {
        return Images;
    }

    public String[] getVoteChoicesJson() {
        return VoteChoicesJson;
    }

    public List<User> getParticipants() {
        return Participants;
    }
}

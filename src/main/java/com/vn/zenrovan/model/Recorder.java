/*
 * Model for one recording, filled from JSON by Gson and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor move the same 21 values in the same order,
 * so the two must change together. publicNumber, score, isFirstItem and isPlayRecord are not
 * parceled, so a copy rebuilt from a Parcel holds null, 0 or false for them. The avatar getter
 * falls back to the account avatar and stores what it returns.
 */
package com.vn.zenrovan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Recorder implements Parcelable {

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("avatar_account")
    private String avatar_account;

    @SerializedName("linkStream")
    private String linkStream;

    @SerializedName("avatar_recorder")
    private String avatar_recorder;

    /**
     * The JSON key public is a Java keyword, so the field takes another name and maps to that key
     * through SerializedName.
     */
    @SerializedName("public")
    private String publicNumber;

    /**
     * Stored as an int from the isLiked key; setLike changes the stored value on this object.
     */
    @SerializedName("isLiked")
    private int like;

    /**
     * Starts at -1 rather than 0; because Recorder has a public no-argument constructor Gson keeps
     * this value unless the JSON has a state key, and parceling carries it through.
     */
    private int state = -1;
    @SerializedName("score")
    private int score;

    /**
     * No SerializedName here or on the plain fields below, so under Gson's default naming each
     * JSON key equals the field name, for example totalLike.
     */
    private int totalLike;
    @SerializedName("totalComment")
    private int totalComment;
    private int totalReview;

    @SerializedName("programId")
    private int programId;

    @SerializedName("point")
    private int point;

    private String length;
    private String songName;
    private String id;
    private String nickname;
    private String accountId;
    private String songId;
    private String caption;
    private String video;
    private String dateCreate;

    /**
     * Neither flag is written by writeToParcel, so both are false on a copy rebuilt from a Parcel.
     */
    private boolean isFirstItem;
    private boolean isPlayRecord;

    public int getScore() {
        return score;
    }

    public boolean isFirstItem() {
        return isFirstItem;
    }

    public void setIsFirstItem(boolean isFirstItem) {
        this.isFirstItem = isFirstItem;
    }

    public boolean isPlayRecord() {
        return isPlayRecord;
    }

    public void setPlayRecord(boolean playRecord) {
        isPlayRecord = playRecord;
    }

    public String getPublicNumber() {
        return publicNumber;
    }

    public void setPublicNumber(String publicNumber) {
        this.publicNumber = publicNumber;
    }

    public String getAvatar_recorder() {
        // Example: avatar_recorder is "" and avatar is "a.png", so the field is overwritten with
        // "a.png" and returned, and later parcels write that value. When avatar is null, the
        // original value is returned unchanged, even if it is null or empty.
        if ((avatar_recorder == null || avatar_recorder.equals("")) && avatar != null) avatar_recorder = avatar;
        return avatar_recorder;
    }

    public int getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    public int getTotalReview() {
        return totalReview;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getAvatarAccount() {
        return avatar_account;
    }

    public String getLinkRecord(){
        return linkStream;
    }

    public Recorder() {
    }

    /**
     * Reads must match writeToParcel in type and order, four strings, one int, ten strings, then
     * six ints; inserting, removing or reordering one read shifts every value after it.
     */
    private Recorder(Parcel in) {
        avatar = in.readString();
        avatar_account = in.readString();
        songName = in.readString();
        nickname = in.readString();
        like = in.readInt();
        id = in.readString();
        accountId = in.readString();
        songId = in.readString();
        avatar_recorder = in.readString();
        caption = in.readString();
        video = in.readString();
        dateCreate = in.readString();
        length = in.readString();
        linkStream = in.readString();
        totalLike = in.readInt();
        totalReview = in.readInt();
        totalComment = in.readInt();
        state = in.readInt();
        programId = in.readInt();
        point = in.readInt();
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public String getVideo() {
        return video;
    }

    public String getSongId() {
        return songId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getId() {
        return id;
    }

    public int getProgramId() {
        return programId;
    }

    public int getPoint() {
        return point;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSongName() {
        return songName;
    }

    /**
     * Android uses this to rebuild single Recorder objects and arrays of them from a Parcel.
     */
    public static final Creator<Recorder> CREATOR = new Creator<Recorder>() {
        @Override
        public Recorder createFromParcel(Parcel in) {
            return new Recorder(in);
        }

        @Override
        public Recorder[] newArray(int size) {
            return new Recorder[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatar);
        dest.writeString(avatar_account);
        dest.writeString(songName);
        dest.writeString(nickname);
        dest.writeInt(like);
        dest.writeString(id);
        dest.writeString(accountId);
        dest.writeString(songId);
        dest.writeString(avatar_recorder);
        dest.writeString(caption);
        dest.writeString(video);
        dest.writeString(dateCreate);
        dest.writeString(length);
        dest.writeString(linkStream);
        dest.writeInt(totalLike);
        dest.writeInt(totalReview);
        dest.writeInt(totalComment);
        dest.writeInt(state);
        dest.writeInt(programId);
        dest.writeInt(point);
    }
}

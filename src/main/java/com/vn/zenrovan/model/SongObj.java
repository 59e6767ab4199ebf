/*
 * Song entry with an id, cover image, name, artist, song link, metadata and a play flag, passed
 * between components as a Parcelable. Apart from setPlaySong there are no setters, so outside the
 * Parcel constructor the private fields can only be filled by reflection. writeToParcel and the
 * protected Parcel constructor handle seven values in one fixed order and must change together.
 */
package com.vn.zenrovan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SongObj implements Parcelable {
    private int id;
    /**
     * The name field is exposed through getSongName, not through a getter called getName.
     */
    private String avatar, name, artist, linkSong, metadata;
    /**
     * Unlike Recorder's flags, this one is parceled, so it survives a round trip.
     */
    private boolean isPlaySong;

    public SongObj() {

    }

    public String getLinkSong() {
        return linkSong;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSongName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public int getId() {
        return id;
    }

    public boolean isPlaySong() {
        return isPlaySong;
    }

    public void setPlaySong(boolean playSong) {
        isPlaySong = playSong;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.name);
        dest.writeString(this.artist);
        dest.writeString(this.linkSong);
        dest.writeString(this.metadata);
        // The flag goes out as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isPlaySong ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads mirror writeToParcel: one int, five strings, then the flag byte; changing either side
     * alone misaligns every later field.
     */
    protected SongObj(Parcel in) {
        this.id = in.readInt();
        this.avatar = in.readString();
        this.name = in.readString();
        this.artist = in.readString();
        this.linkSong = in.readString();
        this.metadata = in.readString();
        this.isPlaySong = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild SongObj instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<SongObj> CREATOR = new Parcelable.Creator<SongObj>() {
        @Override
        public SongObj createFromParcel(Parcel source) {
            return new SongObj(source);
        }

        @Override
        public SongObj[] newArray(int size) {
            return new SongObj[size];
        }
    };
}

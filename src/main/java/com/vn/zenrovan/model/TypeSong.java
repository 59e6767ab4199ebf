/*
 * Parcelable pair of a string id and a name with no getters or setters, so outside this class its
 * values are reachable only through parceling or reflection; the no-argument constructor leaves
 * both null.
 */
package com.vn.zenrovan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TypeSong implements Parcelable {
    private String id, name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id is written before name, and the private constructor reads them back in that same
        // order.
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    public TypeSong() {
    }

    private TypeSong(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    /**
     * Android uses this to rebuild TypeSong instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<TypeSong> CREATOR = new Parcelable.Creator<TypeSong>() {
        @Override
        public TypeSong createFromParcel(Parcel source) {
            return new TypeSong(source);
        }

        @Override
        public TypeSong[] newArray(int size) {
            return new TypeSong[size];
        }
    };
}

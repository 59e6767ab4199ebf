/*
 * Tab menu entry with a name, program id, type and a typeMenu value, passed between components as
 * a Parcelable. The public three-argument constructor leaves typeMenu at 0, so only the Parcel
 * constructor can give it another value. writeToParcel and the Parcel constructor both use the
 * order name, idProgram, type, typeMenu, and the two must stay in step.
 */
package com.vn.zenrovan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TabMenuObj implements Parcelable {
    String name;
    int idProgram;
    int type;
    int typeMenu;

    /**
     * Argument order is type, name, idProgram, which differs from the parcel order, so arguments
     * cannot be copied across from one to the other positionally.
     */
    public TabMenuObj(int type, String name, int idProgram) {
        this.type = type;
        this.name = name;
        this.idProgram = idProgram;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(idProgram);
        dest.writeInt(type);
        dest.writeInt(typeMenu);
    }

    public TabMenuObj(Parcel in) {
        name = in.readString();
        idProgram = in.readInt();
        type = in.readInt();
        typeMenu = in.readInt();
    }

    public static final Creator<TabMenuObj> CREATOR = new Creator<TabMenuObj>() {
        @Override
        public TabMenuObj createFromParcel(Parcel in) {
            return new TabMenuObj(in);
        }

        @Override
        public TabMenuObj[] newArray(int size) {
            return new TabMenuObj[size];
        }
    };
}

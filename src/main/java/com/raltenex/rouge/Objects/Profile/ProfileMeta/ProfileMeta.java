/*
 * Holds one name/value metadata entry linked to a profile by profile_id, and passes through a
 * Parcel by writing and reading its four fields in one shared order.
 */
package com.raltenex.rouge.Objects.Profile.ProfileMeta;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileMeta implements Parcelable{

    public int profile_id;

    public String meta_name;

    public String meta_value;

    public String created_at;

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected ProfileMeta(Parcel in) {
        profile_id = in.readInt();
        meta_name = in.readString();
        meta_value = in.readString();
        created_at = in.readString();
    }

    public static final Creator<ProfileMeta> CREATOR = new Creator<ProfileMeta>() {
        @Override
        public ProfileMeta createFromParcel(Parcel in) {
            return new ProfileMeta(in);
        }

        @Override
        public ProfileMeta[] newArray(int size) {
            return new ProfileMeta[size];
        }
    };

    /**
     * Leaves every field at its Java default.
     */
    public ProfileMeta() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(profile_id);
        dest.writeString(meta_name);
        dest.writeString(meta_value);
        dest.writeString(created_at);
    }
}

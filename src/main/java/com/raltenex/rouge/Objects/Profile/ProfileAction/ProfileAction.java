/*
 * Holds one action record with plain getters and setters and can be passed between components as a
 * Parcelable. A Parcel carries no field names, so the constructor and writeToParcel must stay in
 * step: if one side reads or writes in another order, every later value lands in the wrong field.
 */
package com.raltenex.rouge.Objects.Profile.ProfileAction;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable action record, a row of the action_history table. Both directions use the same
 * order: id, object_id, then the five strings.
 */
public class ProfileAction implements Parcelable{
    int id;
    int object_id;
    String object_type, code, description, metas, created_at;

    /**
     * Leaves both ids at 0 and every string null until the setters run.
     */
    public ProfileAction(){}

    /**
     * Called by CREATOR; readString gives back null wherever writeString wrote null, so null
     * strings survive the round trip.
     */
    protected ProfileAction(Parcel in) {
        id = in.readInt();
        object_id = in.readInt();
        object_type = in.readString();
        code = in.readString();
        description = in.readString();
        metas = in.readString();
        created_at = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name when unparcelling; newArray lets
     * typed ProfileAction arrays be rebuilt.
     */
    public static final Creator<ProfileAction> CREATOR = new Creator<ProfileAction>() {
        @Override
        public ProfileAction createFromParcel(Parcel in) {
            return new ProfileAction(in);
        }

        @Override
        public ProfileAction[] newArray(int size) {
            return new ProfileAction[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getObject_id() {
        return object_id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMetas() {
        return metas;
    }

    public void setMetas(String metas) {
        this.metas = metas;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A record with id 7 and object_id 101 writes 7, 101, then the five strings; reading back
        // gives the same values in the same fields.
        dest.writeInt(id);
        dest.writeInt(object_id);
        dest.writeString(object_type);
        dest.writeString(code);
        dest.writeString(description);
        dest.writeString(metas);
        dest.writeString(created_at);
    }
}

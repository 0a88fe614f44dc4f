/*
 * Carries one user between Android components inside a Parcel. writeToParcel and the private
 * Parcel constructor handle the same seven fields in the same order, so the two must change
 * together. The photo and avatar fields are both nested Photo Parcelables.
 */
package com.renvenia.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the old (com.renvenia) screens keep it.
 */
public class EduUser implements Parcelable {

    public String id;
    public String name;
    public String screenName;
    public String type;
    public String appId;
    public Photo photo;
    public Photo avatar;

    public EduUser() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(screenName);
        dest.writeString(type);
        dest.writeString(appId);
        dest.writeParcelable(photo, flags);
        dest.writeParcelable(avatar, flags);
    }

    private EduUser(Parcel in) {
        id = in.readString();
        name = in.readString();
        screenName = in.readString();
        type = in.readString();
        appId = in.readString();
        // Both pictures use Photo's class loader and are read in the order they were written,
        // photo then avatar. Swapping either side would swap the two images.
        photo = in.readParcelable(Photo.class.getClassLoader());
        avatar = in.readParcelable(Photo.class.getClassLoader());
    }

    public static final Parcelable.Creator<EduUser> CREATOR = new Parcelable.Creator<EduUser>() {
        @Override
        public EduUser[] newArray(int size) {
            return new EduUser[size];
        }

        @Override
        public EduUser createFromParcel(Parcel in) {
            return new EduUser(in);
        }
    };
}

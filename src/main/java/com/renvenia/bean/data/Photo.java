/*
 * Carries one picture between Android components inside a Parcel as five strings, any of which may
 * be null. writeToParcel and the private Parcel constructor use the same order, so both must
 * change together.
 */
package com.renvenia.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture as the old (com.renvenia) screens keep it: its small and large sizes, or its url.
 */
public class Photo implements Parcelable {

    public String small;
    public String large;
    public String photoUrl;
    public String photo;
    public String url;

    public Photo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order small, large, photoUrl, photo, url is the layout in the Parcel. The
        // constructor must read in exactly this order, or the values shift into the wrong fields.
        dest.writeString(small);
        dest.writeString(large);
        dest.writeString(photoUrl);
        dest.writeString(photo);
        dest.writeString(url);
    }

    private Photo(Parcel in) {
        small = in.readString();
        large = in.readString();
        photoUrl = in.readString();
        photo = in.readString();
        url = in.readString();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }

        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }
    };
}

/*
 * Carries one article or activity between Android components inside a Parcel. writeToParcel and
 * the private Parcel constructor handle the same thirteen fields in the same order. CREATOR is the
 * entry the platform uses to rebuild an instance, so a field added on one side must be added at
 * the same place on the other. The author and the image travel as their own Parcelables.
 */
package com.renvenia.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article or activity as the old (com.renvenia) web screens show it.
 */
public class Article implements Parcelable {

    public String id;
    public String type;
    public int activityType;
    public boolean applyExpired;
    public boolean favorite;
    public String title;
    public EduUser author;
    public String introduction;
    public String content;
    public Photo image;
    public String link;
    public String url;
    public String publishTime;

    public Article() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(activityType);
        // Booleans travel as ints, 1 or 0, and the constructor reads them back with != 0.
        dest.writeInt(applyExpired ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeString(title);
        dest.writeParcelable(author, flags);
        dest.writeString(introduction);
        dest.writeString(content);
        dest.writeParcelable(image, flags);
        dest.writeString(link);
        dest.writeString(url);
        dest.writeString(publishTime);
    }

    private Article(Parcel in) {
        id = in.readString();
        type = in.readString();
        activityType = in.readInt();
        applyExpired = in.readInt() != 0;
        favorite = in.readInt() != 0;
        title = in.readString();
        // The class loader lets the Parcel find EduUser's CREATOR, and a null author written above
        // comes back as null.
        author = in.readParcelable(EduUser.class.getClassLoader());
        introduction = in.readString();
        content = in.readString();
        image = in.readParcelable(Photo.class.getClassLoader());
        link = in.readString();
        url = in.readString();
        publishTime = in.readString();
    }

    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }

        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }
    };
}

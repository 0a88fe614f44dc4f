/*
 * Carries a praise id and the EduUser who gave it as a Parcelable. writeToParcel and the private
 * constructor use the same order, string then user.
 */
package com.renvenia.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Praise implements Parcelable {

    public  String praiseId;
    public  EduUser user;

    public Praise() {

    }

public static Parcelable.Creator<Praise> getCreator() {
    return CREATOR;
}

    @Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {

       dest.writeString(praiseId);
       dest.writeParcelable(user, flags);


    }

	/**
	 * The EduUser class loader is passed so the nested user can be unparcelled.
	 */
	private Praise(Parcel in) {

		praiseId = in.readString();
       user = in.readParcelable(EduUser.class.getClassLoader());

    }

	public static final Parcelable.Creator<Praise> CREATOR =
			new Parcelable.Creator<Praise>() {
				@Override
				public Praise[] newArray(int size) {
					return new Praise[size];
				}

				@Override
				public Praise createFromParcel(Parcel in) {
					return new Praise(in);
				}
			};
}

/*
 * Carries a name and an EduUser as a Parcelable. The private constructor reads the string and then
 * the user, in the same order writeToParcel writes them; CREATOR calls that constructor.
 */
package com.renvenia.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Member implements Parcelable {

    public  String name;

    public  EduUser user;

    public Member() {

    }

public static Parcelable.Creator<Member> getCreator() {
    return CREATOR;
}

    @Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {

       dest.writeString(name);
       dest.writeParcelable(user, flags);

    }

	/**
	 * Changing the field order here without changing writeToParcel the same way would misread
	 * every parcel.
	 */
	private Member(Parcel in) {
		name = in.readString();
       user = in.readParcelable(EduUser.class.getClassLoader());
	}

	public static final Parcelable.Creator<Member> CREATOR =
			new Parcelable.Creator<Member>() {
				@Override
				public Member[] newArray(int size) {
					return new Member[size];
				}

				@Override
				public Member createFromParcel(Parcel in) {
					return new Member(in);
				}
			};
}

/*
 * Carries a comment's id, text, creation time, author and reply target between components as a
 * Parcelable. The private constructor reads the fields in the same order writeToParcel writes them
 * (int, two strings, then two EduUser parcelables), and CREATOR relies on that order.
 */
package com.renvenia.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {
 public int commentId;
 public String content;
 public String createTime;
 public EduUser author;
 public EduUser replyTo;

    public static Parcelable.Creator<Comment> getCreator() {
        return CREATOR;
    }

    @Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(commentId);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeParcelable(author, flags);
        dest.writeParcelable(replyTo, flags);
    }

    public Comment() {

    }

	/**
	 * Uses EduUser's class loader so the nested parcelables can be instantiated. A null user
	 * written earlier is read back as null.
	 */
	private Comment(Parcel in) {

        commentId = in.readInt();
        content = in.readString();
        createTime = in.readString();
        author = in.readParcelable(EduUser.class.getClassLoader());
        replyTo = in.readParcelable(EduUser.class.getClassLoader());
    }
	public static final Parcelable.Creator<Comment> CREATOR =
			new Parcelable.Creator<Comment>() {

				@Override
				public Comment[] newArray(int size) {
					return new Comment[size];
				}

				@Override
				public Comment createFromParcel(Parcel in) {
					return new Comment(in);
				}
			};
}

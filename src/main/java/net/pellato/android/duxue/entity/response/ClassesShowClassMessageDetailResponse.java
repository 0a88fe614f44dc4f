/*
 * Carries a class message or activity detail read by Gson from JSON, plus a comment count.
 * MessageDetail mixes JSON-mapped fields with two unannotated ones, localAttaches and isClickRead,
 * which Gson only fills from keys spelled exactly like the field names and which otherwise stay at
 * their defaults until a setter runs. isSameTime compares two details by treating each int
 * dateline as seconds, widening it to milliseconds and checking a TimeUtil day label, a year-month
 * string and a TimeUtil weekday in turn.
 */
package net.pellato.android.duxue.entity.response;

import com.renvenia.util.TimeUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

public class ClassesShowClassMessageDetailResponse extends InterfaceResponse implements Serializable {

    @SerializedName("comments")
    private int comments;

    @SerializedName("message")
    private MessageDetail message;

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public MessageDetail getMessage() {
        return message;
    }

    public void setMessage(MessageDetail message) {
        this.message = message;
    }

    public class MessageDetail implements Serializable {

        @SerializedName("detail")
        private String detail;

        /**
         * Attachments reuse the Attach type nested in
         * TeachersShowTeacherHomeworkResponse.Homework, so each entry of the attachs array must
         * fit that shape; getAttachs returns null when the key is absent.
         */
        @SerializedName("attachs")
        private ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> attachs;

        /**
         * is_read maps to isRead, and both setRead and setIsRead write this same field, so either
         * may be called.
         */
        @SerializedName("is_read")
        private boolean isRead;

        /**
         * setAttach and setIsAttach both write isAttach; there is no difference between them.
         */
        @SerializedName("is_attach")
        private boolean isAttach;

        @SerializedName("id")
        private int id;

        /**
         * dateline is read as an int that isSameTime treats as seconds; a value of 0 makes
         * isSameTime return false.
         */
        @SerializedName("dateline")
        private int dateline;

        @SerializedName("from_user")
        private String fromUser;

        @SerializedName("is_overdue")
        private boolean isOverdue;

        @SerializedName("title")
        private String title;

        /**
         * isActivity and isEnter are raw ints, not booleans; no code here gives meaning to their
         * values.
         */
        @SerializedName("is_activity")
        private int isActivity;

        @SerializedName("max_order_num")
        private int maxOrderNum;

        @SerializedName("end_time")
        private int endTime;

        @SerializedName("expires_time")
        private int expiresTime;

        @SerializedName("location")
        private String location;

        /**
         * registerNum is held as a String, while readNum and unreadNum below are ints.
         */
        @SerializedName("register_num")
        private String registerNum;

        @SerializedName("unread_num")
        private int unreadNum;

        @SerializedName("read_num")
        private int readNum;

        @SerializedName("uid")
        private int uid;

        @SerializedName("start_time")
        private int startTime;

        @SerializedName("is_enter")
        private int isEnter;

        private Collection<LocalAttach> localAttaches;

        /**
         * Classes reuse the Clazz type nested in TeachersShowTeacherClassesResponse, so each array
         * entry must fit that shape.
         */
        @SerializedName("classes")
        private Collection<TeachersShowTeacherClassesResponse.Clazz> classes;

        @SerializedName("activity_status")
        private int activityStatus;

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public int getExpiresTime() {
            return expiresTime;
        }

        public void setExpiresTime(int expiresTime) {
            this.expiresTime = expiresTime;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getRegisterNum() {
            return registerNum;
        }

        public void setRegisterNum(String registerNum) {
            this.registerNum = registerNum;
        }

        public int getReadNum() {
            return readNum;
        }

        public void setReadNum(int readNum) {
            this.readNum = readNum;
        }

        public int getUnreadNum() {
            return unreadNum;
        }

        public void setUnreadNum(int unreadNum) {
            this.unreadNum = unreadNum;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getIsEnter() {
            return isEnter;
        }

        public void setIsEnter(int isEnter) {
            this.isEnter = isEnter;
        }

        public Collection<LocalAttach> getLocalAttaches() {
            return localAttaches;
        }

        public Collection<TeachersShowTeacherClassesResponse.Clazz> getClasses() {
            return classes;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setClasses(Collection<TeachersShowTeacherClassesResponse.Clazz> classes) {
            this.classes = classes;
        }

        public void setLocalAttaches(Collection<LocalAttach> localAttaches) {
            this.localAttaches = localAttaches;
        }

        private boolean isClickRead;

        public boolean isClickRead() {
            return isClickRead;
        }

        public void setClickRead(boolean isClickRead) {
            this.isClickRead = isClickRead;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> getAttachs() {
            return attachs;
        }

        public void setAttachs(ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> attachs) {
            this.attachs = attachs;
        }

        public boolean isRead() {
            return isRead;
        }

        public void setRead(boolean isRead) {
            this.isRead = isRead;
        }

        public boolean isAttach() {
            return isAttach;
        }

        public void setAttach(boolean isAttach) {
            this.isAttach = isAttach;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Writes the same field as setRead.
         */
        public void setIsRead(boolean isRead) {
            this.isRead = isRead;
        }

        /**
         * Writes the same field as setClickRead.
         */
        public void setIsClickRead(boolean isClickRead) {
            this.isClickRead = isClickRead;
        }

        /**
         * Writes the same field as setAttach.
         */
        public void setIsAttach(boolean isAttach) {
            this.isAttach = isAttach;
        }

        public int getDateline() {
            return dateline;
        }

        public void setDateline(int dateline) {
            this.dateline = dateline;
        }

        public String getFromUser() {
            return fromUser;
        }

        public void setFromUser(String fromUser) {
            this.fromUser = fromUser;
        }

        public boolean isOverdue() {
            return isOverdue;
        }

        /**
         * The only setter for isOverdue; there is no setOverdue variant.
         */
        public void setIsOverdue(boolean isOverdue) {
            this.isOverdue = isOverdue;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIsActivity() {
            return isActivity;
        }

        public void setIsActivity(int isActivity) {
            this.isActivity = isActivity;
        }

        public int getMaxOrderNum() {
            return maxOrderNum;
        }

        public void setMaxOrderNum(int maxOrderNum) {
            this.maxOrderNum = maxOrderNum;
        }

        public int getActivityStatus() {
            return activityStatus;
        }

        public void setActivityStatus(int activityStatus) {
            this.activityStatus = activityStatus;
        }

        /**
         * Returns true only when both datelines are nonzero and the day label, year, two-digit month
         * and weekday abbreviation all match.
         */
        public boolean isSameTime(MessageDetail message) {
            // A zero dateline on either side returns false at once, so two unset messages never
            // count as the same day. A null message throws NullPointerException here.
            if (this.dateline != 0 && message.getDateline() != 0) {
                // First check compares the TimeUtil day labels. Multiplying by 1000L widens to
                // long before the product, so a dateline of 1700000000 gives 1700000000000 instead
                // of overflowing int.
                if (TimeUtil.getDayOfMonthLabel(this.dateline * 1000L).equals(
                        TimeUtil.getDayOfMonthLabel(message.getDateline() * 1000L))) {
                    // "yyyyMM" is the year and two-digit month in the default time zone. A new
                    // instance per call keeps it off shared state, since SimpleDateFormat is not
                    // thread-safe.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                    // Second check compares yyyyMM strings, so equal day labels that fall in
                    // different months or years are rejected.
                    if (sdf.format(
                            new Date(this.dateline * 1000L)).equals(
                            sdf.format(new Date(message.getDateline() * 1000L)))) {
                        // Third check compares TimeUtil weekday abbreviations; return true is
                        // reached only when all three checks match.
                        if (TimeUtil.getWeekdayAbbreviation(this.dateline * 1000L)
                                .equals(TimeUtil.getWeekdayAbbreviation(message.getDateline() * 1000L))) {
                            return true;
                        }
                    }
                }
            }
            // Reached when either dateline is zero or any of the three nested comparisons differs.
            return false;
        }
    }
}

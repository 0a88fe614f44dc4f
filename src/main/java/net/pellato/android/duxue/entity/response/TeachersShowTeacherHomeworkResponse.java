/*
 * Gson reads the "homeworks" array into Homework entries, and TeachersCreateClassHomeworkResponse
 * reuses the same Homework type for one created item. A Homework carries the server's data: ids, a
 * class list, a curriculum, detail and sub_detail texts, start and finish times, a publisher, an
 * attachment flag and list, and a read state. It also carries a local_attaches list of LocalAttach
 * items that code can set. Setters on the classes, curriculum, detail, finish time, publisher,
 * read state and local attachments let code edit a parsed Homework.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

public class TeachersShowTeacherHomeworkResponse extends InterfaceResponse implements Serializable {

    @SerializedName("homeworks")
    private List<Homework> homeworks;

    public List<Homework> getHomeworks() {
        return homeworks;
    }

    public class Homework implements Serializable {
        @SerializedName("id")
        private int id;

        /**
         * A single class_id sits beside the classes list. Both are parsed independently, and only
         * classes has a setter.
         */
        @SerializedName("class_id")
        private int classId;

        @SerializedName("classes")
        private List<TeachersShowTeacherClassesResponse.Clazz> classes;

        @SerializedName("curriculum_id")
        private int curriculumId;

        @SerializedName("curriculum_name")
        private String curriculumName;

        @SerializedName("detail")
        private String detail;

        /**
         * sub_detail has only a getter, so it changes only through parsing.
         */
        @SerializedName("sub_detail")
        private String subDetail;

        /**
         * This holds start_time as sent, or 0 if it is missing. Unlike finishTime, it has no
         * setter.
         */
        @SerializedName("start_time")
        private int startTime;

        @SerializedName("finish_time")
        private int finishTime;

        @SerializedName("publish_user")
        private String publishUser;

        /**
         * This is read from is_attach. The flag and the attachs list are parsed separately, so
         * nothing here makes them agree.
         */
        @SerializedName("is_attach")
        private boolean attach;

        /**
         * This is read from is_read. setRead lets a caller mark the item read on the parsed
         * object.
         */
        @SerializedName("is_read")
        private boolean read;

        /**
         * The JSON key is "attachs"; with a different key in the annotation, Gson would leave this
         * list null.
         */
        @SerializedName("attachs")
        private List<Attach> attaches;

        /**
         * LocalAttach has no SerializedName annotations, so under "local_attaches" its JSON keys
         * are its field names: id, name, size, filePath, uri and path.
         */
        @SerializedName("local_attaches")
        private List<LocalAttach> localAttaches;

        public int getId() {
            return id;
        }

        public int getClassId() {
            return classId;
        }

        public List<TeachersShowTeacherClassesResponse.Clazz> getClasses() {
            return classes;
        }

        public void setClasses(List<TeachersShowTeacherClassesResponse.Clazz> classes) {
            this.classes = classes;
        }

        public int getCurriculumId() {
            return curriculumId;
        }

        public void setCurriculumId(int curriculumId) {
            this.curriculumId = curriculumId;
        }

        public String getCurriculumName() {
            return curriculumName;
        }

        public void setCurriculumName(String curriculumName) {
            this.curriculumName = curriculumName;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getSubDetail() {
            return subDetail;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getFinishTime() {
            return finishTime;
        }

        public void setFinishTime(int finishTime) {
            this.finishTime = finishTime;
        }

        public String getPublishUser() {
            return publishUser;
        }

        public void setPublishUser(String publishUser) {
            this.publishUser = publishUser;
        }

        public boolean isAttach() {
            return attach;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

        public List<Attach> getAttaches() {
            return attaches;
        }

        public List<LocalAttach> getLocalAttaches() {
            return localAttaches;
        }

        public void setLocalAttaches(List<LocalAttach> localAttaches) {
            this.localAttaches = localAttaches;
        }

        /**
         * Attach describes a stored file by its id, save_name, save_path and an int size. It has
         * only getters, so it holds exactly what was parsed.
         */
        public class Attach implements Serializable {
            @SerializedName("id")
            private int id;

            @SerializedName("save_name")
            private String saveName;

            @SerializedName("save_path")
            private String savePath;

            @SerializedName("size")
            private int size;

            public int getId() {
                return id;
            }

            public String getSaveName() {
                return saveName;
            }

            public String getSavePath() {
                return savePath;
            }

            public int getSize() {
                return size;
            }
        }
    }
}

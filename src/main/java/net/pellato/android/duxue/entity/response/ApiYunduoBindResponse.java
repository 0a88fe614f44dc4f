/*
 * Parses the studentYunduoBind object into an inner StudentYunduoBind holding one binding record:
 * ids for the row, student and baby, a shoe code with its expiry, a code, a dateline and an
 * is_bind flag. This inner type is separate from the bean StudentYunduoBind used by
 * ApiYunduoShoesResponse, so the two are not interchangeable even though they share a name.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiYunduoBindResponse extends InterfaceResponse implements Serializable{

    @SerializedName("studentYunduoBind")
    private StudentYunduoBind studentYunduoBind;

    public StudentYunduoBind getStudentYunduoBind() {
        return studentYunduoBind;
    }

    public void setStudentYunduoBind(StudentYunduoBind studentYunduoBind) {
        this.studentYunduoBind = studentYunduoBind;
    }

    public class StudentYunduoBind implements Serializable{
        @SerializedName("id")
        private int id;

        @SerializedName("student_id")
        private int studentId;

        /**
         * baby_id is text while student_id is an int, so comparing them needs a conversion.
         */
        @SerializedName("baby_id")
        private String babyId;

        @SerializedName("shoe_code")
        private String shoeCode;

        /**
         * shoe_expire is stored as an int and dateline, further down, as a String; absent keys
         * leave 0 and null.
         */
        @SerializedName("shoe_expire")
        private int shoeExpire;

        @SerializedName("code")
        private String code;

        @SerializedName("dateline")
        private String dateline;

        /**
         * is_bind is an int, not a boolean, so callers must compare it numerically; a missing key
         * gives 0.
         */
        @SerializedName("is_bind")
        private int isBind;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getBabyId() {
            return babyId;
        }

        public void setBabyId(String babyId) {
            this.babyId = babyId;
        }

        public String getShoeCode() {
            return shoeCode;
        }

        public void setShoeCode(String shoeCode) {
            this.shoeCode = shoeCode;
        }

        public int getShoeExpire() {
            return shoeExpire;
        }

        public void setShoeExpire(int shoeExpire) {
            this.shoeExpire = shoeExpire;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public int getIsBind() {
            return isBind;
        }

        public void setIsBind(int isBind) {
            this.isBind = isBind;
        }
    }

}

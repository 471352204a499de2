/*
 * Groups one student's detail record with the list of parent bindings on that student.
 * StudentInfoEntity is a plain set of twelve string fields with getters and setters.
 * BindStudentInfoEntity adds Parcelable support: it writes its eleven fields to a Parcel in a
 * fixed order and reads them back in the same order through CREATOR, and it defines equality on id
 * and parent_id only. The outer class only stores and returns the references it is handed.
 */
package cc.dranevan.modle.children;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ManageChildrenDetailData {

    /**
     * Either field stays null until set; getBind_student_info returns the same list object that
     * was passed in, not a copy.
     */
    private StudentInfoEntity student_info;
    private List<BindStudentInfoEntity> bind_student_info;

    public void setStudent_info(StudentInfoEntity student_info) {
        this.student_info = student_info;
    }

    /**
     * Stored by reference; null is allowed and returned unchanged.
     */
    public void setBind_student_info(List<BindStudentInfoEntity> bind_student_info) {
        this.bind_student_info = bind_student_info;
    }

    public StudentInfoEntity getStudent_info() {
        return student_info;
    }

    public List<BindStudentInfoEntity> getBind_student_info() {
        return bind_student_info;
    }

    /**
     * Unlike BindStudentInfoEntity it is not Parcelable, so it cannot be put into a Bundle or
     * Intent extra as a Parcelable.
     */
    public static class StudentInfoEntity {

        private String data_id;
        private String parent_identity;
        private String student_name;
        private String student_number;
        private String pic;
        private String student_code;
        private String school_name;
        private String school_class;
        /**
         * Statuses and flags such as review_status, is_default and repeat_status are raw strings;
         * nothing here parses or checks them.
         */
        private String review_status;
        private String parent_identity_status;
        private String is_default;
        private String repeat_status;

        public String getData_id() {
            return data_id;
        }

        public void setData_id(String data_id) {
            this.data_id = data_id;
        }

        public String getParent_identity() {
            return parent_identity;
        }

        public void setParent_identity(String parent_identity) {
            this.parent_identity = parent_identity;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public String getStudent_number() {
            return student_number;
        }

        public void setStudent_number(String student_number) {
            this.student_number = student_number;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getStudent_code() {
            return student_code;
        }

        public void setStudent_code(String student_code) {
            this.student_code = student_code;
        }

        public String getSchool_name() {
            return school_name;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public String getSchool_class() {
            return school_class;
        }

        public void setSchool_class(String school_class) {
            this.school_class = school_class;
        }

        public String getReview_status() {
            return review_status;
        }

        public void setReview_status(String review_status) {
            this.review_status = review_status;
        }

        public String getParent_identity_status() {
            return parent_identity_status;
        }

        public void setParent_identity_status(String parent_identity_status) {
            this.parent_identity_status = parent_identity_status;
        }

        public String getIs_default() {
            return is_default;
        }

        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }

        public String getRepeat_status() {
            return repeat_status;
        }

        public void setRepeat_status(String repeat_status) {
            this.repeat_status = repeat_status;
        }
    }

    /**
     * Parcelable, so a binding can be passed between Android components; writeToParcel and the
     * Parcel constructor together define the layout.
     */
    public static class BindStudentInfoEntity implements Parcelable {

        private String id;
        private String parent_id;
        private String student_id;
        private String type;
        private String identity_type;
        private String student_name;
        private String relation;
        private String parent_name;
        private String parent_phone;
        private String parent_pic;
        private String is_current;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getStudent_id() {
            return student_id;
        }

        public void setStudent_id(String student_id) {
            this.student_id = student_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIdentity_type() {
            return identity_type;
        }

        public void setIdentity_type(String identity_type) {
            this.identity_type = identity_type;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public String getRelation() {
            return relation;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public String getParent_name() {
            return parent_name;
        }

        public void setParent_name(String parent_name) {
            this.parent_name = parent_name;
        }

        public String getParent_phone() {
            return parent_phone;
        }

        public void setParent_phone(String parent_phone) {
            this.parent_phone = parent_phone;
        }

        public String getParent_pic() {
            return parent_pic;
        }

        public void setParent_pic(String parent_pic) {
            this.parent_pic = parent_pic;
        }

        public String getIs_current() {
            return is_current;
        }

        public void setIs_current(String is_current) {
            this.is_current = is_current;
        }

        @Override
        public int describeContents() {
            // Zero, because none of the written fields is a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the wire format: id, parent_id, student_id, type, identity_type,
            // student_name, relation, parent_name, parent_phone, parent_pic, is_current. Adding,
            // removing or reordering a field here without the same change in the Parcel
            // constructor shifts every later read into the wrong field.
            dest.writeString(this.id);
            dest.writeString(this.parent_id);
            dest.writeString(this.student_id);
            dest.writeString(this.type);
            dest.writeString(this.identity_type);
            dest.writeString(this.student_name);
            dest.writeString(this.relation);
            dest.writeString(this.parent_name);
            dest.writeString(this.parent_phone);
            dest.writeString(this.parent_pic);
            dest.writeString(this.is_current);
        }

        /**
         * Lets an empty entry be built and then filled through the setters.
         */
        public BindStudentInfoEntity() {
        }

        /**
         * Reads in exactly the order writeToParcel writes; a null string that was written is read
         * back as null.
         */
        protected BindStudentInfoEntity(Parcel in) {
            this.id = in.readString();
            this.parent_id = in.readString();
            this.student_id = in.readString();
            this.type = in.readString();
            this.identity_type = in.readString();
            this.student_name = in.readString();
            this.relation = in.readString();
            this.parent_name = in.readString();
            this.parent_phone = in.readString();
            this.parent_pic = in.readString();
            this.is_current = in.readString();
        }

        /**
         * Android's Parcelable contract looks up this public static CREATOR to rebuild instances
         * and arrays of this type.
         */
        public static final Creator<BindStudentInfoEntity> CREATOR = new Creator<BindStudentInfoEntity>() {
            @Override
            public BindStudentInfoEntity createFromParcel(Parcel source) {
                return new BindStudentInfoEntity(source);
            }

            @Override
            public BindStudentInfoEntity[] newArray(int size) {
                // Returns an array of nulls of the requested length, for the framework to fill.
                return new BindStudentInfoEntity[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            // Uses getClass rather than instanceof, so a subclass instance is never equal to a
            // BindStudentInfoEntity.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BindStudentInfoEntity that = (BindStudentInfoEntity) o;

            // Only id and parent_id take part. Two entries with the same pair but different names,
            // phones or is_current count as equal, which matters for List.contains, indexOf and
            // remove. Two nulls match each other.
            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            return parent_id != null ? parent_id.equals(that.parent_id) : that.parent_id == null;

        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals. Example: id "7" and parent_id "3" hash as 31*55+51 =
            // 1756; with both null the result is 0.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (parent_id != null ? parent_id.hashCode() : 0);
            return result;
        }
    }
}

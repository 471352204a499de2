/*
 * Wraps the pending-requests reply: the list of pending children plus two account flags kept as
 * strings. Only the nested entity crosses screens, so only it implements Parcelable; the outer
 * object stays with the code that loaded it.
 */
package cc.dranevan.modle.children;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The parent's requests in review (genearch/children/review_list) and the account's flags. A
 * card's child goes into the "CHILDRENITEM" argument, so ChildrenEntity is Parcelable.
 */
public class ChildrenWaitData {

    /**
     * Stays null until set, and nothing here replaces it with an empty list, so callers check it
     * before iterating.
     */
    private List<ChildrenEntity> children;
    /**
     * Both flags are kept as strings with no parsing here, so any comparison against them is by
     * text.
     */
    private String have_child;
    private String is_review;

    public List<ChildrenEntity> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenEntity> children) {
        this.children = children;
    }

    public String getHave_child() {
        return have_child;
    }

    public void setHave_child(String have_child) {
        this.have_child = have_child;
    }

    public String getIs_review() {
        return is_review;
    }

    public void setIs_review(String is_review) {
        this.is_review = is_review;
    }

    /**
     * One pending request card. Its five strings are written and read in the same order: id,
     * student_avatar, student_name, identity_type, status. Changing one side without the other
     * shifts every later field.
     */
    public static class ChildrenEntity implements Parcelable {

        private String id;
        private String student_avatar;
        private String student_name;
        private String identity_type;
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStudent_avatar() {
            return student_avatar;
        }

        public void setStudent_avatar(String student_avatar) {
            this.student_avatar = student_avatar;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public String getIdentity_type() {
            return identity_type;
        }

        public void setIdentity_type(String identity_type) {
            this.identity_type = identity_type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the content flags are 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.student_avatar);
            dest.writeString(this.student_name);
            dest.writeString(this.identity_type);
            dest.writeString(this.status);
        }

        public ChildrenEntity() {
        }

        /**
         * Reads in exactly the order writeToParcel wrote. A null string written there comes back
         * as null.
         */
        protected ChildrenEntity(Parcel in) {
            this.id = in.readString();
            this.student_avatar = in.readString();
            this.student_name = in.readString();
            this.identity_type = in.readString();
            this.status = in.readString();
        }

        /**
         * Android finds this under the name CREATOR. newArray only allocates, so its slots start
         * null.
         */
        public static final Creator<ChildrenEntity> CREATOR = new Creator<ChildrenEntity>() {
            @Override
            public ChildrenEntity createFromParcel(Parcel source) {
                return new ChildrenEntity(source);
            }

            @Override
            public ChildrenEntity[] newArray(int size) {
                return new ChildrenEntity[size];
            }
        };
    }
}

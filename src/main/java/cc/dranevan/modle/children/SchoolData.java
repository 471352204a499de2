/*
 * Holds one school search result list. Each row is an id and a name, and the chosen row is
 * parcelled so it can travel back to the caller.
 */
package cc.dranevan.modle.children;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The schools common/school_list finds. A picked SchoolsEntity goes back to the caller as the
 * "SCHOOLENTITY" extra, so it is Parcelable.
 */
public class SchoolData {

    /**
     * Null until set; callers check it before showing the list.
     */
    private List<SchoolsEntity> schools;

    public List<SchoolsEntity> getSchools() {
        return schools;
    }

    public void setSchools(List<SchoolsEntity> schools) {
        this.schools = schools;
    }

    /**
     * Two fields are parcelled, school_id first and then school_name. Reading them in another
     * order would swap id and name silently, since both are strings.
     */
    public static class SchoolsEntity implements Parcelable {

        private String school_id;
        private String school_name;

        public String getSchool_id() {
            return school_id;
        }

        public void setSchool_id(String school_id) {
            this.school_id = school_id;
        }

        public String getSchool_name() {
            return school_name;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.school_id);
            dest.writeString(this.school_name);
        }

        /**
         * The no-argument constructor leaves both fields null until the setters run.
         */
        public SchoolsEntity() {
        }

        protected SchoolsEntity(Parcel in) {
            this.school_id = in.readString();
            this.school_name = in.readString();
        }

        /**
         * The caller reading the extra rebuilds the row through this CREATOR, and Android requires
         * that exact field name.
         */
        public static final Creator<SchoolsEntity> CREATOR = new Creator<SchoolsEntity>() {
            @Override
            public SchoolsEntity createFromParcel(Parcel source) {
                return new SchoolsEntity(source);
            }

            @Override
            public SchoolsEntity[] newArray(int size) {
                return new SchoolsEntity[size];
            }
        };
    }
}

/*
 * Carries the parent's profile and the default child as eight strings. It is parcelled whole for
 * the user info screen. Four fields can be changed in place through setters, and the others stay
 * as read.
 */
package cc.dranevan.modle.mine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * genearch/mine/get_default_children: the parent's account and the default child. Passed to the
 * user info screen as a Parcelable.
 */
public class MineData implements Parcelable {

    /**
     * In this class only the Parcel constructor assigns the fields that lack setters. student_id,
     * student_name, school_name and parent_cell are read-only here.
     */
    private String student_id;
    private String student_name;
    private String student_image;
    private String school_name;
    private String parent_name;
    private String parent_pic;
    private String parent_phone;
    private String parent_cell;

    public MineData() {
    }

    /**
     * Reads the eight strings in the order writeToParcel writes them: the student fields first,
     * then parent_name, parent_pic, parent_phone and parent_cell. A new field must be added at the
     * same position in both methods.
     */
    protected MineData(Parcel in) {
        student_id = in.readString();
        student_name = in.readString();
        student_image = in.readString();
        school_name = in.readString();
        parent_name = in.readString();
        parent_pic = in.readString();
        parent_phone = in.readString();
        parent_cell = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(student_id);
        dest.writeString(student_name);
        dest.writeString(student_image);
        dest.writeString(school_name);
        dest.writeString(parent_name);
        dest.writeString(parent_pic);
        dest.writeString(parent_phone);
        dest.writeString(parent_cell);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this under the exact name CREATOR when the user info screen unpacks its
     * argument.
     */
    public static final Creator<MineData> CREATOR = new Creator<MineData>() {
        @Override
        public MineData createFromParcel(Parcel in) {
            return new MineData(in);
        }

        @Override
        public MineData[] newArray(int size) {
            return new MineData[size];
        }
    };

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getStudent_image() {
        return student_image;
    }

    /**
     * Setters exist only for student_image and the parent's name, picture and phone. An edited
     * object can therefore be updated and parcelled again without reloading.
     */
    public void setStudent_image(String student_image) {
        this.student_image = student_image;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public String getParent_pic() {
        return parent_pic;
    }

    public void setParent_pic(String parent_pic) {
        this.parent_pic = parent_pic;
    }

    public String getParent_phone() {
        return parent_phone;
    }

    public void setParent_phone(String parent_phone) {
        this.parent_phone = parent_phone;
    }

    public String getParent_cell() {
        return parent_cell;
    }
}

/*
 * Holds one string flag and moves it between screens through a Parcel. writeToParcel and the
 * Parcel constructor must stay in step, and each handles status alone.
 */
package cc.dranevan.modle.children;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * genearch/children/children_bind_status: status "1" when the child already has a main managing
 * account (the parent then asks to become an auxiliary one), "0" otherwise. It travels to the
 * parent identity screen as an argument, so it is Parcelable.
 */
public class ChildrenBindStatusData implements Parcelable {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only status is written. A field added later must be written here and read back at the
        // same position in the Parcel constructor.
        dest.writeString(this.status);
    }

    public ChildrenBindStatusData() {
    }

    protected ChildrenBindStatusData(Parcel in) {
        this.status = in.readString();
    }

    /**
     * Android looks up this public static field by the exact name CREATOR to rebuild the object
     * from a Parcel.
     */
    public static final Creator<ChildrenBindStatusData> CREATOR = new Creator<ChildrenBindStatusData>() {
        @Override
        public ChildrenBindStatusData createFromParcel(Parcel source) {
            return new ChildrenBindStatusData(source);
        }

        @Override
        public ChildrenBindStatusData[] newArray(int size) {
            return new ChildrenBindStatusData[size];
        }
    };
}

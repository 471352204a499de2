/*
 * Carries a list of measurement items between Android components by implementing Parcelable at two
 * levels. The container writes its list with writeTypedList and rebuilds it with
 * createTypedArrayList, which hands each element to PhysicalEntity's CREATOR. Each item flattens
 * its fields to the parcel in a fixed order, and its Parcel constructor reads them back in that
 * same order. Besides the plain data fields, each item holds a value typed in by the user and a
 * display flag, and both also travel through the parcel.
 */
package cc.dranevan.modle.physical;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PhysicalData implements Parcelable {

    /**
     * A null list round-trips as null: writeTypedList writes a marker for it, and
     * createTypedArrayList returns null when it reads that marker.
     */
    private List<PhysicalEntity> physical;

    public void setPhysical(List<PhysicalEntity> physical) {
        this.physical = physical;
    }

    public List<PhysicalEntity> getPhysical() {
        return physical;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.physical);
    }

    public PhysicalData() {
    }

    protected PhysicalData(Parcel in) {
        this.physical = in.createTypedArrayList(PhysicalEntity.CREATOR);
    }

    public static final Parcelable.Creator<PhysicalData> CREATOR = new Parcelable.Creator<PhysicalData>() {
        @Override
        public PhysicalData createFromParcel(Parcel source) {
            return new PhysicalData(source);
        }

        @Override
        public PhysicalData[] newArray(int size) {
            return new PhysicalData[size];
        }
    };

    public static class PhysicalEntity implements Parcelable {
        private String item_id;
        private String record;
        private String item_name;
        private String unit;
        private String icon;
        private String show_level;
        /**
         * These defaults, "" here and true for isShowRecord, apply only to items built with the
         * no-arg constructor. An item rebuilt from a parcel takes whatever was written, which for
         * this field can be null if it was set to null before writing.
         */
        private String myInputRedord = "";
        private boolean isShowRecord = true;

        public String getMyInputRedord() {
            return myInputRedord;
        }

        public void setMyInputRedord(String myInputRedord) {
            this.myInputRedord = myInputRedord;
        }

        public boolean isShowRecord() {
            return isShowRecord;
        }

        public void setShowRecord(boolean showRecord) {
            isShowRecord = showRecord;
        }

        public void setRecord(String record) {
            this.record = record;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getShow_level() {
            return show_level;
        }

        public void setShow_level(String show_level) {
            this.show_level = show_level;
        }

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getRecord() {
            return record;
        }

        public String getItem_name() {
            return item_name;
        }

        public String getUnit() {
            return unit;
        }

        public String getIcon() {
            return icon;
        }

        public PhysicalEntity() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the read order in PhysicalEntity(Parcel) field for field. A
         * new field has to go at the same position in both, or every later field is read from the
         * wrong slot.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.item_id);
            dest.writeString(this.record);
            dest.writeString(this.item_name);
            dest.writeString(this.unit);
            dest.writeString(this.icon);
            dest.writeString(this.show_level);
            dest.writeString(this.myInputRedord);
            // The boolean goes out as a single byte, 1 or 0, and is read back as true for any
            // non-zero byte.
            dest.writeByte(this.isShowRecord ? (byte) 1 : (byte) 0);
        }

        protected PhysicalEntity(Parcel in) {
            this.item_id = in.readString();
            this.record = in.readString();
            this.item_name = in.readString();
            this.unit = in.readString();
            this.icon = in.readString();
            this.show_level = in.readString();
            this.myInputRedord = in.readString();
            this.isShowRecord = in.readByte() != 0;
        }

        /**
         * Parcelable requires a public static field with exactly this name. PhysicalData's Parcel
         * constructor passes it to createTypedArrayList to rebuild each element.
         */
        public static final Parcelable.Creator<PhysicalEntity> CREATOR = new Parcelable.Creator<PhysicalEntity>() {
            @Override
            public PhysicalEntity createFromParcel(Parcel source) {
                return new PhysicalEntity(source);
            }

            @Override
            public PhysicalEntity[] newArray(int size) {
                return new PhysicalEntity[size];
            }
        };
    }
}

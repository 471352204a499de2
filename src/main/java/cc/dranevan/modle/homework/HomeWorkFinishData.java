/*
 * Adds no fields to the score info class. Its Parcel constructor defers wholly to super, so
 * parcelling reads and writes exactly the parent's fields.
 */
package cc.dranevan.modle.homework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What submitting the day (finish_work) or an item (do_work) answers: kcal, time, surplus and
 * num. They are the score info's fields, so it is that class under the name the calls use.
 */
public class HomeWorkFinishData extends HomeWorkDetailData.ScoreInfoEntity {

    public HomeWorkFinishData() {
    }

    protected HomeWorkFinishData(Parcel in) {
        super(in);
    }

    /**
     * Declared here so that unparcelling through this class's Creator builds a HomeWorkFinishData
     * rather than the parent type.
     */
    public static final Parcelable.Creator<HomeWorkFinishData> CREATOR = new Parcelable.Creator<HomeWorkFinishData>() {
        public HomeWorkFinishData createFromParcel(Parcel source) {
            return new HomeWorkFinishData(source);
        }

        public HomeWorkFinishData[] newArray(int size) {
            return new HomeWorkFinishData[size];
        }
    };
}

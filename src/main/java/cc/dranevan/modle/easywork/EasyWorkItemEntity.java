/*
 * One work item, built three ways: copied from a homework detail entry, filled by Gson through the
 * @SerializedName keys, or rebuilt from a Parcel. It also holds a feeling choice and a timer
 * choice as enums, set either directly or from a zero-based position through the int overloads of
 * setFeeling and setTimer. Parcelling covers the eight mapped fields only; feeling and timer are
 * not written.
 */
package cc.dranevan.modle.easywork;

import android.os.Parcel;
import android.os.Parcelable;

import cc.dranevan.modle.homework.HomeWorkDetailData;

import com.google.gson.annotations.SerializedName;

public class EasyWorkItemEntity implements Parcelable {
    @SerializedName("work_item_id")
    private String itemID;

    @SerializedName("work_item_name")
    private String itemName;

    @SerializedName("work_item_detail")
    private String itemDetail;

    @SerializedName("work_item_finish")
    private int finish;

    @SerializedName("work_item_url")
    private String itemURL;

    @SerializedName("work_item_vedio")
    private String vedioURL;

    @SerializedName("work_item_vedio_img")
    private String vedioImg;

    @SerializedName("work_item_vedio_size")
    private String vedioSize;

    /**
     * Each constant pairs a one-based index string with a display label. setFeeling(int) maps
     * positions 0, 1 and 2 to HARD, NORMAL and EASY, so position 0 carries index "1".
     */
    public enum CompleteFeeling {
        HARD("1","吃力"), NORMAL("2","一般"), EASY("3","轻松");
        private String index;
        private String describe;
        CompleteFeeling(String index, String describe) {
            this.index = index;
            this.describe = describe;
        }

        public String getIndex() {
            return index;
        }

        public String getDescribe() {
            return describe;
        }
    }

    /**
     * Same shape as CompleteFeeling: setTimer(1) picks TWENTY, whose index is "2" and whose
     * describe is "20".
     */
    public enum CompleteTimer {
        TEN("1","10"), TWENTY("2","20"), THIRTY("3","30");
        private String index;
        private String describe;

        CompleteTimer(String index, String describe) {
            this.index = index;
            this.describe = describe;
        }

        public String getIndex() {
            return index;
        }

        public String getDescribe() {
            return describe;
        }
    }

    /**
     * Null until one of the setters runs; not part of the Parcel.
     */
    private CompleteFeeling feeling;

    private CompleteTimer timer;


    /**
     * The item page's view of a homework item: its name, page and video.
     */
    public EasyWorkItemEntity(HomeWorkDetailData.WorkDataEntity work) {
        // Copies only the id, name, page URL and video fields from the work entry, so itemDetail
        // stays null and finish stays 0. A null work argument throws NullPointerException at the
        // first getter call.
        itemID = work.getId();
        itemName = work.getName();
        itemURL = work.getItem_desc_url();
        vedioURL = work.getVideo();
        vedioImg = work.getVideo_default_pics();
        vedioSize = work.getVideo_size();
    }

    /**
     * There is no no-argument constructor. Reads must follow writeToParcel field for field.
     */
    protected EasyWorkItemEntity(Parcel in) {
        itemID = in.readString();
        itemName = in.readString();
        itemDetail = in.readString();
        // finish is an int and is read with readInt between the third and fourth strings, matching
        // its position in writeToParcel.
        finish = in.readInt();
        itemURL = in.readString();
        vedioURL = in.readString();
        vedioImg = in.readString();
        vedioSize = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must mirror the Parcel constructor: three strings, the finish int, then four
        // strings.
        dest.writeString(itemID);
        dest.writeString(itemName);
        dest.writeString(itemDetail);
        dest.writeInt(finish);
        dest.writeString(itemURL);
        dest.writeString(vedioURL);
        dest.writeString(vedioImg);
        dest.writeString(vedioSize);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are among the written values.
        return 0;
    }

    /**
     * The Parcelable contract looks up this public static CREATOR to rebuild items and arrays.
     */
    public static final Creator<EasyWorkItemEntity> CREATOR = new Creator<EasyWorkItemEntity>() {
        @Override
        public EasyWorkItemEntity createFromParcel(Parcel in) {
            return new EasyWorkItemEntity(in);
        }

        @Override
        public EasyWorkItemEntity[] newArray(int size) {
            return new EasyWorkItemEntity[size];
        }
    };


    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDetail() {
        return itemDetail;
    }

    public void setItemDetail(String itemDetail) {
        this.itemDetail = itemDetail;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public String getItemURL() {
        return itemURL;
    }

    public void setItemURL(String itemURL) {
        this.itemURL = itemURL;
    }

    public String getVedioURL() {
        return vedioURL;
    }

    public void setVedioURL(String vedioURL) {
        this.vedioURL = vedioURL;
    }

    public String getVedioImg() {
        return vedioImg;
    }

    public void setVedioImg(String vedioImg) {
        this.vedioImg = vedioImg;
    }

    public String getVedioSize() {
        return vedioSize;
    }

    public void setVedioSize(String vedioSize) {
        this.vedioSize = vedioSize;
    }

    public CompleteFeeling getFeeling() {
        return feeling;
    }

    public void setFeeling(CompleteFeeling feeling) {
        this.feeling = feeling;
    }

    public void setFeeling(int feeling) {
        // Maps a zero-based position to a constant; for example, 2 gives EASY with index "3". Any
        // other value, such as 3 or -1, falls through the switch and leaves the previous feeling
        // unchanged rather than clearing it or throwing.
        switch (feeling){
            case 0:
                this.feeling = CompleteFeeling.HARD;
                break;
            case 1:
                this.feeling = CompleteFeeling.NORMAL;
                break;
            case 2:
                this.feeling = CompleteFeeling.EASY;
                break;
        }
    }

    public CompleteTimer getTimer() {
        return timer;
    }

    public void setTimer(CompleteTimer timer) {
        this.timer = timer;
    }

    public void setTimer(int timer) {
        // Same mapping as setFeeling(int): 0, 1 and 2 give TEN, TWENTY and THIRTY, and any other
        // value leaves timer as it was.
        switch (timer){
            case 0:
                this.timer = CompleteTimer.TEN;
                break;
            case 1:
                this.timer = CompleteTimer.TWENTY;
                break;
            case 2:
                this.timer = CompleteTimer.THIRTY;
                break;
        }
    }
}

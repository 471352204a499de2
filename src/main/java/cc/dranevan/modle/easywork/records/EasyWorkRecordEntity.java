/*
 * A read-only row bound by Gson through SerializedName keys; it has getters only.
 */
package cc.dranevan.modle.easywork.records;

import com.google.gson.annotations.SerializedName;

/**
 * One record row: the item's name, its date, and state 1 when it was done.
 */
public class EasyWorkRecordEntity {

    @SerializedName("name")
    private String name;

    @SerializedName("date")
    private String date;

    /**
     * An int, so an absent state reads as 0, which is not the done value 1.
     */
    @SerializedName("state")
    private int state;

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public int getState() {
        return state;
    }
}

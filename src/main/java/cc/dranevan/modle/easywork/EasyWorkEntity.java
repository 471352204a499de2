/*
 * Gson-mapped work header: @SerializedName links the JSON keys allow, start_time, end_time and
 * items to fields with different Java names. Renaming a field keeps the mapping, but changing an
 * annotation breaks it.
 */
package cc.dranevan.modle.easywork;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EasyWorkEntity {
    /**
     * A missing allow key leaves the int at 0; the start and end times stay unparsed strings.
     */
    @SerializedName("allow")
    private int allowDo;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    @SerializedName("items")
    private ArrayList<EasyWorkItemEntity> items;

    public int getAllowDo() {
        return allowDo;
    }

    public void setAllowDo(int allowDo) {
        this.allowDo = allowDo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public ArrayList<EasyWorkItemEntity> getItems() {
        return items;
    }

    public void setItems(ArrayList<EasyWorkItemEntity> items) {
        this.items = items;
    }
}

/*
 * Maps one paged reply through Gson SerializedName keys, so the Java names may differ from the
 * JSON ones. With page 2 and lastPage 3, one page remains.
 */
package cc.dranevan.modle.easywork.records;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a student's easy-work records, with the page number and the last page.
 */
public class EasyWorkRecordData {

    @SerializedName("records")
    private List<EasyWorkRecordEntity> records;

    @SerializedName("page")
    private int page;

    /**
     * A primitive int, so a missing key reads as 0.
     */
    @SerializedName("last_page")
    private int lastPage;

    public List<EasyWorkRecordEntity> getRecords() {
        return records;
    }

    public void setRecords(List<EasyWorkRecordEntity> records) {
        this.records = records;
    }

    public int getPage() {
        return page;
    }

    public int getLastPage() {
        return lastPage;
    }
}

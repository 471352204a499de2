/*
 * Wraps one row for a multi-type list: getItemType reports the stored type code for a
 * MultiItemEntity-based adapter, and spanSize is carried alongside for grid sizing. The single
 * constructor takes the whole HomeWorkDetailData work record, a single record, a list of records,
 * or any mix of them. Any of these may be null when a row type does not use it.
 */
package cc.dranevan.modle.homework;

import cc.dranevan.basemoudle.widget.adapter.entity.MultiItemEntity;

import java.util.List;

public class MultipleHomeworkItem implements MultiItemEntity {
    /**
     * Type codes and span sizes share one number space. HOMEWORK and HOMEWORK_SPAN_SIZE are both
     * 1, and HOMEWORK_SCORE_RECY and HOMEWORK_SCORE_SPAN_SIZE are both 3, so a value alone does
     * not tell which group it belongs to.
     */
    public static final int HOMEWORK = 1;
    public static final int HOMEWORK_SPAN_SIZE = 1;
    public static final int HOMEWORK_SCORE_ITEM = 2;
    public static final int HOMEWORK_SCORE_RECY = 3;
    public static final int HOMEWORK_SCORE_SPAN_SIZE = 3;
    private int itemType;
    private int spanSize;
    /**
     * Stored by reference: the setter and getter pass the same list object, so a caller's later
     * edits show up here.
     */
    private List<HomeWorkDetailData.WorkDataEntity.RecordEntity> recordDetails;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public List<HomeWorkDetailData.WorkDataEntity.RecordEntity> getRecordDetails() {
        return recordDetails;
    }

    public void setRecordDetails(List<HomeWorkDetailData.WorkDataEntity.RecordEntity> recordDetails) {
        this.recordDetails = recordDetails;
    }

    private HomeWorkDetailData.WorkDataEntity workDetail;

    private HomeWorkDetailData.WorkDataEntity.RecordEntity recordDetail;

    public MultipleHomeworkItem(int itemType, int spanSize, HomeWorkDetailData.WorkDataEntity workDetail, HomeWorkDetailData.WorkDataEntity.RecordEntity recordDetail, List<HomeWorkDetailData.WorkDataEntity.RecordEntity> recordDetails) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.workDetail = workDetail;
        this.recordDetail = recordDetail;
        this.recordDetails = recordDetails;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public HomeWorkDetailData.WorkDataEntity getWorkDetail() {
        return workDetail;
    }

    public void setWorkDetail(HomeWorkDetailData.WorkDataEntity workDetail) {
        this.workDetail = workDetail;
    }

    public HomeWorkDetailData.WorkDataEntity.RecordEntity getRecordDetail() {
        return recordDetail;
    }

    public void setRecordDetail(HomeWorkDetailData.WorkDataEntity.RecordEntity recordDetail) {
        this.recordDetail = recordDetail;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}

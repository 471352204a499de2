/*
 * Gson-mapped pair: the work_info key fills an EasyWorkEntity and the student_info key fills a
 * SelectChildrenData.ChildListEntity. Either getter returns null when its key was absent.
 */
package cc.dranevan.modle.easywork;

import cc.dranevan.modle.children.SelectChildrenData;

import com.google.gson.annotations.SerializedName;

public class EasyWorkTodayData {
    @SerializedName("work_info")
    private EasyWorkEntity workEntity;

    /**
     * The JSON key and the Java name differ; the annotation, not the field name, decides the
     * match.
     */
    @SerializedName("student_info")
    private SelectChildrenData.ChildListEntity selectedChild;

    public EasyWorkEntity getWorkEntity() {
        return workEntity;
    }

    public void setWorkEntity(EasyWorkEntity workEntity) {
        this.workEntity = workEntity;
    }

    public SelectChildrenData.ChildListEntity getSelectedChild() {
        return selectedChild;
    }

    public void setSelectedChild(SelectChildrenData.ChildListEntity selectedChild) {
        this.selectedChild = selectedChild;
    }
}

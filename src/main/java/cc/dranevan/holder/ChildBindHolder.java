/*
 * Pairs one student's bind record from ManageChildrenDetailData with a bound flag. Both values are
 * set only in the constructor and have no setters, so a holder never changes after it is created.
 */
package cc.dranevan.holder;

import cc.dranevan.modle.children.ManageChildrenDetailData;

public class ChildBindHolder {

    private ManageChildrenDetailData.BindStudentInfoEntity bindInfo;
    private boolean bound;

    public ChildBindHolder(ManageChildrenDetailData.BindStudentInfoEntity bindInfo, boolean bound) {
        this.bindInfo = bindInfo;
        this.bound = bound;
    }

    public ManageChildrenDetailData.BindStudentInfoEntity getBindInfo() {
        return bindInfo;
    }

    public boolean getBound() {
        return bound;
    }
}

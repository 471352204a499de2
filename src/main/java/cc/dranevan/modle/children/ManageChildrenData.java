/*
 * Holds the parent's child list as returned, with status and the default flag kept as strings.
 * Picking the default or bound child is left to callers, which scan children and compare the flags
 * as text.
 */
package cc.dranevan.modle.children;

import java.util.List;

/**
 * The parent's children (genearch/children/list). status "1" is bound, "0" waits in review;
 * is_default "1" marks the child the tabs load.
 */
public class ManageChildrenData {

    /**
     * Null until set; no empty list is substituted.
     */
    private List<ChildrenEntity> children;

    public List<ChildrenEntity> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenEntity> children) {
        this.children = children;
    }

    /**
     * Not Parcelable, unlike ChildrenWaitData.ChildrenEntity, so it cannot go into a Bundle
     * argument as it stands.
     */
    public static class ChildrenEntity {

        private String student_id;
        private String student_name;
        private String student_image;
        /**
         * Nothing here enforces a single default. If several rows carry "1", which one wins
         * depends on how the caller scans.
         */
        private String is_default;
        private String status;

        public String getStudent_id() {
            return student_id;
        }

        public void setStudent_id(String student_id) {
            this.student_id = student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public String getStudent_image() {
            return student_image;
        }

        public void setStudent_image(String student_image) {
            this.student_image = student_image;
        }

        public String getIs_default() {
            return is_default;
        }

        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}

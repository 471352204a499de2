/*
 * Holds the switchable children as id, name and image strings. It has no Parcelable support, so a
 * row cannot be passed as a Parcelable argument.
 */
package cc.dranevan.modle.children;

import java.util.List;

/**
 * The children a parent may switch to (genearch/homework/child_list).
 */
public class SelectChildrenData {

    /**
     * Null until set; a caller listing the children checks it first.
     */
    private List<ChildListEntity> child_list;

    public List<ChildListEntity> getChild_list() {
        return child_list;
    }

    public void setChild_list(List<ChildListEntity> child_list) {
        this.child_list = child_list;
    }

    public static class ChildListEntity {

        /**
         * Kept as a String, the same type the presenters' load methods take for a student id.
         */
        private String student_id;
        private String student_name;
        private String student_image;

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
    }
}

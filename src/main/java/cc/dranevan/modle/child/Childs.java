/*
 * Wraps a list of child entries, each carrying an id, a name, an image and a selection flag as
 * strings.
 */
package cc.dranevan.modle.child;

import java.util.List;

public class Childs {

    private List<ChildsEntity> childs;

    /**
     * Stores the given list reference itself, so later changes to the caller's list show through
     * getChilds; null is accepted and returned as is.
     */
    public void setChilds(List<ChildsEntity> childs) {
        this.childs = childs;
    }

    public List<ChildsEntity> getChilds() {
        return childs;
    }

    /**
     * Static, so entries are built without an enclosing Childs; all four fields stay null until
     * set.
     */
    public static class ChildsEntity {

        private String studentId;
        private String studentName;
        private String studentImage;
        private String isSelect;

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public void setStudentImage(String studentImage) {
            this.studentImage = studentImage;
        }

        public void setIsSelect(String isSelect) {
            this.isSelect = isSelect;
        }

        public String getStudentId() {
            return studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public String getStudentImage() {
            return studentImage;
        }

        public String getIsSelect() {
            return isSelect;
        }
    }
}

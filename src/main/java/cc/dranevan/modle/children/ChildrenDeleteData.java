/*
 * Carries two string flags, have_child and is_review, the same pair UserInfo holds; each is null
 * until its setter runs.
 */
package cc.dranevan.modle.children;

public class ChildrenDeleteData {

    private String have_child;
    private String is_review;

    public String getHave_child() {
        return have_child;
    }

    public void setHave_child(String have_child) {
        this.have_child = have_child;
    }

    public String getIs_review() {
        return is_review;
    }

    public void setIs_review(String is_review) {
        this.is_review = is_review;
    }
}

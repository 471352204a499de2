/*
 * Flat record of eleven string fields linking a parent to a student: ids, names, relation, parent
 * picture and phone, a current flag, and identity status and type, each behind a plain getter and
 * setter.
 */
package cc.dranevan.modle.children;

/**
 * Its fields match ManageChildrenDetailData.BindStudentInfoEntity except that it has
 * parent_identity_status where that class has type. Unlike that class, it is not Parcelable and
 * keeps Object's identity-based equals and hashCode, so two instances with equal ids are still
 * unequal.
 */
public class BindMasterData {

    private String id;
    private String parent_identity_status;
    private String identity_type;
    private String student_id;
    private String student_name;
    private String relation;
    private String parent_id;
    /**
     * is_current and the other status fields are kept as raw strings, with no parsing or range
     * check.
     */
    private String is_current;
    private String parent_name;
    private String parent_pic;
    private String parent_phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_identity_status() {
        return parent_identity_status;
    }

    public void setParent_identity_status(String parent_identity_status) {
        this.parent_identity_status = parent_identity_status;
    }

    public String getIdentity_type() {
        return identity_type;
    }

    public void setIdentity_type(String identity_type) {
        this.identity_type = identity_type;
    }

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

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getIs_current() {
        return is_current;
    }

    public void setIs_current(String is_current) {
        this.is_current = is_current;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public String getParent_pic() {
        return parent_pic;
    }

    public void setParent_pic(String parent_pic) {
        this.parent_pic = parent_pic;
    }

    public String getParent_phone() {
        return parent_phone;
    }

    public void setParent_phone(String parent_phone) {
        this.parent_phone = parent_phone;
    }
}

/*
 * Plain holder for six integer counters and flags plus a token string, filled and read only
 * through its setter and getter pairs. Nothing is validated, derived or cross-checked, so each
 * value reads back exactly as it was last set.
 */
package cc.dranevan.modle;

public class InitData {
    /**
     * An int field that is never set reads as 0, so a getter cannot tell a stored zero from a
     * value that was never supplied.
     */
    private int api_version;
    private int item_version;
    private int level_version;
    private int login_status;
    private int score_level_version;
    private int students_version;
    /**
     * Null until setToken is called.
     */
    private String token;

    public void setApi_version(int api_version) {
        this.api_version = api_version;
    }

    public void setItem_version(int item_version) {
        this.item_version = item_version;
    }

    public void setLevel_version(int level_version) {
        this.level_version = level_version;
    }

    public void setScore_level_version(int score_level_version) {
        this.score_level_version = score_level_version;
    }

    public void setStudents_version(int students_version) {
        this.students_version = students_version;
    }

    public void setLogin_status(int login_status) {
        this.login_status = login_status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getApi_version() {
        return api_version;
    }

    public int getItem_version() {
        return item_version;
    }

    public int getLevel_version() {
        return level_version;
    }

    public int getScore_level_version() {
        return score_level_version;
    }

    public int getStudents_version() {
        return students_version;
    }

    public int getLogin_status() {
        return login_status;
    }

    public String getToken() {
        return token;
    }
}

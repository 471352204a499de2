/*
 * Holds a token and three flag values, all as strings, through plain getter and setter pairs.
 */
package cc.dranevan.modle;

public class UserInfo {
private String token;

    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
/**
 * These flags are text rather than booleans, so callers compare strings, and each stays null until
 * its setter runs.
 */
private String have_child;
private String is_name_complete;
private String is_review;
    public String getHave_child() {
        return have_child;
    }
    public void setHave_child(String have_child) {
        this.have_child = have_child;
    }
    public String getIs_name_complete() {
        return is_name_complete;
    }
    public void setIs_name_complete(String is_name_complete) {
        this.is_name_complete = is_name_complete;
    }
    public String getIs_review() {
        return is_review;
    }
    public void setIs_review(String is_review) {
        this.is_review = is_review;
    }
}

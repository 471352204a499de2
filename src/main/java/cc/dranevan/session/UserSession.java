/*
 * Mutable holder for a session's token, user id and one untyped data object; the setters store
 * values as given, with no checks or synchronization.
 */
package cc.dranevan.session;

public class UserSession {
    private  String token;
    private  String userId;
    private Object data;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

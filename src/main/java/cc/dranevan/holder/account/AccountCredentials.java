package cc.dranevan.holder.account;

/**
 * Both values are set once at construction and never changed.
 */
public class AccountCredentials {

    private String username;
    private String password;

    public AccountCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

/*
 * Lazily creates one shared LoginManager and answers session questions by asking the SessionStore
 * that RequestSigner holds; it keeps no state of its own besides the instance.
 */
package cc.dranevan.basemoudle.core.account;

import cc.dranevan.basemoudle.account.RequestSigner;
import cc.dranevan.basemoudle.account.SessionStore;

/**
 * The login session, as LoginUtil names it: the SessionStore that RequestSigner signs with.
 */
public class LoginManager {

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public boolean isTokenExpired() {
        return RequestSigner.getSessionStore().needLogin();
    }

    public void clearLogin() {
        RequestSigner.getSessionStore().clearSession();
    }
}

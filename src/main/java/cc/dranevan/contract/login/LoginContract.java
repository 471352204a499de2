/*
 * The view has one callback for each outcome of a login attempt: empty phone, empty password, in
 * progress, failure with a message, and success carrying the user's info.
 */
package cc.dranevan.contract.login;

import cc.dranevan.modle.UserInfo;

/**
 * Password login: the screen (View) and LoginPresenter (Presenter).
 */
public interface LoginContract {

    interface View {
        void showPhoneEmpty();

        void showPasswordEmpty();

        void showLoginProgress();

        void onLoginFailed(String message);

        void onLoginSuccess(UserInfo userInfo);
    }

    interface Presenter {
        void detach();

        void login(String phone, String password);
    }
}

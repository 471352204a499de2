/*
 * Checks the login fields and sends a login request for a phone number and password. login tests
 * the phone first and then the password, reports the first empty field to the view, and stops
 * there. When both fields are present it shows progress and calls requestLogin, which passes the
 * server's user info or error message to the view. No state is held apart from the view and the
 * lifecycle subject.
 */
package cc.dranevan.presenter.login;

import rx.Observable;
import android.text.TextUtils;

import rx.subjects.PublishSubject;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.login.LoginContract;
import cc.dranevan.modle.UserInfo;

public class LoginPresenter implements LoginContract.Presenter {

    /**
     * Set once in the constructor; every login result goes to this view.
     */
    private final LoginContract.View view;
    private PublishSubject<ActivityState> lifecycle;

    public LoginPresenter(LoginContract.View view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    @Override
    public void detach() {
    }

    @Override
    public void login(String phone, String password) {
        // The checks run in order, so if both fields are empty only the empty-phone message is
        // shown.
        if (TextUtils.isEmpty(phone)) {
            view.showPhoneEmpty();
            return;
        } else if (TextUtils.isEmpty(password)) {
            view.showPasswordEmpty();
            return;
        } else {
            // Progress is shown before the request starts; the view's success or failure callbacks
            // follow later.
            view.showLoginProgress();
            requestLogin(phone, password);
        }
    }

    private void requestLogin(String phone, String password) {

        // Passes a fixed "8" as the first argument, then the password, then the phone number.
        Observable<BaseResponse<UserInfo>> observable = ApiClient.getInstance().getLoginApi().login("8", password, phone);

        // This subscriber is local and never stored, so a second login call does not cancel the
        // first, and both results reach the view.
        ResultSubscriber<UserInfo> subscriber = new ResultSubscriber<UserInfo>() {
            @Override
            protected void onMessage(String message) {
                view.onLoginFailed(message);
            }

            @Override
            protected void onSuccess(UserInfo data) {
                view.onLoginSuccess(data);
            }
        };

        RequestManager.getInstance().request(
                observable,
                subscriber,
                "",
                ActivityState.DESTROY,
                lifecycle,
                false,
                false
        );
    }
}

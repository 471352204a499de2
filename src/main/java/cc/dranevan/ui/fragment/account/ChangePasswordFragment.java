/*
 * Runs a change-password screen with one field for the old password and two for the new one, each
 * with an eye toggle that switches its field between masked and plain text. One shared click
 * listener sends taps either to a toggle branch or to changePassword. changePassword checks the
 * three inputs in a fixed order and stops at the first failure with a toast and a shaken field.
 * Only when every check passes does requestChangePassword send the old and new password to the
 * mine API, closing the host activity on success. The listener depends on bindViews, run from
 * onActivityCreated, having filled the view fields.
 */
package cc.dranevan.ui.fragment.account;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.ui.page.PageLayout;

public class ChangePasswordFragment extends BaseActivityFragment {

    protected PageLayout titleBar;
    protected View contentView;
    private EditText oldPasswordEdit, newPasswordEdit1, newPasswordEdit2;
    private ImageView oldPasswordToggle, newPasswordToggle1, newPasswordToggle2;

    /**
     * Each flag records whether its field currently shows plain text; only the click listener
     * flips it, so the field's transformation and its toggle's selected state stay in step.
     */
    private boolean oldPasswordVisible = false;
    private boolean newPasswordVisible1 = false;
    private boolean newPasswordVisible2 = false;

    /**
     * One listener serves the three toggles and the submit button; onSafeClick switches on the
     * view id, and an id not listed falls through and does nothing.
     */
    private View.OnClickListener clickListener = new SafeClickListener(){

        @Override
        public void onSafeClick(View view) {
            switch (view.getId()) {
                case R.id.lp10_old_password_show: {
                    // Visible fields go back to PasswordTransformationMethod, masked ones switch
                    // to HideReturnsTransformationMethod to show their characters; swapping the
                    // transformation re-sets the text, which can move the cursor, hence the
                    // moveCursorToEnd call.
                    if (oldPasswordVisible) {
                        oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        oldPasswordVisible = false;
                    } else {
                        oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        oldPasswordVisible = true;
                    }
                    // The selected state mirrors the flag, so the toggle's look follows the
                    // field's visibility.
                    oldPasswordToggle.setSelected(oldPasswordVisible);
                    moveCursorToEnd(oldPasswordEdit);
                    break;
                }
                // Same toggle logic for the first new-password field.
                case R.id.lp10_new_password_show1: {
                    if (newPasswordVisible1) {
                        newPasswordEdit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        newPasswordVisible1 = false;
                    } else {
                        newPasswordEdit1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        newPasswordVisible1 = true;
                    }
                    newPasswordToggle1.setSelected(newPasswordVisible1);
                    moveCursorToEnd(newPasswordEdit1);
                    break;
                }
                // Same toggle logic for the confirmation field.
                case R.id.lp10_new_password_show2: {
                    if (newPasswordVisible2) {
                        newPasswordEdit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        newPasswordVisible2 = false;
                    } else {
                        newPasswordEdit2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        newPasswordVisible2 = true;
                    }
                    newPasswordToggle2.setSelected(newPasswordVisible2);
                    moveCursorToEnd(newPasswordEdit2);
                    break;
                }
                case R.id.lp10_mine_change_pwd_finish: {
                    changePassword();
                    break;
                }
            }
        }
    };
    /**
     * 创建 Fragment
     * @return Fragment
     */
    public static ChangePasswordFragment newInstance() {
        // No arguments Bundle is set here, so getArguments in onCreate returns null for fragments
        // made this way.
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The form is inflated with attachToRoot false and placed inside the PageLayout, whose
        // root, not the form, is returned as the fragment's view.
        titleBar = PageLayout.create(activity, inflater, container);
        contentView = inflater.inflate(R.layout.lp10_mine_setting_pwd_layout, container, false);
        titleBar.setContentView(contentView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // contentView exists by now because onCreateView has run, so the title bar and views can
        // be set up here.
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText(getString(R.string.lp10_mine_change_pwd_title));
        titleBar.enableBackButton(activity);
        bindViews();
    }

    private void bindViews() {
        oldPasswordEdit = (EditText) contentView.findViewById(R.id.lp10_old_password_edittext);
        newPasswordEdit1 = (EditText) contentView.findViewById(R.id.lp10_new_password_edittext1);
        newPasswordEdit2 = (EditText) contentView.findViewById(R.id.lp10_new_password_edittext2);

        oldPasswordToggle = (ImageView) contentView.findViewById(R.id.lp10_old_password_show);
        newPasswordToggle1 = (ImageView) contentView.findViewById(R.id.lp10_new_password_show1);
        newPasswordToggle2 = (ImageView) contentView.findViewById(R.id.lp10_new_password_show2);

        contentView.findViewById(R.id.lp10_mine_change_pwd_finish).setOnClickListener(clickListener);

        newPasswordToggle2.setOnClickListener(clickListener);
        newPasswordToggle1.setOnClickListener(clickListener);
        oldPasswordToggle.setOnClickListener(clickListener);

        ViewUtils.showKeyboardDelayed(activity, oldPasswordEdit);
    }

    /**
     * Puts the caret after the last character: for "abc123" the selection collapses to index 6;
     * empty text returns early, and text that is not Spannable is left as it is.
     */
    private void moveCursorToEnd(EditText editText) {
        editText.postInvalidate();
        CharSequence charSequence = editText.getText();
        if (charSequence.length() == 0) {
            return;
        }
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * Checks run in order (old length, new length, confirmation length, new differs from old,
     * confirmation matches) and stop at the first failure; an old password "abc" fails the first
     * check, shows error1 and shakes only the old field.
     */
    private void changePassword() {
        String oldPwd = oldPasswordEdit.getText().toString();
        String newPwd1 = newPasswordEdit1.getText().toString();
        String newPwd2 = newPasswordEdit2.getText().toString();
        if (!isValidPassword(oldPwd) ) {
            activity.showToast(R.string.lp10_mine_change_pwd_error1);
            ViewUtils.shakeView(oldPasswordEdit);
            return;
        }

        if(!isValidPassword(newPwd1)){
            activity.showToast(R.string.lp10_mine_change_pwd_error2);
            ViewUtils.shakeView(newPasswordEdit1);
            return;
        }

        if(!isValidPassword(newPwd2)){
            activity.showToast(R.string.lp10_mine_change_pwd_error3);
            ViewUtils.shakeView(newPasswordEdit2);
            return;
        }
        // A new password equal to the old one is rejected, and both fields shake.
        if (isSamePassword(oldPwd, newPwd1)){
            activity.showToast(R.string.lp10_mine_change_pwd_error4);
            ViewUtils.shakeView(newPasswordEdit1);
            ViewUtils.shakeView(oldPasswordEdit);
            return;
        }
        // By this point all three pass the length rule, so a mismatch here is the only remaining
        // reason to block the request.
        if (!isSamePassword(newPwd1, newPwd2)){
            activity.showToast(R.string.lp10_mine_change_pwd_error5);
            ViewUtils.shakeView(newPasswordEdit1);
            ViewUtils.shakeView(newPasswordEdit2);
            return;
        }
        // Only newPwd1 is sent; it equals newPwd2 once the previous check passes.
        requestChangePassword(oldPwd, newPwd1);
    }

    /**
     * Progress is shown before the call and hidden in both callbacks; the request goes through
     * RequestManager together with the activity's lifecycleSubject and ActivityState.DESTROY.
     */
    private void requestChangePassword(String oldPwd, String newPwd){
        activity.showProgress(getString(R.string.progress_mine_change_pwd));
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getMineApi().changePassword(oldPwd, newPwd, "8");
        ResultSubscriber subscriber = new ResultSubscriber<Verification>(){
            @Override
            protected void onMessage(String errorMsg) {
                activity.hideProgress();
                activity.showToast(errorMsg);
            }

            @Override
            protected void onSuccess(Verification result) {
                activity.hideProgress();
                activity.showToast(getString(R.string.lp10_mine_change_pwd_success));
                // Success finishes the whole host activity, not just this fragment.
                activity.finish();
            }
        };
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * Trims before measuring and accepts 6 to 13 characters inclusive: "  abc12  " trims to 5 and
     * fails, "abcdef" passes, 14 characters fail; null stays null and TextUtils.isEmpty counts it
     * as empty. The trim affects only this check, since the untrimmed strings are compared and
     * sent.
     */
    private boolean isValidPassword(String pwd){
        if (pwd != null){
            pwd = pwd.trim();
        }
        return !TextUtils.isEmpty(pwd) && pwd.length() >= 6 && pwd.length() <= 13;
    }

    /**
     * TextUtils.equals handles nulls, treating two nulls as equal.
     */
    private boolean isSamePassword(String password, String compareWords){
        return TextUtils.equals(password, compareWords);
    }

}

/*
 * Collects the school, student code and name, checks locally that all three are present, then asks
 * the server for the child's bind status and opens the parent identity screen with the answer. The
 * school arrives through onActivityResult. Completion arrives as a ChildAddedEvent on the
 * EventBus, which this fragment registers for in onCreate and leaves in onDestroy. needLogout
 * switches the back key from leaving the screen to a log-out dialog.
 */
package cc.dranevan.ui.fragment.children;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.holder.ChildAddedEvent;
import cc.dranevan.login.LoginUtil;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.children.ChildrenBindStatusData;
import cc.dranevan.modle.children.SchoolData;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.page.PageLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

/**
 * Add a child: the school (picked on the school screen, handed back under "SCHOOLENTITY"), the
 * child's student code and name. The bind status of that child then decides how the parent
 * identity screen asks (main account, or a request to the main account).
 */
public class AddChildrenFragment extends BaseActivityFragment {

    /**
     * Request code for the school picker; onActivityResult matches it before reading the school.
     */
    private static final int REQUEST_CODE_SCHOOL = 1002;

    protected PageLayout pageLayout;
    protected View rootView;
    private TextView schoolText;
    private EditText codeEdit;
    private EditText nameEdit;
    /**
     * Null until a school comes back from the picker, and next refuses to continue while it is
     * null.
     */
    private SchoolData.SchoolsEntity school;
    /** The parent has no child yet: there is nothing to go back to, back asks to log out. */
    private boolean needLogout;
    /** Handed on to the parent identity screen: when bound, close and post ChildAddedEvent. */
    private boolean needJump;
    /**
     * Built on the first intercepted back press and reused after that.
     */
    private MessageDialog exitDialog;

    public static AddChildrenFragment newInstance(boolean needLogout, boolean needJump) {
        AddChildrenFragment fragment = new AddChildrenFragment();
        Bundle args = new Bundle();
        // Keys read back in onCreate; both flags are false when the arguments are missing.
        args.putBoolean("ISNEEDLOGINOUT", needLogout);
        args.putBoolean("ISNEEDJUMP", needJump);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            needLogout = args.getBoolean("ISNEEDLOGINOUT");
            needJump = args.getBoolean("ISNEEDJUMP");
        }
        // Registered for the fragment's whole life, not only while it is visible, so the close
        // event still arrives while the identity screen covers this one.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLayout = PageLayout.create(activity, inflater, container);
        rootView = inflater.inflate(R.layout.lp10_add_children_layout, container, false);
        pageLayout.setContentView(rootView);
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageLayout.setTitleText(getString(R.string.lp10_add_children_title));
        // With needLogout the title bar gets no back button, and the back key goes through
        // shouldInterceptBackPress instead.
        if (!needLogout) {
            pageLayout.enableBackButton(activity);
        }
        schoolText = (TextView) rootView.findViewById(R.id.lp10_add_children_school);
        codeEdit = (EditText) rootView.findViewById(R.id.lp10_add_children_code);
        nameEdit = (EditText) rootView.findViewById(R.id.lp10_add_children_name);
        rootView.findViewById(R.id.lp10_add_children_school_view).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lp10_add_children_next).setOnClickListener(clickListener);
    }

    /**
     * One listener serves both tappable views and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_add_children_school_view:
                    // Started for result with REQUEST_CODE_SCHOOL; the chosen school is read back
                    // in onActivityResult.
                    CommActivity.launchSelectSchoolForResult(activity, REQUEST_CODE_SCHOOL);
                    break;
                case R.id.lp10_add_children_next:
                    next();
                    break;
            }
        }
    };

    private void next() {
        // Trimmed, so input made only of spaces counts as empty.
        String code = codeEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        // Checked in screen order: school, then code, then name. Only the first missing field is
        // reported, and no request is sent until all three are set.
        if (school == null) {
            activity.showToast(getString(R.string.lp10_add_children_no_school));
        } else if (TextUtils.isEmpty(code)) {
            activity.showToast(getString(R.string.lp10_add_children_no_code));
        } else if (TextUtils.isEmpty(name)) {
            activity.showToast(getString(R.string.lp10_add_children_no_name));
        } else {
            // Only the school's id is sent; the name shown in schoolText is not.
            checkBindStatus(school.getSchool_id(), code, name);
        }
    }

    private void checkBindStatus(final String schoolId, final String code, final String name) {
        // The progress dialog is hidden again in both the message and success callbacks.
        activity.showProgress(getString(R.string.progress_children_bind_status));
        Observable<BaseResponse<ChildrenBindStatusData>> observable = ApiClient.getInstance().getChildrenApi().checkBindStatus(schoolId, code, name);
        ResultSubscriber<ChildrenBindStatusData> subscriber = new ResultSubscriber<ChildrenBindStatusData>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(ChildrenBindStatusData data) {
                activity.hideProgress();
                // The school id, code and name go on to the identity screen together with the
                // status and the unchanged needJump flag.
                CommActivity.openSelectParentIdentity(activity, schoolId, code, name, needJump, data);
            }
        };
        // Tied to activity.lifecycleSubject with ActivityState.DESTROY, so the request is bound to
        // the host activity's lifetime.
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing extra leaves any earlier school and its label unchanged.
        if (requestCode == REQUEST_CODE_SCHOOL && resultCode == Activity.RESULT_OK && data != null) {
            SchoolData.SchoolsEntity entity = data.getParcelableExtra("SCHOOLENTITY");
            if (entity != null) {
                // Keeps the whole entity; next later reads only its school id.
                school = entity;
                schoolText.setText(entity.getSchool_name());
            }
        }
    }

    /**
     * The child was bound from the parent identity screen opened from here: this screen closes
     * too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChildAddedEvent event) {
        // Finishes the host activity, not just this fragment.
        activity.finish();
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // Without needLogout the key is not consumed, and the host handles back as usual.
        if (!needLogout) {
            return false;
        }
        showExitDialog();
        return true;
    }

    private void showExitDialog() {
        // Created once; the listener refers to this same instance so both buttons can dismiss it.
        if (exitDialog == null) {
            exitDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title),
                    getString(R.string.lp10_add_children_exit),
                    getString(R.string.lp10_dialog_confirm), getString(R.string.lp10_dialog_cancel));
            exitDialog.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    exitDialog.dismiss();
                    // Confirming logs the whole account out instead of leaving only this screen.
                    LoginUtil.logout(activity);
                }

                @Override
                public void onCancel() {
                    exitDialog.dismiss();
                }
            });
        }
        // Prevents a second copy when back is pressed while the dialog is showing; showNow adds it
        // at once, so isAdded is true straight away.
        if (!exitDialog.isAdded()) {
            exitDialog.showNow(activity.getSupportFragmentManager(), "addchildrenexit");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows the details of one guardian account bound to a student and lets the user rename it,
 * approve its pending application or remove it. One newInstance passes the entity and identity
 * status in directly. The other passes an apply id, so onActivityCreated fetches the details,
 * builds the entity and then renders it through the same showParentInfo. showParentInfo tags the
 * action button "agree" or "del", and the click listener branches on that tag. Each successful
 * change posts a ChildBindHolder on EventBus: with true after an approval or a rename, and with
 * false after a removal.
 */
package cc.dranevan.ui.fragment.children;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.holder.ChildBindHolder;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.children.BindMasterData;
import cc.dranevan.modle.children.ManageChildrenDetailData;
import cc.dranevan.tools.dialog.InputDialog;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.ui.page.PageLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParentDetailFragment extends BaseActivityFragment {
    protected View contentView;
    protected PageLayout pageLayout;
    /**
     * Comes from the arguments, or is rebuilt in loadParentDetail. The click handlers read it, and
     * approving and renaming change it in place.
     */
    private ManageChildrenDetailData.BindStudentInfoEntity parentEntity;
    /**
     * "1" shows the action button and "2" hides it; any other value, including null, leaves the
     * button's visibility as it was.
     */
    private String identityStatus;
    /**
     * Only the apply-id factory sets this to true; it decides whether onActivityCreated loads the
     * details over the network or shows the entity passed in.
     */
    private boolean needNetwork = false;
    private String applyAccountId;
    private View headerLayout;   //监护人头view
    private View buttonLayout;    //按钮view
    private View nameLayout;        //名字view
    private View infoLayout;        //详细信息view

    private TextView headerText;    //监护人头显示
    private ImageView avatarImage;  //头像显示
    private TextView nameText;      //名字显示
    private TextView phoneText;     //手机显示
    private TextView infoText;      //详细信息显示
    private TextView buttonText;

    private InputDialog changeNameDialog;       //重命名dialog
    private MessageDialog deleteDialog;       //删除提示dialog
    private MessageDialog noteDialog;         //备注提示dialog

    public static ParentDetailFragment newInstance(ManageChildrenDetailData.BindStudentInfoEntity parent, String identity) {
        ParentDetailFragment fragment = new ParentDetailFragment();
        Bundle args = new Bundle();
        // Used when the guardian's data is already known; no request is made.
        args.putParcelable("PARENT", parent);
        args.putString("Parent_identity_status", identity);
        fragment.setArguments(args);
        return fragment;
    }

    public static ParentDetailFragment newInstance(String applyId) {
        ParentDetailFragment fragment = new ParentDetailFragment();
        Bundle args = new Bundle();
        // Used when only an application id is known; the flag below makes onActivityCreated fetch
        // the details.
        args.putString("apply_account_id", applyId);
        args.putBoolean("ISNEEDNET", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.parentEntity = args.getParcelable("PARENT");
            this.identityStatus = args.getString("Parent_identity_status");
            // The default of false means the entity factory never triggers a network load.
            this.needNetwork = args.getBoolean("ISNEEDNET", false);
            this.applyAccountId = args.getString("apply_account_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is wrapped in a PageLayout so that loading and error-with-retry states can
        // take its place.
        pageLayout = PageLayout.create(activity, inflater, container);
        contentView = inflater.inflate(R.layout.lp10_mine_parent_detail, container, false);
        pageLayout.setContentView(contentView);
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageLayout.enableBackButton(activity);
        // Views must be looked up before listeners are attached and before showParentInfo fills
        // them, since both use these fields.
        bindViews();
        bindListeners();
        if (needNetwork) {
            loadParentDetail(applyAccountId);
        } else {
            // With no entity and no network flag, the layout stays as inflated.
            if (parentEntity != null) {
                showParentInfo(parentEntity, identityStatus);
            }
        }
    }

    private void bindViews() {
        headerLayout = contentView.findViewById(R.id.lp10_mine_parent_detail_header_view);
        buttonLayout = contentView.findViewById(R.id.lp10_mine_parent_detail_btn_view);
        nameLayout = contentView.findViewById(R.id.lp10_mine_parent_detail_name_view);
        infoLayout = contentView.findViewById(R.id.lp10_mine_parent_detail_info_view);

        headerText = (TextView) contentView.findViewById(R.id.lp10_mine_parent_detail_header_text);
        avatarImage = (ImageView) contentView.findViewById(R.id.lp10_mine_parent_detail_image);
        nameText = (TextView) contentView.findViewById(R.id.lp10_mine_parent_detail_name);
        phoneText = (TextView) contentView.findViewById(R.id.lp10_mine_parent_detail_phone);
        infoText = (TextView) contentView.findViewById(R.id.lp10_mine_parent_detail_info);
        buttonText = (TextView) contentView.findViewById(R.id.lp10_mine_parent_detail_btn_info);
    }

    public void bindListeners() {
        nameLayout.setOnClickListener(clickListener);
        buttonLayout.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_mine_parent_detail_name_view:
                    showChangeNameDialog(parentEntity.getParent_name());
                    break;
                case R.id.lp10_mine_parent_detail_btn_view:
                    // The tag set in showParentInfo selects the action; a null or unknown tag does
                    // nothing.
                    String btnStr = (String) v.getTag();
                    if (TextUtils.equals(btnStr, "agree")) {
                        agreeParent(parentEntity.getParent_id(), parentEntity.getStudent_id());
                    } else if (TextUtils.equals(btnStr, "del")) {
                        showDeleteDialog(parentEntity.getParent_id(), parentEntity.getStudent_id());
                    }
                    break;
            }
        }
    };

    /**
     * 显示信息
     *
     * @param parentEntity
     * @param identityStatus
     */
    public void showParentInfo(ManageChildrenDetailData.BindStudentInfoEntity parentEntity, String identityStatus) {
        pageLayout.setTitleText(parentEntity.getParent_name());//标题
        nameText.setText(parentEntity.getParent_name());//名字
        ImageLoader.load(avatarImage, R.drawable.lp_icon_normal_children_normal, R.drawable.lp_icon_normal_children_normal, parentEntity.getParent_pic());
        String accountLabel;
        // Relation "1" is labelled as the main account, and any other relation as an auxiliary
        // account; the label is prefixed to the phone number.
        if (TextUtils.equals(parentEntity.getRelation(), "1")) {
            accountLabel = "主账号 | ";
        } else {
            accountLabel = "辅助账号 | ";
        }
        phoneText.setText(accountLabel + parentEntity.getParent_phone());//手机
        // Relation "3" gets the application layout: header hidden, an explanatory sentence, and a
        // green button tagged "agree". Every other relation shows the header
        // "<student>的<identity>" with a red button tagged "del".
        if (TextUtils.equals(parentEntity.getRelation(), "3")) {
            headerLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            String infoString = "我是" + parentEntity.getStudent_name() + "的" + parentEntity.getIdentity_type() + ",申请成为" + parentEntity.getStudent_name() + "的辅助管理账号";
            infoText.setText(infoString);
            buttonText.setText("同意");
            buttonLayout.setTag("agree");
            buttonLayout.setBackgroundResource(R.drawable.lp10_angle30_circle_button_1fcc7b);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            String headString = parentEntity.getStudent_name() + "的" + parentEntity.getIdentity_type();
            headerText.setText(headString);//头显示
            buttonText.setText("删除");
            buttonLayout.setTag("del");
            buttonLayout.setBackgroundResource(R.drawable.lp10_angle30_circle_button_ff6369);
        }

        // Example: after loadParentDetail returns status "2", the button is hidden, so the
        // guardian can be viewed but not approved or removed.
        if (TextUtils.equals(identityStatus, "1")) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(identityStatus, "2")) {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示修改昵称的对话框
     *
     * @param name
     */
    private void showChangeNameDialog(String name) {
        // Unlike the delete and note dialogs, this one is rebuilt on every tap, so it always opens
        // with the current name.
        changeNameDialog = InputDialog.newInstance("修改备注", name, getString(R.string.lp10_dialog_confirm), getString(R.string.lp10_dialog_cancel));
        changeNameDialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(String text) {
                changeRemark(text);
            }

            @Override
            public void onCancel() {
                changeNameDialog.dismiss();
            }
        });
        if (!changeNameDialog.isVisible()) {
            changeNameDialog.show(activity.getSupportFragmentManager(), "changeName");
        }
    }

    /**
     * 删除监护人提示dialog
     */
    private void showDeleteDialog(final String id, final String studentId) {
        // Built once and reused; the listener is set again each time so that it deletes the ids
        // passed to this call.
        if (deleteDialog == null) {
            deleteDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title), "确定删除该辅助账号吗?", getString(R.string.lp10_dialog_confirm), getString(R.string.lp10_dialog_cancel));
        }
        deleteDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteParent(id, studentId);
            }

            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }
        });
        if (!deleteDialog.isVisible()) {
            deleteDialog.show(activity.getSupportFragmentManager(), "delparent");
        }
    }

    /**
     * 同意使用监护人
     * @param parentId     监护人ID
     * @param studentId    学生ID
     */
    private void agreeParent(String parentId, String studentId) {
        activity.showProgress("正在同意");
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getChildrenApi().agreeBinding(parentId, studentId);
        ResultSubscriber<Verification> subscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String msg) {
                activity.hideProgress();
                activity.showToast(msg);
            }

            @Override
            protected void onSuccess(Verification content) {
                activity.hideProgress();
                // After an approval the relation becomes "2" and the page is drawn again, so the
                // application layout gives way to the header and the delete button.
                parentEntity.setRelation("2");
                showParentInfo(parentEntity, identityStatus);
                EventBus.getDefault().post(new ChildBindHolder(parentEntity, true));
            }
        };
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * 删除监护人
     *
     * @param parentId
     */
    private void deleteParent(String parentId, String studentId) {
        activity.showProgress("正在删除");
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getChildrenApi().removeBinding(parentId, studentId);
        ResultSubscriber<Verification> subscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String msg) {
                activity.hideProgress();
                activity.showToast(msg);
            }

            @Override
            protected void onSuccess(Verification content) {
                activity.hideProgress();
                // The event is posted before the screen closes, so listeners learn of the removal
                // even though this fragment goes away.
                EventBus.getDefault().post(new ChildBindHolder(parentEntity, false));
                activity.finish();
            }
        };
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * 修改备注
     *
     * @param name
     */
    private void changeRemark(String name) {
        // The name is trimmed first. If it is empty after trimming, a toast is shown and the
        // dialog stays open. A valid name starts the request and closes the dialog at once, before
        // any reply. An invalid name opens the rule dialog over the input. Example: "  Tom  "
        // becomes "Tom" and is sent, while "   " becomes "" and only shows the toast.
        String newName = name;
        if (isNotEmpty(newName)) {
            newName = newName.trim();
        }
        if (!isNotEmpty(newName)) {
            activity.showToast("请输入备注");
            return;
        }
        if (isValidName(newName)) {
            updateParentName(newName, parentEntity);
            changeNameDialog.dismiss();
        } else {
            showNameRuleDialog();
        }
    }

    //以汉字或字母开头,由汉字、字母、数字组成,共1-10位
    String namePattern = "^([\\u4e00-\\u9fa5a-zA-Z]{1})([\\u4e00-\\u9fa5a-zA-Z0-9]{0,9})$";

    private boolean isValidName(String str) {
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(namePattern);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    /**
     * 修改备注提示
     */
    private void showNameRuleDialog() {
        if (noteDialog == null) {
            // The cancel text is empty, and both callbacks only close the dialog.
            noteDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title), "备注只" + getString(R.string.name_info), getString(R.string.lp10_dialog_confirm), "");
        }
        noteDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                noteDialog.dismiss();
            }

            @Override
            public void onCancel() {
                noteDialog.dismiss();
            }
        });
        if (!noteDialog.isVisible()) {
            noteDialog.show(activity.getSupportFragmentManager(), "editmaneinfo");
        }
    }

    /**
     * 修改备注
     *
     * @param name
     * @param parentEntity
     */
    private void updateParentName(final String name, final ManageChildrenDetailData.BindStudentInfoEntity parentEntity) {
        activity.showProgress("正在修改备注");
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getChildrenApi().changeRemark(name, parentEntity.getParent_id());
        ResultSubscriber<Verification> subscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String msg) {
                activity.hideProgress();
                activity.showToast(msg);
            }

            @Override
            protected void onSuccess(Verification content) {
                activity.hideProgress();
                EventBus.getDefault().post(new ChildBindHolder(parentEntity, true));
                // The local name, label and title change only after the server accepts the new
                // name; on failure they keep the old value.
                parentEntity.setParent_name(name);
                nameText.setText(parentEntity.getParent_name());
                pageLayout.setTitleText(parentEntity.getParent_name());
            }
        };
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * 监护人详细信息
     *
     * @param applyId
     */
    private void loadParentDetail(final String applyId) {
        pageLayout.showLoading();
        // An event with a null entity is posted before the request starts.
        EventBus.getDefault().post(new ChildBindHolder(null, true));
        Observable<BaseResponse<BindMasterData>> observable = ApiClient.getInstance().getChildrenApi().fetchBindMasterParams(applyId);
        ResultSubscriber<BindMasterData> subscriber = new ResultSubscriber<BindMasterData>() {
            @Override
            protected void onMessage(String message) {
                // A failed request shows an error page whose retry loads the same apply id again.
                pageLayout.showErrorWithRetry(new PageLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadParentDetail(applyId);
                    }
                }, message);
            }

            @Override
            protected void onSuccess(BindMasterData content) {
                // A success with no data is handled like a failure, with the same retry.
                if (content == null) {
                    pageLayout.showErrorWithRetry(new PageLayout.RetryListener() {
                        @Override
                        public void onRetry() {
                            loadParentDetail(applyId);
                        }
                    }, "接收到空数据");
                    return;
                }
                pageLayout.showContent();
                // A new entity is built field by field from the response, and identityStatus is
                // replaced as well, so the button's visibility follows the server's status.
                parentEntity = new ManageChildrenDetailData.BindStudentInfoEntity();
                parentEntity.setId(content.getId());
                parentEntity.setParent_id(content.getParent_id());
                parentEntity.setStudent_id(content.getStudent_id());
                parentEntity.setIdentity_type(content.getIdentity_type());
                parentEntity.setStudent_name(content.getStudent_name());
                parentEntity.setRelation(content.getRelation());
                parentEntity.setParent_name(content.getParent_name());
                parentEntity.setParent_phone(content.getParent_phone());
                parentEntity.setParent_pic(content.getParent_pic());
                parentEntity.setIs_current(content.getIs_current());
                identityStatus = content.getParent_identity_status();
                showParentInfo(parentEntity, identityStatus);
            }
        };
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * Returns false for both null and "", so changeRemark treats a missing name like an empty one.
     */
    private boolean isNotEmpty(String data) {
        return !TextUtils.isEmpty(data);
    }
}

/*
 * Shows one child's detail screen: a header with the child's profile and default-child switch, a
 * list of parent accounts bound to the child, and a footer with delete or reapply actions. The
 * presenter loads the detail for childrenId, and showResult then reads the result back from the
 * presenter into detail. showDetail feeds detail's bind list to the adapter and rebinds the header
 * and footer from its student info. Header, footer and row clicks go to the delete, reapply,
 * switch and avatar-upload requests. Each request updates detail or the screen on success. The
 * fragment also listens on EventBus, and refreshes, removes or reloads rows when a ChildBindHolder
 * arrives.
 */
package cc.dranevan.ui.fragment.children;

import rx.Observable;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.contract.children.ChildrenContract;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.network.request.upload.FileUploader;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.holder.ChildBindHolder;
import cc.dranevan.holder.DefaultChildChangedEvent;
import cc.dranevan.holder.StudentImageEvent;
import cc.dranevan.holder.ChildDetailLoadedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.children.ChildrenDeleteData;
import cc.dranevan.modle.children.ManageChildrenDetailData;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.children.ManageChildrenDetailPresenter;
import cc.dranevan.ui.fragment.base.BaseRecyclerFragment;
import cc.dranevan.ui.page.PageLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Header and footer views are inflated once in loadData and kept in fields. Every later refresh
 * only rebinds those views, so the view fields are null until loadData has run.
 */
public class ChildrenDetailFragment extends BaseRecyclerFragment implements ChildrenContract.ChildrenDetailView{


    protected PageLayout pageLayout;
    protected View rootView;
    /**
     * Title shown until the detail arrives. It is null when no arguments were given.
     */
    private String childName;
    /**
     * Id used to load the detail, switch the default child, confirm a delete and tag the uploaded
     * avatar. The reapply request uses the entity's data_id instead.
     */
    private String childrenId;
    private ParentAdapter adapter;
    private ChildrenContract.Presenter<ManageChildrenDetailData> presenter;
    /**
     * The adapter is handed this object's bind list by reference in loadData and showDetail. The
     * event handler edits that same list and then tells the adapter which index changed.
     */
    private ManageChildrenDetailData detail;
    private View headerView,footerView;
    private View selectView,waitView,infoLayout,lineView,accountView,avatarClickView,editView;
    private ImageView selectImage;
    private TextView selectText,nameText,infoText,schoolText,classText,numberText;
    private ImageView avatarImage;
    private View deleteButton;
    private TextView footerInfoText,deleteText,againText;
    /**
     * Both dialogs are created lazily on first use and reused after that.
     */
    private MessageDialog deleteDialog,switchDialog;

    /**
     * The keys "NAME" and "CHILDRENID" must match the ones read back in onCreate.
     */
    public static ChildrenDetailFragment newInstance(String childName, String childId) {
        ChildrenDetailFragment fragment = new ChildrenDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("NAME", childName);
        bundle.putString("CHILDRENID", childId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the fragment's
        // whole created lifetime.
        EventBus.getDefault().register(this);
        setPresenter(new ManageChildrenDetailPresenter(this,activity.lifecycleSubject));
        // detail is read from the presenter here, so setPresenter must run first.
        // loadData reads detail.getBind_student_info() without a null check, so detail must
        // already be loaded by then.
        detail = presenter.getData();
        Bundle args = getArguments();
        // Without arguments both childName and childrenId stay null, and loadDetail is then called
        // with a null id.
        if(args!=null){
            this.childName = args.getString("NAME");
            this.childrenId = args.getString("CHILDRENID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recycler layout from super is wrapped in a PageLayout, and the wrapper is returned,
        // so the title and back button come from pageLayout.
        pageLayout = PageLayout.create(activity, inflater, container);
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        pageLayout.setContentView(rootView);
        return pageLayout.getRootView();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // TextUtils.isEmpty covers both null and "". bindStudentInfo later replaces this title
        // with the student name from the server.
        if (TextUtils.isEmpty(childName)) {
            pageLayout.setTitleText("");
        } else {
            pageLayout.setTitleText(childName);
        }
        pageLayout.enableBackButton(activity);
    }

    /**
     * Runs on the main thread because it touches the adapter. It is ignored until detail holds a
     * bind list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChildBindHolder childBindHolder) {
        if (childBindHolder != null && detail != null && detail.getBind_student_info() != null) {
            ManageChildrenDetailData.BindStudentInfoEntity bindStudentInfo = childBindHolder.getBindInfo();
            // true means the entry is still bound and should be refreshed in place. false means
            // its row is dropped.
            boolean update = childBindHolder.getBound();
            if (bindStudentInfo != null) {
                // Matching relies on the entity's equals, and the break at the end stops after the
                // first match. If the list has three entries and the event's entity equals the
                // second, only index 1 is replaced or removed.
                for (int i = 0; i < detail.getBind_student_info().size(); i++) {
                    ManageChildrenDetailData.BindStudentInfoEntity entity = detail.getBind_student_info().get(i);
                    if (entity.equals(bindStudentInfo)) {
                        if (update) {
                            //刷新
                            detail.getBind_student_info().set(i, bindStudentInfo);
                            adapter.refreshNotifyItemChanged(i);
                        } else {
                            adapter.remove(i);
                        }
                        break;
                    }

                }
            }else{
                loadDetail(childrenId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void loadData() {
        // The header and footer must be created here, before bindHeaderViews and bindFooterViews
        // look up their child views further down.
        adapter = new ParentAdapter(detail.getBind_student_info());
        adapter.addHeaderView(createHeader(), 0);
        adapter.addFooterView(createFooter(),0);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The check size >= position + 1 means position < size. With two parents, position
                // 2 is rejected before get() can throw.
                if(detail!=null&&detail.getBind_student_info()!=null&&detail.getBind_student_info().size()>=position+1) {
                    ManageChildrenDetailData.BindStudentInfoEntity entity = detail.getBind_student_info().get(position);
                    // Rows with relation "3" (a pending application) and the current user's own
                    // row do not open the parent detail. These are also the rows whose ripple
                    // foreground ParentAdapter removes.
                    if(TextUtils.equals(entity.getRelation(),"3")||TextUtils.equals(entity.getIs_current(),"1")){}else {
                        CommActivity.openParentDetail(activity, entity,detail.getStudent_info().getParent_identity_status());
                    }
                }
            }
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter,view,position);
                if (detail != null && detail.getBind_student_info() != null && detail.getBind_student_info().size() >= position + 1) {
                    ManageChildrenDetailData.BindStudentInfoEntity entity = detail.getBind_student_info().get(position);
                    switch (view.getId()) {
                        // The agree button appears only on relation "3" rows, where convert
                        // registers it as a child click. It opens the same parent-detail screen
                        // that a normal row tap opens.
                        case R.id.lp10_mine_parent_agree_view:
                            CommActivity.openParentDetail(activity, entity, detail.getStudent_info().getParent_identity_status());
                            break;
                    }
                }
            }
            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter,view,position);
            }
            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildLongClick(adapter,view,position);
            }
        });
        bindHeaderViews();
        bindFooterViews();
    }

    @Override
    public void refreshData() {
        adapter.setEmptyView(getLoadingView());
        loadDetail(childrenId);
    }

    private void loadDetail(String id) {
        presenter.load(id);
    }

    /**
     * On success msg is not used as data, because showDetail reads the presenter. On failure msg
     * is the text shown to the user.
     */
    @Override
    public void showResult(boolean success, String msg) {
        if (success) {
            showDetail(msg);
        } else {
            showError(msg);
        }
    }

    @Override
    public void setPresenter(ChildrenContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * New data is read from the presenter, not from msg. ChildDetailLoadedEvent is posted before the read.
     */
    private void showDetail(String msg) {
        EventBus.getDefault().post(new ChildDetailLoadedEvent());
        detail = presenter.getData();
        // A null result shows an error view saying there is no data. Header and footer are left as
        // they were.
        if (detail == null) {
            adapter.setEmptyView(getErrorView("暂无数据"));
            return;
        }
        // A missing bind list is replaced with an empty one so that later loops and the adapter
        // have a list to work on. The empty view is turned off so that only the header and footer
        // show.
        if (detail.getBind_student_info() == null) {
            detail.setBind_student_info(new ArrayList<ManageChildrenDetailData.BindStudentInfoEntity>());
            adapter.isUseEmpty(false);
        }
        // Keeps the header and footer displayed together with any empty view.
        adapter.setHeaderFooterEmpty(true, true);
        adapter.setNewData(detail.getBind_student_info());
        refreshHeaderFooter();
    }

    /**
     * Both binders skip silently when student info is null.
     */
    private void refreshHeaderFooter() {
        bindStudentInfo(detail.getStudent_info());
        bindFooter(detail.getStudent_info());
    }

    /**
     * The error view replaces the list only when there are no rows to show. When rows exist they
     * stay visible and only the toast appears.
     */
    private void showError(String msg) {
        activity.showToast(msg);
        if (detail.getBind_student_info() == null || detail.getBind_student_info().isEmpty()) {
            adapter.setEmptyView(getErrorView(msg));
        }
    }
    /**
     * Binds one parent account per row. Relation "1" or "2" gives a normal clickable row with an
     * arrow and an account-type label. Relation "3" shows the agree button. Any other relation
     * leaves the info text empty.
     */
    class ParentAdapter extends BaseQuickAdapter<ManageChildrenDetailData.BindStudentInfoEntity,BaseViewHolder>{

        public ParentAdapter(List<ManageChildrenDetailData.BindStudentInfoEntity> list){
            super(R.layout.lp10_mine_children_detail_adapter,list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ManageChildrenDetailData.BindStudentInfoEntity item) {
            ImageLoader.load((ImageView) helper.getView(R.id.lp10_mine_parent_pic), R.drawable.lp_icon_normal_children_normal,
                    R.drawable.lp_icon_normal_children_normal, item.getParent_pic());
            FrameLayout parentClickView = (FrameLayout) helper.getView(R.id.clickview);
            View agreeView = helper.getView(R.id.lp10_mine_parent_agree_view);
            View rightView = helper.getView(R.id.lp10_mine_parent_right);
            String name = item.getParent_name();
            String info = "";
            // The label is the identity type followed by " | 主账号" for relation "1" or " | 辅助账号"
            // for relation "2".
            if(TextUtils.equals(item.getRelation(),"1")||TextUtils.equals(item.getRelation(),"2")){
                if(TextUtils.equals(item.getRelation(),"1")){
                    info = item.getIdentity_type()+" | 主账号";
                }else if(TextUtils.equals(item.getRelation(),"2")){
                    info = item.getIdentity_type()+" | 辅助账号";
                }
                agreeView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                agreeView.setClickable(false);
                // Only these rows get the ripple mask, matching the rows that the item click in
                // loadData opens.
                parentClickView.setForeground(getResources().getDrawable(R.drawable.ripple_item_clicked_with_mask));
            }else if(TextUtils.equals(item.getRelation(),"3")){
                info = "申请成为辅助管理账号";
                agreeView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.GONE);
                // Registers the agree button as a child click, so onItemChildClick in loadData
                // receives it.
                helper.addOnClickListener(R.id.lp10_mine_parent_agree_view);
                agreeView.setClickable(true);
                parentClickView.setForeground(null);
            }

            // This check runs after the relation branch and overrides its visibility and ripple
            // settings, so the user's own row shows neither button. The name gets " (我)" appended.
            if(TextUtils.equals(item.getIs_current(),"1")){
                name = name+" (我)";
                agreeView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
                parentClickView.setForeground(null);
            }

           helper.setText(R.id.lp10_mine_parent_name,name).setText(R.id.lp10_mine_parent_info,info);
        }
    }

    private View createHeader(){
        // The view is inflated without a parent, so its layout params are set explicitly: full
        // width and wrapped height.
        headerView = activity.getLayoutInflater().inflate(R.layout.lp10_mine_children_detail_header,null);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
        return headerView;
    }
    /**
     * Must run after createHeader has set headerView. The fields it fills are used by
     * bindStudentInfo and the upload callback.
     */
    private void bindHeaderViews(){
        selectView = headerView.findViewById(R.id.lp10_choose_children_select);
        waitView = headerView.findViewById(R.id.lp10_choose_children_wait);
        infoLayout = headerView.findViewById(R.id.lp10_mine_children_info_view);
        lineView = headerView.findViewById(R.id.lp10_mine_children_line);
        accountView = headerView.findViewById(R.id.lp10_mine_children_zhanghao);
        avatarClickView = headerView.findViewById(R.id.lp10_mine_children_img_view);
        editView = headerView.findViewById(R.id.lp10_mine_children_img_edit);
        selectImage = (ImageView) headerView.findViewById(R.id.lp10_choose_children_image);
        avatarImage = (ImageView) headerView.findViewById(R.id.lp10_mine_children_img);
        selectText = (TextView) headerView.findViewById(R.id.lp10_choose_children_text);
        nameText = (TextView) headerView.findViewById(R.id.lp10_mine_children_name);
        infoText = (TextView) headerView.findViewById(R.id.lp10_mine_children_info);
        schoolText = (TextView) headerView.findViewById(R.id.lp10_mine_children_school);
        classText = (TextView) headerView.findViewById(R.id.lp10_mine_children_class);
        numberText = (TextView) headerView.findViewById(R.id.lp10_mine_children_num);
    }
    /**
     * Called on every successful load and after a switch or reapply succeeds. Only
     * parent_identity_status "1" makes the avatar editable, and a click on it goes through
     * clickListener to pickImage.
     */
    private void bindStudentInfo(ManageChildrenDetailData.StudentInfoEntity entity){
        if(entity!=null){
            pageLayout.setTitleText(entity.getStudent_name());
            if(TextUtils.equals(entity.getParent_identity_status(),"1")){
                avatarClickView.setClickable(true);
                editView.setVisibility(View.VISIBLE);
                avatarClickView.setOnClickListener(clickListener);
            }else{
                avatarClickView.setClickable(false);
                editView.setVisibility(View.GONE);
            }

            // review_status "1" (approved) shows the default-child switch and the account block.
            // "0" (pending) shows the waiting view and the application text instead.
            if(TextUtils.equals(entity.getReview_status(),"1")){
                selectView.setVisibility(View.VISIBLE);
                waitView.setVisibility(View.GONE);
                // For the current default child the row is marked selected and made unclickable.
                // For any other child it offers "切换孩子", and a click on it goes to confirmSwitch.
                if(TextUtils.equals(entity.getIs_default(),"1")){
                    selectImage.setSelected(true);
                    selectText.setSelected(true);
                    selectText.setText("当前孩子");
                    selectView.setClickable(false);
                }else if(TextUtils.equals(entity.getIs_default(),"0")){
                    selectImage.setSelected(false);
                    selectText.setSelected(false);
                    selectText.setText("切换孩子");
                    selectView.setClickable(true);
                    selectView.setOnClickListener(clickListener);
                }
                infoLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                accountView.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals(entity.getReview_status(),"0")){
                // The text is built from the student name twice and the parent identity once,
                // following the pattern "我是<name>的<identity>,申请成为<name>的辅助管理账号".
                String info = "我是"+entity.getStudent_name()+"的"+entity.getParent_identity()+",申请成为"+entity.getStudent_name()+"的辅助管理账号";
                selectView.setVisibility(View.GONE);
                waitView.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                infoText.setText(info);
                lineView.setVisibility(View.VISIBLE);
                accountView.setVisibility(View.GONE);
            }

            // The avatar, name, school, class and code are bound whatever the review status is.
            ImageLoader.load(avatarImage, R.drawable.lp_icon_normal_children_normal,
                    R.drawable.lp_icon_normal_children_normal, entity.getPic());
            nameText.setText(entity.getStudent_name());
            schoolText.setText(entity.getSchool_name());
            classText.setText(entity.getSchool_class());
            numberText.setText(entity.getStudent_code());
        }
    }


    /**
     * Inflated without a parent like the header, so the same explicit layout params are applied.
     */
    private View createFooter(){
       footerView = activity.getLayoutInflater().inflate(R.layout.lp10_mine_children_detail_footer,null);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(params);
        return footerView;
    }

    /**
     * Must run after createFooter has set footerView. bindFooter and the click handler rely on
     * these fields.
     */
    private void bindFooterViews(){
        footerInfoText = (TextView) footerView.findViewById(R.id.lp10_manager_children_info);
        deleteButton = footerView.findViewById(R.id.lp10_manager_children_del);
        deleteText = (TextView) footerView.findViewById(R.id.lp10_manager_children_del_info);
        againText = (TextView) footerView.findViewById(R.id.lp10_manager_children_again_info);
    }

    private void bindFooter(ManageChildrenDetailData.StudentInfoEntity entity){
        if(entity!=null){
            // The entity is stored as the button's tag so that clickListener can decide between
            // delete and reapply without reading detail.
            deleteButton.setTag(entity);
            deleteButton.setOnClickListener(clickListener);
            // Approved with identity status "1" shows a notice and hides the button, because the
            // main account cannot delete. Approved with status "2" shows a red delete button.
            if(TextUtils.equals(entity.getReview_status(),"1")){
                if(TextUtils.equals(entity.getParent_identity_status(),"1")){
                    String info = "您是"+entity.getStudent_name()+"的主要管理账号,不能删除孩子哦~";
                    footerInfoText.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    footerInfoText.setText(info);
                }else if(TextUtils.equals(entity.getParent_identity_status(),"2")){
                    footerInfoText.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setBackgroundResource(R.drawable.lp10_angle30_circle_button_ff6369);
                    deleteText.setText("删除孩子");
                }
            }else if(TextUtils.equals(entity.getReview_status(),"0")){
                footerInfoText.setVisibility(View.GONE);
                if(TextUtils.equals(entity.getRepeat_status(),"0")){
                    deleteText.setText("已重发申请");
                    // setOnClickListener above makes the view clickable again, so this call has to
                    // come after it to leave the greyed button inactive.
                    deleteButton.setClickable(false);
                    deleteButton.setBackgroundResource(R.drawable.lp10_angle30_circle_button_c9c9d0);
                    againText.setVisibility(View.VISIBLE);
                    againText.setText("每天只能重发一次申请,请耐心等待");
                }else if(TextUtils.equals(entity.getRepeat_status(),"1")){
                    deleteText.setText("重新申请");
                    deleteButton.setClickable(true);
                    againText.setVisibility(View.GONE);
                    deleteButton.setBackgroundResource(R.drawable.lp10_angle30_circle_button_1fcc7b);
                }
            }
        }
    }
    /**
     * Re-sends the bind application for the entity's data_id. Progress is hidden in both
     * callbacks.
     */
    private void reapply(String studentId){
        activity.showProgress(getString(R.string.progress_add_again));
        Observable<BaseResponse<Verification>> reapply = ApiClient.getInstance().getChildrenApi().addChildAgain(studentId);
        ResultSubscriber reapplySubscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String msg) {
                activity.hideProgress();
                activity.showToast(msg);
            }

            @Override
            protected void onSuccess(Verification data) {
                activity.hideProgress();
                // Marking repeat_status "0" locally switches the footer to the greyed,
                // already-resent state without reloading the detail.
                detail.getStudent_info().setRepeat_status("0");
                refreshHeaderFooter();
            }
        };
        RequestManager.getInstance().request(reapply,reapplySubscriber, "", ActivityState.DESTROY,activity.lifecycleSubject,false,false);
    }


    private void confirmDelete(final String studentId) {
        // Created once and reused. The listener is reset on every call so that onConfirm uses the
        // id passed to this call.
        if(deleteDialog == null) {
            deleteDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title),
                    "确定删除孩子吗?",
                    getString(R.string.lp10_dialog_confirm),
                    getString(R.string.lp10_dialog_cancel));

        }
        deleteDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteChild(studentId);
            }

            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }
        });
        // Skips show() while the dialog is already visible, so repeated taps do not stack dialogs
        // under the same tag.
        if (!deleteDialog.isVisible()) {
            deleteDialog.show(activity.getSupportFragmentManager(), "deletechildrendialog");
        }

    }

    /**
     * On success the next screen depends on the server's have_child and is_review flags. Any other
     * combination only hides the progress.
     */
    private void deleteChild(String studentId){
        activity.showProgress("正在删除");
        Observable<BaseResponse<ChildrenDeleteData>> deleteData = ApiClient.getInstance().getChildrenApi().deleteStudent(studentId);
        ResultSubscriber deleteChildSub = new ResultSubscriber<ChildrenDeleteData>() {

            @Override
            protected void onMessage(String msg) {
                activity.hideProgress();
                activity.showToast(msg);
            }

            @Override
            protected void onSuccess(ChildrenDeleteData data) {
                activity.hideProgress();
                // have_child "0" means no child remains. The prefs are updated and the
                // add-children screen is opened.
                if(TextUtils.equals("0",data.getHave_child())){
                    UserPrefs.getInstance().setHaveChild(data.getHave_child());
                    UserPrefs.getInstance().setIsReview(data.getIs_review());
                    CommActivity.launchAddChildren(activity,true,false);
                }else if(TextUtils.equals("1",data.getHave_child())){
                    // A child remains. is_review "0" posts DefaultChildChangedEvent and closes this
                    // screen without touching prefs. "1" stores prefs and opens the pending-audit
                    // screen.
                    if(TextUtils.equals("0",data.getIs_review())){
                        EventBus.getDefault().post(new DefaultChildChangedEvent());
                        activity.finish();
                    } else if(TextUtils.equals("1",data.getIs_review())){
                        UserPrefs.getInstance().setHaveChild(data.getHave_child());
                        UserPrefs.getInstance().setIsReview(data.getIs_review());
                        CommActivity.openPendingAudit(activity);
                    }

                }
            }
        };
        RequestManager.getInstance().request(deleteData,deleteChildSub, "", ActivityState.DESTROY
                ,activity.lifecycleSubject,false,false);
    }

    /**
     * Time of the last accepted switch tap. It is updated only when a tap passes the 500 ms check.
     */
    private long lastClickTime = 0;
    private void confirmSwitch(final String studentId){
        //防止重复点击
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        // Example: taps at 1000 ms and 1300 ms differ by 300 ms, so the second is dropped. A tap
        // at 1600 ms differs by 600 ms from the last accepted one and goes through.
        if (currentTimeMillis - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTimeMillis;

        if(switchDialog == null) {
            switchDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title),
                    "确定切换孩子吗?",
                    getString(R.string.lp10_dialog_confirm),
                    getString(R.string.lp10_dialog_cancel));

        }
        // Reset on each call, as in confirmDelete, so the confirm always acts on the latest
        // studentId.
        switchDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                setDefaultChild(studentId);
            }

            @Override
            public void onCancel() {
                switchDialog.dismiss();
            }
        });
        if (!switchDialog.isVisible()) {
            switchDialog.show(activity.getSupportFragmentManager(), "showchangestudnetdialogdetail");
        }
    }

    private void setDefaultChild(String studentId){
        // Asks the server to make this child the default. Progress is hidden in both callbacks.
        activity.showProgress(getString(R.string.progress_children_default));
        Observable<BaseResponse<Verification>> defaultCall = ApiClient.getInstance().getChildrenApi().setDefaultChild(studentId);
        ResultSubscriber defaultSubscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String msg) {
                activity.hideProgress();
                activity.showToast(msg);
            }

            @Override
            protected void onSuccess(Verification data) {
                activity.hideProgress();
                // The local state is marked as default so the header shows "当前孩子" and becomes
                // unclickable. DefaultChildChangedEvent is then posted.
                detail.getStudent_info().setIs_default("1");
                refreshHeaderFooter();
                EventBus.getDefault().post(new DefaultChildChangedEvent());
            }
        };

        RequestManager.getInstance().request(defaultCall,defaultSubscriber, "", ActivityState.DESTROY,
                activity.lifecycleSubject,false,false);
    }

    /**
     * Shared by the avatar, the switch row and the footer button. bindStudentInfo and bindFooter
     * attach it only in the states where that action applies.
     */
    private View.OnClickListener clickListener = new SafeClickListener(){

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()){
                case R.id.lp10_mine_children_img_view:
                    pickImage();
                    break;
                case R.id.lp10_choose_children_select:
                   confirmSwitch(childrenId);
                    break;
                case R.id.lp10_manager_children_del:
                    // The entity set as tag in bindFooter decides the action. Approved children go
                    // to the delete confirmation with childrenId. Pending ones with repeat_status
                    // "1" reapply with data_id. repeat_status "0" does nothing.
                    ManageChildrenDetailData.StudentInfoEntity entity = (ManageChildrenDetailData.StudentInfoEntity) v.getTag();
                    if(entity!=null){
                        if(TextUtils.equals(entity.getReview_status(),"1")){
                            confirmDelete(childrenId);
                        }else if(TextUtils.equals(entity.getReview_status(),"0")){
                            if(TextUtils.equals(entity.getRepeat_status(),"0")){

                            }else if(TextUtils.equals(entity.getRepeat_status(),"1")){
                                reapply(entity.getData_id());
                            }
                        }

                    }

                    break;

            }
        }
    };


    @Override
    public void onImagesSelected(ArrayList<String> paths) {
        activity.showProgress("正在上传孩子的头像");
        // Only the first selected path is used, so paths must be non-empty.
        final String imagePath = paths.get(0);
        FileUploader.prepare(new File(imagePath), new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(File file) {
                ArrayList<String> textNames = new ArrayList<>();
                ArrayList<String> textValues = new ArrayList<>();
                textNames.add("student_id");
                textValues.add(childrenId);
                Map<String, RequestBody> body = FileUploader.buildPartMap(file, FileUploader.JPEG_MEDIA_TYPE,
                        "value",
                        textNames,textValues);
                Observable<BaseResponse<Verification>> uploadImage = ApiClient.getInstance().getChildrenApi().uploadChildImage(body);
                ResultSubscriber resultSubscriber = new ResultSubscriber<Verification>() {

                    @Override
                    protected void onMessage(String msg) {
                        activity.hideProgress();
                        activity.showToast(msg);
                    }

                    @Override
                    protected void onSuccess(Verification data) {
                        activity.hideProgress();
                        // After the upload succeeds, other screens learn the new picture through
                        // StudentImageEvent. The header shows the local file straight away instead
                        // of reloading the detail.
                        EventBus.getDefault().post(new StudentImageEvent(childrenId,imagePath));
                        ImageLoader.load(avatarImage, R.drawable.lp_icon_normal_children_normal,
                                R.drawable.lp_icon_normal_children_normal, imagePath);
                    }
                };
                RequestManager.getInstance().request(uploadImage,resultSubscriber, "cacheKey", ActivityState.DESTROY,
                        activity.lifecycleSubject,false,false);
            }

            @Override
            public void onError(Throwable e) {
                activity.hideProgress();
                activity.showToast(getString(R.string.lp10_mine_userinfo_error));
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the base class's handlePickerResult.
        super.handlePickerResult( requestCode,  resultCode,  data);
    }
}

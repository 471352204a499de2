/*
 * Shows the user's children as a refreshable list on a translucent overlay, where the user can
 * switch the default child or add a new one through a footer row. onCreate registers with
 * EventBus, sets up the presenter, takes its data and reads the student id from the arguments.
 * loadData builds the adapter over that data, and refreshData asks the presenter for the children
 * of that id. The presenter reports back through onLoadResult, which either reloads the list or
 * shows an error. Tapping a row asks for confirmation, then calls setDefaultChild, and on success
 * finishes the screen.
 */
package cc.dranevan.ui.fragment.children;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.contract.children.SelectChildrenContract;
import cc.dranevan.holder.ChildAddedEvent;
import cc.dranevan.holder.DefaultChildChangedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.children.SelectChildrenData;
import cc.dranevan.ui.children.SelectChildrenPresenter;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildSelectFragment extends BaseRefreshListFragment implements SelectChildrenContract.SelectChildrenView {
    protected View rootView;      //主体View
    /**
     * Assigned through setPresenter in onCreate, so it is set before anything else here reads it.
     */
    private SelectChildrenContract.Presenter<SelectChildrenData> presenter;

    /**
     * Taken from the presenter in onCreate and again after each successful load, so it always
     * reflects the presenter's latest data.
     */
    private SelectChildrenData childrenData; //数据
    private ChildrenAdapter adapter;  //账号适配器
    //*********跳转携带的数据*********//
    private String studentId;
    //*********对话框*********//
    private MessageDialog switchDialog;        //账号切换

    public static ChildSelectFragment newInstance(String studentId) {
        ChildSelectFragment fragment = new ChildSelectFragment();
        Bundle bundle = new Bundle();
        // The key must match the one onCreate reads back.
        bundle.putString("STUDENT_ID", studentId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and unregistered in onDestroy, so events can
        // arrive while the list is not visible.
        EventBus.getDefault().register(this);
        activity.disableSwipeBack();
        setPresenter(new SelectChildrenPresenter(this,activity.lifecycleSubject));
        // The presenter must be set on the line above, or this read fails.
        childrenData = presenter.getData();
        Bundle args = getArguments();
        if (null != args) {
            studentId = args.getString("STUDENT_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lp10_select_children_layout, container, false);
        final ViewGroup contentView = (ViewGroup) rootView.findViewById(R.id.contentView);
        // The base class's list view is inflated into contentView and added there, so the list
        // sits inside this screen's layout next to the close button.
        contentView.addView(super.onCreateView(inflater, contentView, savedInstanceState));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.lp10_select_children_close).setOnClickListener(closeListener);
    }

    private View.OnClickListener closeListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            switch (view.getId()) {
                case R.id.lp10_select_children_close:
                    activity.finish();
                    break;
            }
        }
    };

    @Override
    protected void loadData() {
        // The adapter is created here and nowhere else, so refreshData, refreshChildren and
        // showError all need loadData to have run first.
        adapter = new ChildrenAdapter(childrenData.getChild_list());
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.isFirstOnly(false);
        final View footer = createFooter(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CommActivity.launchAddChildrenWithAnim(activity, false, true);
            }
        });
        // The footer opens the add-child screen; it is a footer view, not a data item, so it is
        // never passed to confirmSwitch.
        adapter.addFooterView(footer, 0);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.transparent_80));
        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (childrenData == null) {
                    return;
                }
                // Taps past the end of the list are ignored: with 2 children, position 1 passes (2
                // >= 2) and position 2 fails (2 >= 3 is false).
                if (childrenData.getChild_list() != null && childrenData.getChild_list().size() >= (position + 1)) {
                    confirmSwitch(childrenData.getChild_list().get(position).getStudent_id());
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildLongClick(adapter, view, position);
            }
        });
    }

    @Override
    public void refreshData() {
        // Shows the loading view as the empty view before the request, so an empty list shows
        // progress rather than a blank area.
        adapter.setEmptyView(getLoadingView());
        loadChildren(studentId);
    }

    private void loadChildren(String studentId) {
        presenter.requestChildren(studentId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChildAddedEvent event) {
        // Adding a child closes this screen only when it was opened with a student id; without one
        // the screen stays open.
        if (!TextUtils.isEmpty(studentId)) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadResult(boolean success, String message) {
        if (success) {
            refreshChildren(message);
        } else {
            showError(message);
        }
    }

    @Override
    public void setPresenter(SelectChildrenContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 刷新列表
     * @param message
     */
    private void refreshChildren(String message) {
        // The data is read again from the presenter on every successful result. When the list is
        // null or empty, the FrameLayout from adapter.getEmptyView() is emptied before the list is set.
        childrenData = presenter.getData();
        if (childrenData.getChild_list() == null ||
                childrenData.getChild_list().isEmpty()) {
            ((FrameLayout) adapter.getEmptyView()).removeAllViews();
        }
        adapter.setNewData(childrenData.getChild_list());
    }

    /**
     * 错误区域
     * @param message
     */
    private void showError(String message) {
        activity.showToast(message);
        // The error view is used only when no children are shown, so a failed refresh keeps an
        // existing list visible and only shows the toast.
        if (childrenData.getChild_list() == null || childrenData.getChild_list().isEmpty()) {
            adapter.setEmptyView(getErrorView(message));
        }
    }

    /**
     * 底部视图
     *
     * @param clickListener 点击事件
     * @return
     */
    private View createFooter(View.OnClickListener clickListener) {
        // The view is inflated with no parent, so its layout params are set by hand: full width
        // and content height.
        View v = activity.getLayoutInflater().inflate(R.layout.lp10_select_children_footer, null);
        v.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.WRAP_CONTENT));
        v.setOnClickListener(clickListener);
        return v;
    }

    /**
     * Binds each child's name and picture to a row; the same default child icon is passed twice to
     * ImageLoader.load.
     */
    class ChildrenAdapter extends BaseQuickAdapter<SelectChildrenData.ChildListEntity, BaseViewHolder> {
        public ChildrenAdapter(List<SelectChildrenData.ChildListEntity> data) {
            super(R.layout.lp10_select_children_adapter, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, SelectChildrenData.ChildListEntity dataEntity) {
            baseViewHolder.setText(R.id.lp10_children_name, dataEntity.getStudent_name());
            ImageView imageView = baseViewHolder.getView(R.id.lp10_children_image);
            ImageLoader.load(imageView, R.drawable.lp_icon_normal_children_normal, R.drawable.lp_icon_normal_children_normal, dataEntity.getStudent_image());
        }
    }

    /**
     * Time of the last accepted row tap, used by confirmSwitch to drop taps that come too close
     * together.
     */
    private long lastClickTime = 0L;

    /**
     * 切换账号确定提示框
     *
     * @param studentId
     */
    private void confirmSwitch(final String studentId) {
        long time = Calendar.getInstance().getTimeInMillis();
        // Taps less than 500 ms after the last accepted one are dropped: with an accepted tap at
        // 1000 ms, a tap at 1400 is ignored and one at 1600 is accepted.
        if (time - lastClickTime < 500) {
            return;
        }
        lastClickTime = time;
        // The dialog is built once and reused, but the listener is set again on every call so that
        // confirming switches to the child just tapped.
        if (switchDialog == null) {
            switchDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title), "确定切换孩子吗?", getString(R.string.lp10_dialog_confirm), getString(R.string.lp10_dialog_cancel));
        }
        switchDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                switchStudent(studentId);
            }

            @Override
            public void onCancel() {
                switchDialog.dismiss();
            }
        });
        // Prevents showing the same dialog instance a second time while it is already on screen.
        if (!switchDialog.isVisible()) {
            switchDialog.show(activity.getSupportFragmentManager(), "showchangestudnetdialog");
        }
    }

    /**
     * @param studentId 学生Id
     */
    private void switchStudent(String studentId) {
        // Both callbacks hide the progress again, on error with a toast and on success before
        // finishing.
        activity.showProgress(getString(R.string.progress_children_default));
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getChildrenApi().setDefaultChild(studentId);
        ResultSubscriber<Verification> subscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(Verification content) {
                // On success this screen finishes, and other screens learn of the switch through
                // DefaultChildChangedEvent.
                activity.hideProgress();
                activity.finish();
                EventBus.getDefault().post(new DefaultChildChangedEvent());
            }
        };
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }
}

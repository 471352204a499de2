/*
 * Shows the user's children in a refreshable list and lets the user open a child's detail page,
 * add a child from the footer, or switch which child is the default. The presenter supplies the
 * data: onCreate takes its initial data object, refreshData and the EventBus handlers call
 * fetchData, and the presenter answers through onResult, which rebinds the adapter or shows an
 * error. Switching the default child asks for confirmation in a reused dialog and sends the
 * request through RequestManager. On success it flips the is_default flags locally and posts
 * DefaultChildChangedEvent, which this fragment also receives and answers with a refetch.
 * selectedIndex is shared by the click handler, the success callback and the adapter's convert,
 * and holds the row whose is_default is "1", or -1 while that row is unknown.
 */
package cc.dranevan.ui.fragment.children;

import rx.Observable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.contract.children.ManageChildrenContract;
import cc.dranevan.holder.ChildAddedEvent;
import cc.dranevan.holder.DefaultChildChangedEvent;
import cc.dranevan.holder.StudentImageEvent;
import cc.dranevan.holder.ChildDetailLoadedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.children.ManageChildrenData;
import cc.dranevan.ui.children.ManageChildrenPresenter;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.ui.page.PageLayout;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 管理孩子界面
 */
public class ManageChildrenFragment extends BaseRefreshListFragment implements ManageChildrenContract.ChildrenView {
    protected PageLayout titleBar;
    protected View contentView;
    private ManageChildrenContract.Presenter<ManageChildrenData> presenter;
    private ChildrenAdapter adapter;
    private ManageChildrenData childrenData;
    /**
     * Index of the default child in childrenData's list, or -1 when not yet found. It is set by
     * convert when a default row is bound, by the click handler's scan, and after a successful
     * switch.
     */
    private int selectedIndex = -1;
    /**
     * Time in milliseconds of the last accepted switch tap, which showSwitchDialog uses to drop
     * taps that come less than 500 ms apart.
     */
    private long lastClickTime = 0;
    /**
     * Created on the first switch tap and reused afterwards. Its listener is replaced on every
     * tap, so confirming always acts on the most recent child and position.
     */
    private MessageDialog confirmDialog;

    public static ManageChildrenFragment newInstance() {
        return new ManageChildrenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so events arrive for the fragment's whole
        // lifetime, including while its view is torn down.
        EventBus.getDefault().register(this);
        // setPresenter must run before presenter.getData() below, and childrenData must be set
        // before loadData builds the adapter from it.
        setPresenter(new ManageChildrenPresenter(this, activity.lifecycleSubject));
        childrenData = presenter.getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // PageLayout wraps the base class's list view under a title bar, so the view returned is
        // the wrapper's root rather than contentView.
        titleBar = PageLayout.create(activity, inflater, container);
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        titleBar.setContentView(contentView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText(activity.getString(R.string.lp10_mine_manage_title));
        titleBar.enableBackButton(activity);
    }

    @Override
    protected void loadData() {
        // The adapter starts on the list held by childrenData at this moment; later loads hand it
        // the new list through setNewData in updateChildren.
        adapter = new ChildrenAdapter(childrenData.getChildren());
        adapter.addFooterView(createFooter(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                CommActivity.launchAddChildrenWithAnim(activity, false, true);
            }
        }), 0);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (childrenData != null && childrenData.getChildren() != null && childrenData.getChildren().size() < position + 1) {
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                switch (view.getId()) {
                    // Both the waiting layout and the details button open the detail page. The
                    // size check drops positions past the list's end: with 2 children, position 2
                    // fails because 2 >= 3 is false.
                    case R.id.lp10_choose_children_wait:
                    case R.id.lp10_manage_details:
                        if (childrenData != null && childrenData.getChildren() != null && childrenData.getChildren().size() >= position + 1) {
                            ManageChildrenData.ChildrenEntity student = childrenData.getChildren().get(position);
                            // 孩子详情
                            CommActivity.openChildrenDetail(activity, student.getStudent_name(), student.getStudent_id());
                        }
                        break;
                    case R.id.lp10_choose_children_select: // 切换选中
                        // If no default row is known yet, the loop takes the first child whose
                        // is_default is "1". If there is none, selectedIndex stays -1, so any
                        // tapped row differs from it and the dialog is offered.
                        if (selectedIndex == -1) {
                            for (int i = 0; i < childrenData.getChildren().size(); i++) {
                                if (TextUtils.equals(childrenData.getChildren().get(i).getIs_default(), "1")) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                        }
                        // Tapping the row that is already the default does nothing.
                        if (selectedIndex != position) {
                            showSwitchDialog(childrenData.getChildren().get(position).getStudent_id(), position);
                        }
                        break;
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildLongClick(adapter, view, position);
            }
        });
    }

    @Override
    public void refreshData() {
        // The loading view replaces the empty view while the fetch runs, and it is seen only when
        // the adapter has no rows.
        adapter.setEmptyView(getLoadingView());
        reloadChildren();
    }

    private void reloadChildren() {
        presenter.fetchData();
    }



    /**
     * Adding a child, changing the default or loading a child's detail each trigger a full refetch
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChildAddedEvent event) {
        reloadChildren();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DefaultChildChangedEvent event) {
        reloadChildren();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChildDetailLoadedEvent event) {
        reloadChildren();
    }

    /**
     * @param event: 更新了学生头像
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StudentImageEvent event) {
        // An avatar change patches the first entity whose id matches and refreshes only that row,
        // with no refetch.
        if (event == null || childrenData == null || childrenData.getChildren() == null) return;
        // 更新头像
        for (int i = 0; i < childrenData.getChildren().size(); i++) {
            ManageChildrenData.ChildrenEntity child = childrenData.getChildren().get(i);
            if (TextUtils.equals(child.getStudent_id(), event.getStudentId())) {
                child.setStudent_image(event.getStudentImage());
                adapter.refreshNotifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResult(boolean isOk, String message) {
        if (isOk) {
            updateChildren(message);
        } else {
            showError(message);
        }
    }

    @Override
    public void setPresenter(ManageChildrenContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void updateChildren(String message) {
        // The data is read again from the presenter after each load. For a null or empty list the
        // error view with the message is set as the empty view before setNewData, so it shows in
        // place of rows.
        childrenData = presenter.getData();
        if (childrenData.getChildren() == null || childrenData.getChildren().isEmpty()) {
            adapter.setEmptyView(getErrorView(message));
        }
        adapter.setNewData(childrenData.getChildren());
    }

    private void showError(String message) {
        activity.showToast(message);
        // On failure the rows already shown are kept and the toast always appears. The error view
        // is set only when there is nothing to display.
        if (childrenData.getChildren() == null || childrenData.getChildren().isEmpty()) {
            adapter.setEmptyView(getErrorView(message));
        }
    }

    private View createFooter(View.OnClickListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.lp10_mine_manage_children_footer, null);
        // The footer spans the list's width and takes its own content height.
        view.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * 点击切换默认的孩子
     */
    private void showSwitchDialog(final String childId, final int position) {
        // For example, taps at 10,000 ms and 10,300 ms differ by 300, which is below 500, so the
        // second returns early. A tap at 10,600 passes and becomes the new lastClickTime.
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime < 500) return;
        lastClickTime = currentTime;

        if(confirmDialog == null) {
            confirmDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title), "确定切换孩子吗?",
                    getString(R.string.lp10_dialog_confirm), getString(R.string.lp10_dialog_cancel));
        }

        confirmDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                switchChild(childId, position);
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });

        // The visibility check keeps a tap that passes the time check from showing a second copy
        // of the dialog under the same tag.
        if (!confirmDialog.isVisible()) {
            confirmDialog.show(activity.getSupportFragmentManager(), "showchangestudnetdialogmanage");
        }
    }


    private void switchChild(String childId, final int position) {
        // The progress shown here is hidden again in both onMessage and onSuccess.
        activity.showProgress(getString(R.string.progress_children_default));
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getChildrenApi().setDefaultChild(childId);
        ResultSubscriber<Verification> subscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(Verification data) {
                activity.hideProgress();
                // This is the same scan as in the click handler, for the case where selectedIndex
                // is still -1 when the response arrives.
                if (selectedIndex == -1) {
                    for (int i = 0; i < childrenData.getChildren().size(); i++) {
                        if (TextUtils.equals(childrenData.getChildren().get(i).getIs_default(), "1")) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }

                // The old default is cleared before the new one is set. With the default at 0 and
                // a switch to 2, row 0 becomes "0", row 2 becomes "1", both rows refresh and
                // selectedIndex becomes 2.
                if (selectedIndex != -1) {
                    childrenData.getChildren().get(selectedIndex).setIs_default("0");
                    adapter.refreshNotifyItemChanged(selectedIndex);
                }

                childrenData.getChildren().get(position).setIs_default("1");
                adapter.refreshNotifyItemChanged(position);
                selectedIndex = position;

                // This fragment also subscribes to DefaultChildChangedEvent, so this post makes it
                // refetch the list as well.
                EventBus.getDefault().post(new DefaultChildChangedEvent());
            }
        };
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * Binds each child row: the name, the avatar, the current-or-switch label and which of the
     * select or waiting layouts is visible.
     */
    class ChildrenAdapter extends BaseQuickAdapter<ManageChildrenData.ChildrenEntity, BaseViewHolder> {

        public ChildrenAdapter(List<ManageChildrenData.ChildrenEntity> data) {
            super(R.layout.lp10_mine_manage_children_adapter, data);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, ManageChildrenData.ChildrenEntity entity) {
            // Registering these ids routes taps on those views to onItemChildClick with the row's
            // position.
            viewHolder.setText(R.id.lp10_children_name, entity.getStudent_name())
                    .addOnClickListener(R.id.lp10_manage_details)
                    .addOnClickListener(R.id.lp10_choose_children_select)
                    .addOnClickListener(R.id.lp10_choose_children_wait);
            View selectLayout = viewHolder.getView(R.id.lp10_choose_children_select);
            View waitLayout = viewHolder.getView(R.id.lp10_choose_children_wait);
            ImageView childImg = (ImageView) viewHolder.getView(R.id.lp10_student_image);
            ImageView selectImg = (ImageView) viewHolder.getView(R.id.lp10_choose_children_image);
            TextView selectTxt = (TextView) viewHolder.getView(R.id.lp10_choose_children_text);


            // "1" marks the current child and records its index in childrenData's list through
            // indexOf. "0" shows the switch label. Any other value changes neither view.
            if (TextUtils.equals(entity.getIs_default(), "1")) { // 当前孩子
                selectImg.setSelected(true);
                selectTxt.setSelected(true);
                selectTxt.setText("当前孩子");
                selectedIndex = childrenData.getChildren().indexOf(entity);
            } else if (TextUtils.equals(entity.getIs_default(), "0")) {
                selectImg.setSelected(false);
                selectTxt.setSelected(false);
                selectTxt.setText("切换孩子");
            }

            // A status of "1" shows the switch control and "0" shows the waiting layout, which
            // opens the detail page. Other values change neither.
            if (TextUtils.equals(entity.getStatus(), "1")) {
                selectLayout.setVisibility(View.VISIBLE);
                waitLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(entity.getStatus(), "0")) {
                selectLayout.setVisibility(View.GONE);
                waitLayout.setVisibility(View.VISIBLE);
            }
            // Loads the entity's avatar into the row, passing the default child icon for both
            // drawable arguments.
            ImageLoader.load(childImg, R.drawable.lp_icon_normal_children_normal, R.drawable.lp_icon_normal_children_normal, entity.getStudent_image());
        }
    }
}

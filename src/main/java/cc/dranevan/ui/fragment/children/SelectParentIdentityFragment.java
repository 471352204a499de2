/*
 * Lets the user pick their family role toward a student, then asks the server to bind that student
 * to the account. Arguments saved by newInstance are read back in onCreate. onActivityCreated
 * builds a three-column grid from three parallel resource arrays and tracks one selection in
 * selectedIndex. The footer button opens a confirmation dialog, and confirming calls the add-child
 * API. On success the returned token and flags go into UserPrefs, and then the screen either
 * closes and posts ChildAddedEvent or navigates according to those flags.
 */
package cc.dranevan.ui.fragment.children;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.holder.ChildAddedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.UserInfo;
import cc.dranevan.modle.children.ChildrenBindStatusData;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.MainActivity;
import cc.dranevan.ui.page.PageLayout;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;

public class SelectParentIdentityFragment extends BaseActivityFragment {


    private ParentIdentityAdapter adapter;
    protected View rootView;
    private RecyclerView recyclerView;
    private PageLayout titleBar;
    /**
     * Filled once by loadIdentities, then handed to the adapter; the click handler changes the
     * selected flags of these same objects.
     */
    private ArrayList<ParentIdentityItem> items = new ArrayList<>();
    /**
     * -1 means no role is chosen yet; the tap handler and the footer button both rely on this
     * value.
     */
    private int selectedIndex = -1;

    private String schoolId;
    private String studentCode;
    private String studentName;
    private boolean needJump;
    private ChildrenBindStatusData childrenBindStatus;
    private MessageDialog confirmDialog;

    public SelectParentIdentityFragment() {
    }

    /**
     * The Bundle keys must match those read in onCreate exactly, with the same spelling, or the
     * fields stay null or false.
     */
    public static SelectParentIdentityFragment newInstance(String schoolId, String studentCode,String studentName,boolean needJump,ChildrenBindStatusData childrenBindStatus) {
        SelectParentIdentityFragment fragment = new SelectParentIdentityFragment();
        Bundle args = new Bundle();
        args.putString("SCHOOLE_ID", schoolId);
        args.putString("STUDENT_CODE", studentCode);
        args.putString("STDENT_NAME", studentName);
        args.putBoolean("ISNEEDJUMP", needJump);
        args.putParcelable("CHILDRENBINDSTATUSDATA", childrenBindStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            schoolId = arguments.getString("SCHOOLE_ID");
            studentCode = arguments.getString("STUDENT_CODE");
            studentName = arguments.getString("STDENT_NAME");
            needJump = arguments.getBoolean("ISNEEDJUMP");
            // May be null; onActivityCreated treats null the same as any status other than "1".
            childrenBindStatus=arguments.getParcelable("CHILDRENBINDSTATUSDATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // PageLayout wraps the inflated content, so the wrapper's root is returned while rootView
        // is kept for the later findViewById calls.
        titleBar = PageLayout.create(activity, inflater, container);
        rootView = inflater.inflate(R.layout.lp10_select_parent_identity_layout, container, false);
        titleBar.setContentView(rootView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.enableBackButton(activity);
        titleBar.setTitleText(getString(R.string.lp10_select_parent_identity_tittle));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        TextView promptText = (TextView) rootView.findViewById(R.id.lp10_select_parent_identity_tv);
        String btnText;
        // status "1": the child already has a main managing account
        if(childrenBindStatus!=null&& TextUtils.equals("1",childrenBindStatus.getStatus())){
            promptText.setText(studentName+"已有主要管理账号,我是"+studentName+"的");
            btnText="申请成为辅助账号";
        }else{
            promptText.setText("我是"+studentName+"的");
            btnText="完成";
        }

        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(manager);
        // Items are filled before the adapter is built, so the grid starts with all roles present.
        loadIdentities();
        setupAdapter(btnText);
        recyclerView.addOnItemTouchListener(new ItemClickListener() {
               @Override
               public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                   // Keeps a single highlight: the old item is cleared and refreshed before the
                   // new one is set. Example: with 0 selected, tapping 2 clears item 0, sets item
                   // 2 and stores 2. Tapping the already selected item changes nothing, so a
                   // selection cannot be cleared by tapping.
                   if (selectedIndex != position) {
                       if (selectedIndex != -1) {
                           items.get(selectedIndex).selected = false;
                           adapter.refreshNotifyItemChanged(selectedIndex);
                       }
                       items.get(position).selected = true;
                       adapter.refreshNotifyItemChanged(position);
                       selectedIndex = position;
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

    private void setupAdapter(String btnText) {
        adapter = new ParentIdentityAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.addFooterView(createFooter(btnText));
    }

    /**
     * Reads three parallel arrays by the same index i. The loop runs to the image array's length,
     * so the name and id arrays need at least that many entries.
     */
    private void loadIdentities() {
        TypedArray images = getResources().obtainTypedArray(R.array.lp10_parent_identity_items_image);
        String[] names = getResources().getStringArray(R.array.lp10_parent_identity_items_name);
        String[] ids = getResources().getStringArray(R.array.lp10_parent_identity_items_id);
        for (int i = 0; i < images.length(); i++) {
            ParentIdentityItem item = new ParentIdentityItem();
            item.name = names[i];
            item.id = ids[i];
            // Falls back to 0 when the entry is not a resource reference.
            item.imageRes = images.getResourceId(i, 0);
            items.add(item);
        }
        // Recycling is done only after the last getResourceId call, because the TypedArray must
        // not be read after recycle.
        images.recycle();

    }

    protected View createFooter(String btnText) {
        View footerView = this.activity.getLayoutInflater().inflate(R.layout.lp10_select_parent_identity_footer, null);
        // The click listener goes on the finish view, while the label text is set on a separate
        // TextView inside the footer.
        footerView.findViewById(R.id.lp10_select_parent_identity_finish).setOnClickListener(clickListener);
        TextView btn= (TextView) footerView.findViewById(R.id.lp10_select_parent_identity_btn);
        btn.setText(btnText);
        DrawerLayout.LayoutParams footerLayoutParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(footerLayoutParams);
        return footerView;
    }


    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == R.id.lp10_select_parent_identity_finish) {
                // Both conditions must hold, so the dialog opens only for a real index into items;
                // otherwise the user gets a prompt to choose.
                if(selectedIndex!=-1&&selectedIndex<=items.size()-1){
                    showConfirmDialog(items.get(selectedIndex),schoolId,studentCode,studentName);
                }else{
                    activity.showToast(getString(R.string.lp10_select_parentl_dentity_info));
                }

            }
        }
    };
    /**
     * The dialog is built on the first call and reused after that. The arguments are final so the
     * listener below can capture them.
     */
    private void showConfirmDialog(final ParentIdentityItem item, final String schoolId, final String studentCode, final String studentName) {
        if (confirmDialog == null) {
            confirmDialog = MessageDialog.newInstance(
                    getString(R.string.lp10_dialog_title),
                    getString(R.string.lp10_select_parentl_dentity_dailog_info),
                    getString(R.string.lp10_dialog_confirm),
                    getString(R.string.lp10_dialog_cancel));
        }
        // refreshed on every call so that the current selection is the one bound
        confirmDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                bindChild(item,schoolId,studentCode,studentName);
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
        // Shows the dialog only when it is not already visible, so repeated taps do not show the
        // same dialog fragment again.
        if (!confirmDialog.isVisible()) {
            confirmDialog.show(activity.getSupportFragmentManager(), "exitKeyboard");
        }
    }
    /**
     * Shows progress before sending; both onMessage and onSuccess hide it, so either callback ends
     * the spinner.
     */
    private void bindChild(ParentIdentityItem item,String schoolId,String studentCode,String studentName) {
        activity.showProgress(getString(R.string.progress_children_add));
        // The chosen role's id is sent together with the school, student code and student name.
        Observable<BaseResponse<UserInfo>> observable = ApiClient.getInstance().getChildrenApi().addChild(item.id, schoolId, studentCode, studentName);
        ResultSubscriber<UserInfo> subscriber = new ResultSubscriber<UserInfo>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }


            @Override
            protected void onSuccess(UserInfo data) {
                activity.hideProgress();
                // The token and flags are stored before any navigation, so the next screen reads
                // the updated values.
                UserPrefs.getInstance().setToken(data.getToken());
                UserPrefs.getInstance().setHaveChild(data.getHave_child());
                UserPrefs.getInstance().setIsReview(data.getIs_review());
                // With needJump, this screen closes and ChildAddedEvent is posted for whoever
                // listens. Otherwise the route depends on the returned flags.
                if(needJump){
                    activity.finish();
                    EventBus.getDefault().post(new ChildAddedEvent());
                }else{
                    // Routing: have_child "0" opens the add-children screen; have_child "1" with
                    // is_review "0" opens MainActivity; "1" with "1" opens the pending-audit
                    // screen. Any other value does not navigate.
                    if (TextUtils.equals("0", data.getHave_child())) {
                        CommActivity.launchAddChildrenWithAnim(activity, true, true);
                    } else if (TextUtils.equals("1", data.getHave_child())) {
                        if (TextUtils.equals("0", data.getIs_review())) {
                            MainActivity.start(activity);
                        } else if (TextUtils.equals("1", data.getIs_review())) {
                            CommActivity.openPendingAudit(activity);
                        }

                    }
                }

            }
        };
        // Ties the request to the activity's lifecycleSubject with ActivityState.DESTROY.
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * Selection is shown by setSelected on the click view, so the highlight comes from that view's
     * selected state.
     */
    class ParentIdentityAdapter extends BaseQuickAdapter<ParentIdentityItem, BaseViewHolder> {
        public ParentIdentityAdapter(List<ParentIdentityItem> items) {
            super(R.layout.lp10_select_parent_identity_adapter, items);
        }

        @Override
        protected void convert(BaseViewHolder helper, ParentIdentityItem item) {
            helper.setText(R.id.lp10_select_parent_identity_name, item.name);
            ImageView imageView = (ImageView) helper.getView(R.id.lp10_select_parent_identity_image);
            imageView.setImageResource(item.imageRes);
            View clickView = helper.getView(R.id.lp10_select_parent_identity_click);
            clickView.setSelected(item.selected);
        }
    }

    /**
     * The id is what gets sent to the server, the name and imageRes are only shown, and selected
     * is the flag toggled by taps.
     */
    private class ParentIdentityItem {
        public String id;
        public String name;
        public int imageRes;
        public boolean selected = false;
    }
}

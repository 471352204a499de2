/*
 * Hosts the pending-review card pager inside a container that switches between loading, error and
 * content views. onCreateView builds the container with its hidden state views and adds the pager
 * layout as content. onActivityCreated attaches an empty CardPagerAdapter and a
 * CardPageTransformer and starts the first load. Each successful fetch refills the adapter and may
 * route the user to the main screen or the add-children screen.
 */
package cc.dranevan.ui.fragment.pendingaudit;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.holder.ChildAddedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.login.LoginUtil;
import cc.dranevan.modle.children.ChildrenWaitData;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.MainActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the bound children awaiting review as swipeable cards. It reloads on resume and on
 * ChildAddedEvent events, and the close button and back press lead to logout.
 */
public class PendingAuditFragment extends BaseActivityFragment {
    private View rootView;
    private View pagerView;
    private ViewPager viewPager;
    private CardPagerAdapter pagerAdapter;
    private CardPageTransformer pageTransformer;
    private ChildrenWaitData childrenData;
    private MessageDialog exitDialog;
    ResultSubscriber<ChildrenWaitData> childrenSubscriber;
    private View contentView;
    private View loadingView;
    private View errorView;
    private TextView errorText;
    private ViewGroup container;
    public static PendingAuditFragment newInstance() {
        return new PendingAuditFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.disableSwipeBack();
        // Registered here and unregistered in onDestroy; the two calls must stay paired across the
        // fragment's whole life.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lp10_children_pendingaudit_layout, container, false);
        // The pager layout is inflated separately and added to the container by setContentView.
        // initStateViews has to run first because it sets the container and state views that
        // setContentView uses.
        pagerView = inflater.inflate(R.layout.lp10_children_pendingaudit_viewpager,container,false);
        initStateViews();
        setContentView(pagerView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager is looked up in pagerView, the separately inflated layout, not in rootView.
        viewPager = (ViewPager) pagerView.findViewById(R.id.viewPager);
        rootView.findViewById(R.id.lp10_children_pendingaudit_close).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lp10_children_pendingaudit_add).setOnClickListener(clickListener);
        // The adapter starts empty and is filled in onSuccess. Its base elevation is
        // BASE_ELEVATION_DP converted to px.
        pagerAdapter = new CardPagerAdapter(getChildFragmentManager(), DensityUtils.dpToPx(CardPager.BASE_ELEVATION_DP,activity),new ArrayList<ChildrenWaitData.ChildrenEntity>());
        viewPager.setAdapter(pagerAdapter);
        // The transformer's constructor adds it as the pager's page-change listener, and its
        // onPageScrolled does the scaling and elevation work.
        pageTransformer = new CardPageTransformer(viewPager, pagerAdapter);
        viewPager.setPageTransformer(false, pageTransformer);
        // Keeps up to three pages on each side alive, so the neighbouring card fragments and their
        // views exist when the transformer asks for them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(DensityUtils.dpToPx(26,activity));
        reload();
    }


    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Close leads to the logout dialog; add opens the add-children screen with flags
            // false, true.
            switch (v.getId()){
                case R.id.lp10_children_pendingaudit_close:
                    showExitDialog();
                    break;
                case R.id.lp10_children_pendingaudit_add:
                    CommActivity.launchAddChildrenWithAnim(activity,false,true);
                    break;
            }
        }
    };
    /**
     * Every back press is consumed and shows the exit dialog instead of leaving.
     */
    @Override
    public boolean shouldInterceptBackPress() {
        showExitDialog();
        return true;
    }

    /**
     * Only reload switches to the loading view. The resume and event paths call loadChildren
     * directly and keep the current view.
     */
    private void reload() {
        showLoading();
        loadChildren();
    }

    private void loadChildren() {
        // A new request starts only when there is no subscriber yet or the previous one is
        // unsubscribed; while one is still subscribed, the call does nothing, so overlapping
        // triggers collapse.
        if (childrenSubscriber == null || childrenSubscriber.isUnsubscribed()) {
            Observable<BaseResponse<ChildrenWaitData>> childObservable = ApiClient.getInstance().getChildrenApi().fetchReviewList();
            childrenSubscriber = new ResultSubscriber<ChildrenWaitData>() {
                @Override
                protected void onMessage(String message) {
                    // Shows the error view, where a click calls reload, and also shows the message
                    // as a toast.
                    showError(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reload();
                        }
                    });
                    activity.showToast(message);
                }

                @Override
                protected void onSuccess(ChildrenWaitData waitData) {
                    showContent();
                    childrenData = waitData;
                    pagerAdapter.setChildren(childrenData.getChildren());
                    // have_child "1" with is_review "0" stores both flags and opens the main
                    // screen. have_child "1" with any other is_review stays on the cards. Any
                    // other have_child shows a toast, stores both flags and opens the add-children
                    // screen with flags true, false.
                    if (TextUtils.equals("1",waitData.getHave_child())){
                        if (TextUtils.equals("0",waitData.getIs_review())){
                            UserPrefs.getInstance().setHaveChild(waitData.getHave_child());
                            UserPrefs.getInstance().setIsReview(waitData.getIs_review());
                            MainActivity.start(activity);
                        }
                    }else {
                        activity.showToast("您绑定的孩子被删除了");
                        UserPrefs.getInstance().setHaveChild(waitData.getHave_child());
                        UserPrefs.getInstance().setIsReview(waitData.getIs_review());
                        CommActivity.launchAddChildrenWithAnim(activity,true,false);
                    }

                }
            };
            RequestManager.getInstance().request(childObservable, childrenSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject,
                    false, false);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChildAddedEvent event){
            // Runs on the main thread and refetches without showing the loading view.
            loadChildren();
    }


    /**
     * Stays false until the first onPause, so the first onResume skips the fetch that
     * onActivityCreated has already started; each later resume refetches.
     */
    boolean paused = false;
    @Override
    public void onResume() {
        super.onResume();
        if (paused){
            loadChildren();
            paused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void showExitDialog() {
        // The keyboard is hidden before the dialog appears.
        ViewUtils.hideKeyboard(activity);
        // Built once and reused; showNow adds it at once, and the isAdded check below stops a second
        // show while it is open.
        if(exitDialog == null) {
            // Confirm logs out and then dismisses the dialog; cancel only dismisses it.
            exitDialog = MessageDialog.newInstance
                    (getString(R.string.lp10_dialog_title), getString(R.string.lp10_pending_auditqueding_dailog_info),
                            getString(R.string.lp10_dialog_confirm), getString(R.string.lp10_dialog_cancel));
            exitDialog.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    LoginUtil.logout(activity);
                    exitDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    exitDialog.dismiss();
                }
            });
        }
        if(!exitDialog.isAdded()) {
            exitDialog.showNow(activity.getSupportFragmentManager(), "exitlogindialog");
        }

    }
    private void initStateViews() {
        // Loading and error views are added hidden to this container; setContentView later adds
        // the pager as a third child beside them.
        container = (ViewGroup) rootView.findViewById(R.id.viewPager_ll);
        loadingView = activity.getLayoutInflater().inflate(R.layout.base_loading_view_white, container, false);
        errorView = activity.getLayoutInflater().inflate(R.layout.base_error_view, container, false);
        errorText = (TextView) errorView.findViewById(R.id.error_loading_text);
        container.addView(loadingView);
        container.addView(errorView);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }



    /**
     * 动态设置contentView
     */
    public void setContentView(View contentView) {
        // Called once from onCreateView; the pager starts visible with both state views hidden.
        this.contentView = contentView;
        container.addView(this.contentView);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

    }
    /**
     * 显示加载中
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // The null check covers getContentView returning null when a state view is set as content.
        if (getContentView() != null)
            getContentView().setVisibility(View.GONE);

    }
    /**
     * 显示content
     */
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if (getContentView() != null)
            getContentView().setVisibility(View.VISIBLE);

    }
    /**
     * 在错误页内容上显示错误文字，点击时执行刷新
     */
    public void showErrorRes(int errorTextRes, final View.OnClickListener refreshAction) {
        // Changes only the inner error page. The outer error view, loading and content visibility
        // are left to showError.
        View errorPageView = errorView.findViewById(R.id.error_page_content);
        errorPageView.setVisibility(View.VISIBLE);
        errorPageView.setOnClickListener(refreshAction);
        TextView text = (TextView) errorPageView.findViewById(R.id.error_loading_text);
        text.setText(errorTextRes);

    }

    /**
     * 显示错误信息
     */
    public void showError(CharSequence error, final View.OnClickListener refreshAction) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        if (getContentView() != null)
            getContentView().setVisibility(View.GONE);
        // An empty or null message keeps the previous error text.
        if (!TextUtils.isEmpty(error)) {
            errorText.setText(error);
        }
        // The whole error view becomes the retry target.
        errorView.setOnClickListener(refreshAction);
    }


    public View getContentView() {
        // Returns null when the content is one of the state views, so the show methods never
        // toggle them as content.
        return contentView == loadingView || contentView == errorView ? null : contentView;
    }
}

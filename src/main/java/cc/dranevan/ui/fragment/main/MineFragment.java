/*
 * Shows the account page. Once the activity exists it loads the parent's default child profile,
 * draws the parent and child avatars and text, and saves the parent phone and picture into
 * UserPrefs. The response is cached in mineData. Click handlers pass it to the user-info and
 * child-detail screens, and event handlers patch it in place when the parent name, parent picture,
 * phone or student image change elsewhere. Reloads happen on RefreshEvent and whenever the
 * fragment is shown again.
 */
package cc.dranevan.ui.fragment.main;

import android.os.Bundle;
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
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.holder.MineDataHolder;
import cc.dranevan.holder.PhoneChangedEvent;
import cc.dranevan.event.RefreshEvent;
import cc.dranevan.holder.StudentImageEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.mine.MineData;
import cc.dranevan.ui.activity.CommActivity;

import rx.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseActivityFragment {


    private ImageView parentAvatar;
    private ImageView childAvatar;

    private TextView parentInfo;
    private TextView childName;
    private TextView childSchool;

    private MineData mineData;

    protected View rootView;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    public MineFragment() {

    }

    /**
     * Manage and setting open regardless of state. Help, account and child detail need mineData;
     * while it is null, any such click shows the progress dialog and reloads instead of
     * navigating.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if ((v.getId() == R.id.lp10_mine_setting) || (v.getId() == R.id.lp10_mine_manage) || (mineData != null)) {
                switch (v.getId()) {
                    case R.id.lp10_mine_manage:
                        CommActivity.openManageChildren(activity);
                        break;
                    case R.id.lp10_mine_setting:
                        CommActivity.openSetting(activity);
                        break;
                    case R.id.lp10_mine_help:
                        CommActivity.openWebPage(activity, "https://support.example/", "");
                        break;
                    case R.id.lp10_mine_setting_account:
                        CommActivity.openUserInfo(activity, mineData);
                        break;
                    case R.id.lp10_mine_children:
                        CommActivity.openChildrenDetail(activity, mineData.getStudent_name(), mineData.getStudent_id());
                        break;
                    default:
                        break;
                }
            } else {
                loadDefaultChild();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lp10_main_mine_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        bindListeners();
        // Views and listeners are bound first because the response callback writes into them.
        loadDefaultChild();
    }

    private void bindViews() {
        parentAvatar = (ImageView) rootView.findViewById(R.id.lp10_mine_userinfo_img);
        childAvatar = (ImageView) rootView.findViewById(R.id.lp10_mine_children_img);
        parentInfo = (TextView) rootView.findViewById(R.id.lp10_mine_userinfo_text);
        childName = (TextView) rootView.findViewById(R.id.lp10_mine_children_name);
        childSchool = (TextView) rootView.findViewById(R.id.lp10_mine_children_school);
    }

    private void bindListeners() {
        rootView.findViewById(R.id.lp10_mine_manage).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lp10_mine_setting).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lp10_mine_help).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lp10_mine_children).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lp10_mine_setting_account).setOnClickListener(clickListener);
    }

    /**
     * Null data keeps the previous cache and views. The parent line joins the student name, the
     * character 的 and parent_cell; parent_phone and parent_name are held in mineData but not drawn
     * here.
     */
    private void showMineData(MineData data) {
        if (data != null) {
            mineData = data;
            ImageLoader.load(parentAvatar, R.drawable.lp10_icon_header_error, R.drawable.lp10_icon_header_error, mineData.getParent_pic());
            ImageLoader.load(childAvatar, R.drawable.lp_icon_normal_children_normal, R.drawable.lp_icon_normal_children_normal, mineData.getStudent_image());
            parentInfo.setText(mineData.getStudent_name() + "的" + mineData.getParent_cell());
            childName.setText(mineData.getStudent_name());
            childSchool.setText(mineData.getSchool_name());
        }
    }


    /**
     * Shows the blocking progress dialog and then loads; both response callbacks hide it.
     * RefreshEvent and un-hiding call loadMineData directly, so no dialog appears for them, though
     * hideProgress still runs.
     */
    private void loadDefaultChild() {
        activity.showProgress(getString(R.string.progress_mine_get_default_children));
        loadMineData();
    }

    private void loadMineData() {
        Observable<BaseResponse<MineData>> observable = ApiClient.getInstance().getMineApi().fetchDefaultChildren();
        ResultSubscriber<MineData> resultSubscriber = new ResultSubscriber<MineData>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            // Besides rendering, each successful load writes the parent's phone and picture into
            // UserPrefs.
            @Override
            protected void onSuccess(MineData data) {
                activity.hideProgress();
                showMineData(data);
                UserPrefs prefs = UserPrefs.getInstance();
                prefs.setPhone(data.getParent_phone());
                prefs.setUserImage(data.getParent_pic());
            }
        };
        // Handed to RequestManager with the activity's lifecycleSubject and ActivityState.DESTROY;
        // no earlier subscriber is kept or cancelled here.
        RequestManager.getInstance().request(observable, resultSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent refreshEvent) {
        loadMineData();
    }


    /**
     * Merges an edited profile into the cache. Only a non-empty parent_name or parent_pic
     * overwrites, so blank fields in the event keep the old values; the page is then redrawn.
     * Ignored until the first load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MineDataHolder mineDataHolder) {
        if ((mineDataHolder != null) && (mineData != null)) {
            MineData newInfoMine = mineDataHolder.getMineData();
            if (newInfoMine != null) {
                if (!TextUtils.isEmpty(newInfoMine.getParent_name())) {
                    mineData.setParent_name(newInfoMine.getParent_name());
                }
                if (!TextUtils.isEmpty(newInfoMine.getParent_pic())) {
                    mineData.setParent_pic(newInfoMine.getParent_pic());
                }
                showMineData(mineData);
            }
        }

    }

    /**
     * Updates only the cached parent_phone, which later screens receive through mineData. Nothing
     * is redrawn, since showMineData shows parent_cell. Ignored before the first load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhoneChangedEvent phoneEvent) {
        if ((phoneEvent != null) && (mineData != null)) {
            String phone = phoneEvent.getPhone();
            mineData.setParent_phone(phone);
        }


    }


    /**
     * Applies the new image only when the event's student id matches the child shown here, then
     * redraws; events for other children are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StudentImageEvent student) {
        if ((student != null) && (mineData != null)) {
            if (TextUtils.equals(student.getStudentId(), mineData.getStudent_id())) {
                mineData.setStudent_image(student.getStudentImage());
                showMineData(mineData);
            }

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    //支持Fragment切换的时候进行刷新页面
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each un-hide reloads without the progress dialog; hiding does nothing.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadMineData();
        }
    }


}

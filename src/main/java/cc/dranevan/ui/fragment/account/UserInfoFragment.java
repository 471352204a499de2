/*
 * Shows and edits a parent's profile (phone, name and avatar) starting from a MineData passed in
 * the fragment arguments. Taps on the four rows go to name editing, the phone screen, password
 * change or avatar picking. Changes come back three ways: a new name through onActivityResult, a
 * new phone through an EventBus PhoneChangedEvent, and a picked image through onImagesSelected,
 * which uploads it and then posts a MineDataHolder carrying the new picture path. Each path also
 * writes into mineData, so bindData can redraw from it. EventBus registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package cc.dranevan.ui.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.baseActivity.BaseActivity;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.network.request.upload.FileUploader;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.holder.MineDataHolder;
import cc.dranevan.holder.PhoneChangedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.mine.MineData;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.fragment.base.AvatarPickerFragment;
import cc.dranevan.ui.page.PageLayout;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoFragment extends AvatarPickerFragment {

    protected PageLayout titleBar;
    protected View contentView;
    /**
     * Lets onActivityResult tell the name editor's result apart from other results, such as the
     * picker's.
     */
    private static final int REQUEST_CODE_NAME = 1001;

    private TextView nameView;
    private TextView phoneView;
    private ImageView avatarView;
    private MineData mineData;

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            switch (view.getId()) {
                case R.id.lp10_mine_userinfo_img_view: {// 头像
                    // Avatar selection starts with the base class's storage permission request; the
                    // chosen images come back through onImagesSelected.
                    pickImage();
                    break;
                }
                case R.id.lp10_mine_userinfo_name_view: {//名字
                    editName();
                    break;
                }
                case R.id.lp10_mine_setting_phone_view: {//手机
                    CommActivity.openSettingPwdConfirm(activity);
                    break;
                }
                case R.id.lp10_mine_userinfo_changepwd_view: {//更改密码
                    CommActivity.openSettingPwd(activity);
                    break;
                }
            }
        }
    };

    /**
     * 创建 Fragment
     * @return Fragment
     */
    public static UserInfoFragment newInstance(MineData mineData) {
        // The MineData travels as a Parcelable under "MINEDATA" and is read back under the same
        // key in onCreate.
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("MINEDATA", mineData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, with the matching unregister in onDestroy, keeps phone events arriving
        // for the fragment's whole life, including while another screen is in front.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null){
            // With no arguments mineData stays null; bindData then draws nothing and phone events
            // are ignored.
            mineData = bundle.getParcelable("MINEDATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleBar = PageLayout.create(activity, inflater, container);
        contentView = inflater.inflate(R.layout.lp10_mine_setting_userinfo_layout, container, false);
        titleBar.setContentView(contentView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText(getString(R.string.lp10_mine_userinfo_title));
        titleBar.enableBackButton(activity);

        // Must run before bindData, which writes to the views.
        bindViews();
        bindClickListeners();
        bindData();
    }

    private void bindViews() {
        phoneView = (TextView) contentView.findViewById(R.id.lp10_mine_setting_phone);
        nameView = (TextView) contentView.findViewById(R.id.lp10_mine_userinfo_name);
        avatarView = (ImageView) contentView.findViewById(R.id.lp10_mine_userinfo_img);
    }

    private void bindClickListeners(){
        contentView.findViewById(R.id.lp10_mine_userinfo_img_view).setOnClickListener(clickListener);
        contentView.findViewById(R.id.lp10_mine_userinfo_name_view).setOnClickListener(clickListener);
        contentView.findViewById(R.id.lp10_mine_setting_phone_view).setOnClickListener(clickListener);
        contentView.findViewById(R.id.lp10_mine_userinfo_changepwd_view).setOnClickListener(clickListener);
    }

    /**
     * Writes phone, name and avatar from mineData only when it is present; ImageLoader gets the
     * same header-error drawable for both of its drawable arguments.
     */
    private void bindData(){
        if (mineData != null){
            phoneView.setText(mineData.getParent_phone());
            nameView.setText(mineData.getParent_name());
            ImageLoader.load(avatarView, R.drawable.lp10_icon_header_error,
                    R.drawable.lp10_icon_header_error, mineData.getParent_pic());
        }
    }

    private void updateName(final String name) {
        nameView.setText(name);
        // Kept in mineData too, so a later redraw (bindData after a phone change) shows it.
        if (mineData != null) {
            mineData.setParent_name(name);
        }
    }

    /**
     * The name currently on screen is passed to the editor, and its result returns under
     * REQUEST_CODE_NAME.
     */
    private void editName() {
        String name = nameView.getText().toString();
        CommActivity.openSettingNameForResult(activity, name, REQUEST_CODE_NAME);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which bindData needs because it
     * writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhoneChangedEvent phoneEvent){
        // The new number replaces the stored phone, and the views are redrawn
        // from mineData.
        if (phoneEvent != null && mineData != null){
            String phoneNo = phoneEvent.getPhone();
            mineData.setParent_phone(phoneNo);
            bindData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first, before the null check, so picker results are
        // handled even when data is null.
        super.handlePickerResult(requestCode, resultCode, data);
        if (data == null){
            return;
        }
        // Only an OK result carrying data updates the name; a cancelled editor leaves it
        // unchanged.
        if (resultCode == BaseActivity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NAME: {
                    String name = data.getStringExtra("NAME");
                    updateName(name);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so EventBus no longer delivers events to this
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onImagesSelected(ArrayList<String> paths) {
        activity.showProgress(getString(R.string.progress_mine_parent_avator_upload));
        final String path = paths.get(0);
        FileUploader.prepare(new File(path), new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(File file) {
                ArrayList<String> fileNameList = new ArrayList<>();
                ArrayList<String> mediatypeList = new ArrayList<>();

                Map<String, RequestBody> params = FileUploader.buildPartMap(file, FileUploader.JPEG_MEDIA_TYPE, "value", fileNameList, mediatypeList);
                Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getMineApi()
                        .uploadAvatar(params);
                ResultSubscriber subscriber = new ResultSubscriber<Verification>(){
                    @Override
                    protected void onMessage(String errorMsg) {
                        activity.hideProgress();
                        activity.showToast(errorMsg);
                    }

                    @Override
                    protected void onSuccess(Verification result) {
                        activity.hideProgress();
                        // A fresh MineData holding only the picture path is posted, so subscribers
                        // of MineDataHolder receive just the new avatar; the local mineData is
                        // updated as well, and the avatar is drawn from the local file path.
                        MineData mineData = new MineData();
                        mineData.setParent_pic(path);
                        EventBus.getDefault().post(new MineDataHolder(mineData));
                        if (UserInfoFragment.this.mineData != null) {
                            UserInfoFragment.this.mineData.setParent_pic(path);
                        }
                        ImageLoader.load(avatarView, R.drawable.lp10_icon_header_error,
                                R.drawable.lp10_icon_header_error, path);
                    }
                };
                // Like the password request, this upload is tied to the activity's
                // lifecycleSubject with ActivityState.DESTROY.
                RequestManager.getInstance().request(observable, subscriber, "cacheKey", ActivityState.DESTROY, activity.lifecycleSubject,
                        false, false);
            }

            @Override
            public void onError(Throwable e) {
                activity.hideProgress();
                activity.showToast(getString(R.string.lp10_mine_userinfo_error));
            }
        });
    }


}

/*
 * Shows a page with a text field filled with the current name from the arguments, plus a finish
 * button. On a tap the text is trimmed and checked, then sent through the mine API with
 * RequestManager. On success an event carrying the new name is posted on the EventBus, the name
 * becomes the activity result, and the activity finishes. On failure the server message is shown
 * and the screen stays open.
 */
package cc.dranevan.ui.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.baseActivity.BaseActivity;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.holder.MineDataHolder;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.mine.MineData;
import cc.dranevan.ui.page.PageLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the parent's name (user/edit_user_name). The new name goes back to the caller under
 * "NAME" and to the mine tab through MineDataHolder.
 */
public class ChangeNameFragment extends BaseActivityFragment {

    protected PageLayout titleBar;
    protected View contentView;
    private EditText nameInput;
    /**
     * Read from the arguments in onCreate and used only to fill the field; it stays null when no
     * arguments were given.
     */
    private String name;

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            if (view.getId() == R.id.lp10_mine_change_name_finish) {
                submitName();
            }
        }
    };

    public static ChangeNameFragment newInstance(String name) {
        ChangeNameFragment fragment = new ChangeNameFragment();
        Bundle args = new Bundle();
        args.putString("NAME", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            name = args.getString("NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is wrapped in the PageLayout and the wrapper's root is returned; contentView
        // is kept so its views can be found in onActivityCreated.
        titleBar = PageLayout.create(activity, inflater, container);
        contentView = inflater.inflate(R.layout.lp10_mine_setting_name_layout, container, false);
        titleBar.setContentView(contentView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText(getString(R.string.lp10_mine_change_name_title));
        titleBar.enableBackButton(activity);
        nameInput = (EditText) contentView.findViewById(R.id.lp10_mine_change_name_edittext);
        nameInput.setText(name);
        // The cursor goes after the last character, so typing appends to the current name.
        nameInput.setSelection(nameInput.getText().length());
        contentView.findViewById(R.id.lp10_mine_change_name_finish).setOnClickListener(clickListener);
        ViewUtils.showKeyboardDelayed(activity, nameInput);
    }

    private void submitName() {
        // Trimming turns "  " into an empty string, which is rejected, and sends " ab " as "ab";
        // newName is final because both callbacks below read it after this method returns.
        final String newName = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            activity.showToast(R.string.lp10_mine_change_name_error);
            ViewUtils.shakeView(nameInput);
            return;
        }
        activity.showProgress(getString(R.string.progress_mine_change_name));
        // Progress is already showing at this point, so each callback below hides it before doing
        // anything else.
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getMineApi().changeName(newName);
        ResultSubscriber<Verification> subscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(Verification result) {
                activity.hideProgress();
                // Only parent_name is set on the fresh MineData; every other field keeps its
                // default.
                MineData mineData = new MineData();
                mineData.setParent_name(newName);
                EventBus.getDefault().post(new MineDataHolder(mineData));
                Intent data = new Intent();
                data.putExtra("NAME", newName);
                // RESULT_OK with the "NAME" extra lets a caller that started this screen for a
                // result read the new name.
                activity.setResult(BaseActivity.RESULT_OK, data);
                activity.finish();
            }
        };
        // The request is given activity.lifecycleSubject with ActivityState.DESTROY, tying it to
        // the lifecycle of the host activity.
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }
}

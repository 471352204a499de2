/*
 * Base for the three register and recovery steps. It reads the flow type, wraps each step's layout
 * in a PageLayout title bar, and sets that bar's title, its back or cancel button and an "n/3"
 * step label. Once the activity is created it calls initViews, bindListeners and initData in that
 * order, so subclasses can rely on views existing when listeners are attached. It also owns the
 * exit confirmation dialog used by the cancel icon and by subclasses.
 */
package cc.dranevan.ui.fragment.register;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.ui.page.PageLayout;

/**
 * 注册/找回密码的各个步骤Fragment的基类
 */
public abstract class RegisterStepFragment extends BaseActivityFragment {

    //注册类型
    protected int type;

    /**
     * Not set here; subclasses that need it fill it from getArguments in their own onCreate.
     */
    protected Bundle arguments;
    /**
     * The step's inflated layout, which subclasses search for their views. The view handed back to
     * the fragment is the title bar's root, which contains it.
     */
    protected View rootView;
    protected PageLayout titleBar;

    private MessageDialog dialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing bundle leaves type at 0, which matches neither flow, so the title later stays
        // empty.
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        titleBar = PageLayout.create(activity, inflater, container);
        // Inflated without attaching, since the title bar becomes its parent through
        // setContentView.
        rootView = inflater.inflate(getLayoutId(), container, false);
        titleBar.setContentView(rootView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        String typeTitle = "";
        if (type == 1) {
            typeTitle = activity.getString(R.string.lp10_register_title);
        } else if (type == 2) {
            typeTitle = activity.getString(R.string.lp10_find_pwd_title);
        }
        titleBar.setTitleText(typeTitle);
        // Only the phone step (layout step1) gets the cancel icon, which opens the exit dialog;
        // later steps get a plain back button.
        if (getLayoutId() != R.layout.lp10_register_step1) {
            titleBar.enableBackButton(activity);
        } else {
            titleBar.setBackButtonIcon(new ClickListener(), R.drawable.lp_icon_cancel);
        }
        // The first character gets 18sp bold and the rest 14sp, so "2/3" shows a large "2" and a
        // smaller "/3". getStepTitle must return at least one character or setSpan throws.
        SpannableString stepTitle = new SpannableString(getStepTitle());
        AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(DensityUtils.spToPx(18, activity));
        AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(DensityUtils.spToPx(14, activity));
        stepTitle.setSpan(absoluteSizeSpan1, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stepTitle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stepTitle.setSpan(absoluteSizeSpan2, 1, stepTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleBar.setTitleRightSpannable(stepTitle);
        // The label sits in the title's right group, which is hidden until something shows it.
        titleBar.getTitleRightGroup().setVisibility(View.VISIBLE);
        // Order matters: bindListeners uses views found in initViews, and initData may start work
        // that updates them.
        initViews();
        bindListeners();
        initData();
    }

    public abstract String getStepTitle();

    //注册/找回密码的取消按钮
    class ClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            showExitDialog();
        }
    }

    public void showExitDialog(){
        ViewUtils.hideKeyboard(activity);
        // Built once and reused. The message is fixed by the type at first creation: registration
        // text for type 1, recovery text otherwise.
        if(dialog == null){
            dialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title),
                    type == 1?getString(R.string.lp10_register_dialog_info):getString(R.string.lp10_find_pwd_dialog_info),
                    getString(R.string.lp10_dialog_confirm),getString(R.string.lp10_dialog_cancel));
            dialog.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    // Confirm closes the whole activity, ending the flow from any step.
                    activity.finish();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
        }
        // showNow adds the dialog at once, and it is skipped while added, so repeated taps or back
        // presses don't add it twice.
        if(!dialog.isAdded()){
            dialog.showNow(activity.getSupportFragmentManager(),"addchildrendialog");
        }
    }

    /**
     * 获取注册/找回密码 各个步骤xml
     */
    public abstract int getLayoutId();

    /**
     * 子类初始化各个View
     */
    public abstract void initViews();

    /**
     * 子类建立各个监听
     */
    public abstract void bindListeners();

    /**
     * 子类初始化各个数据
     */
    public abstract void initData();
}

/*
 * Routes each screen listed here through one host activity. Each static launcher builds an
 * explicit Intent for this class, tags it with one of the action constants and packs that screen's
 * arguments as extras. onCreate then compares the action with the constants one by one, builds one
 * fragment and adds it to the empty layout's root view. The action also drives two later choices
 * held in fields: currentAction picks the status bar colour, and the two animation flags pick the
 * exit transition in finish so it mirrors the enter transition some launchers set. Extra keys are
 * plain string literals, so a launcher and its onCreate branch must spell each key identically.
 */
package cc.dranevan.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cc.dranevan.base.MyBaseActivity;
import cc.dranevan.basemoudle.app.fragment.base.BaseFragment;
import cc.dranevan.basemoudle.util.statusbar.StatusBarUtil;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.children.ChildrenBindStatusData;
import cc.dranevan.modle.children.ManageChildrenDetailData;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkDetailData;
import cc.dranevan.modle.homework.HomeWorkFinishData;
import cc.dranevan.modle.mine.MineData;
import cc.dranevan.modle.physical.PhysicalData;
import cc.dranevan.tools.parseraction.DeepLinkHandler;
import cc.dranevan.ui.fragment.about.AboutFragment;
import cc.dranevan.ui.fragment.account.BindPhoneStepOneFragment;
import cc.dranevan.ui.fragment.account.BindPhoneStepTwoFragment;
import cc.dranevan.ui.fragment.account.ChangeNameFragment;
import cc.dranevan.ui.fragment.account.ChangePasswordFragment;
import cc.dranevan.ui.fragment.account.PasswordConfirmFragment;
import cc.dranevan.ui.fragment.account.SettingAboutFragment;
import cc.dranevan.ui.fragment.account.SettingFragment;
import cc.dranevan.ui.fragment.account.UserInfoFragment;
import cc.dranevan.ui.fragment.base.WebViewFragment;
import cc.dranevan.ui.fragment.children.AddChildrenFragment;
import cc.dranevan.ui.fragment.children.ChildSelectFragment;
import cc.dranevan.ui.fragment.children.ChildrenDetailFragment;
import cc.dranevan.ui.fragment.children.ManageChildrenFragment;
import cc.dranevan.ui.fragment.children.ParentDetailFragment;
import cc.dranevan.ui.fragment.children.SelectParentIdentityFragment;
import cc.dranevan.ui.fragment.children.SelectSchoolFragment;
import cc.dranevan.ui.fragment.pendingaudit.PendingAuditFragment;
import cc.dranevan.ui.fragment.easyhomework.EasyHomeworkRecordFragment;
import cc.dranevan.ui.fragment.homework.HomeworkFinishFragment;
import cc.dranevan.ui.fragment.homework.history.HomeworkHistoryTabFragment;
import cc.dranevan.ui.fragment.homework2.HomeworkScoreFragment;
import cc.dranevan.ui.fragment.homework2.HomeworkSubmitSuccessFragment;
import cc.dranevan.ui.fragment.physical.NationalFragment;
import cc.dranevan.ui.fragment.physical.NewsFragment;
import cc.dranevan.ui.fragment.physical.history.PhysicalHistoryFragment;
import cc.dranevan.ui.fragment.physical2.PhysicalFinishFragment;
import cc.dranevan.ui.fragment.physical2.PhysicalSubmitFragment;

import java.util.ArrayList;

/**
 * Extends MyBaseActivity, whose setStatusBarColor hook is overridden below and whose inherited
 * activity reference onCreate and setStatusBarColor pass to helpers.
 */
public class CommActivity extends MyBaseActivity {

    /**
     * Holds this class's fully qualified name as a literal, so renaming or moving the class leaves
     * this value and every action built from it unchanged.
     */
    public static final String CLASS_NAME = "cc.dranevan.ui.activity.CommActivity";

    /**
     * Each action is CLASS_NAME with a suffix glued on and no separator. For example, ACTION_H5 is
     * "cc.dranevan.ui.activity.CommActivityh5". The suffix spelling is part of the value, and every
     * value must stay distinct because onCreate matches them one by one.
     */
    private static final String ACTION_HOME_WORK_HISTORY = CLASS_NAME + "HomeWorkHistoryFrament";
    private static final String ACTION_PHYSICAL_INFORMATION = CLASS_NAME + "PhysicalInformationFrament";
    private static final String ACTION_SUBMIT_FINISH = CLASS_NAME + "SubmitFinishFragment";
    private static final String ACTION_SUBMIT_TO_SCHOOL = CLASS_NAME + "SubmitToSchoolFragment";
    private static final String ACTION_BMI_HISTORY = CLASS_NAME + "BMIHistoryFrament";
    private static final String ACTION_DO_HOMEWORK_FINISH = CLASS_NAME + "DoHomeworkFinishFragment";
    private static final String ACTION_PHYSICAL_NATIONAL = CLASS_NAME + "PhysicalNationalFragment";
    private static final String ACTION_EASY_HOMEWORK_RECORD = CLASS_NAME
            + "EasyHomeworkRecordFragment";

    private static final String ACTION_H5 = CLASS_NAME + "h5";
    private static final String ACTION_ADD_CHILDREN = CLASS_NAME + "AddChildrenFragment";
    private static final String ACTION_SELECT_SCHOOL = CLASS_NAME + "SelectSchoolFragment";
    private static final String ACTION_SETTING = CLASS_NAME + "SettingFrament";
    private static final String ACTION_MANAGE_CHILDREN = CLASS_NAME + "ManageChildrenFrament";
    private static final String ACTION_SETTING_ABOUT = CLASS_NAME + "SettingAboutFrament";
    private static final String ACTION_SETTING_ABOUT_INFO = CLASS_NAME + "SettingAboutInfoFrament";
    private static final String ACTION_SETTING_USER_INFO = CLASS_NAME + "SettingUserInfoFrament";
    private static final String ACTION_SETTING_NAME = CLASS_NAME + "SettingNameFrament";
    private static final String ACTION_SETTING_PWD = CLASS_NAME + "SettingPwdFrament";
    private static final String ACTION_SETTING_PWD_CONFIRM = CLASS_NAME + "SettingPwdConfirmFrament";
    private static final String ACTION_SETTING_PHONE_STEP1 =
            CLASS_NAME + "SettingPhoneStep1Fragment";
    private static final String ACTION_SETTING_PHONE_STEP2 =
            CLASS_NAME + "SettingPhoneStep2Fragment";
    private static final String ACTION_CHILDREN_DETAIL = CLASS_NAME + "ChildrenDetailFrament";
    private static final String ACTION_PARENT_DETAIL = CLASS_NAME + "ParentDetailFragment";
    /**
     * Differs from ACTION_PARENT_DETAIL only by the trailing 1. onCreate matches exactly, so the
     * two route to different ParentDetailFragment factories: the parcelable entry plus status for
     * the first, the apply account id alone for this one.
     */
    private static final String ACTION_PARENT_DETAIL1 = CLASS_NAME + "ParentDetailFragment1";
    private static final String ACTION_SELECT_CHILDREN = CLASS_NAME + "SelectChildrenFrament";
    private static final String ACTION_HOMEWORK_SUBMIT_DETAIL =
            CLASS_NAME + "HomeworkSubmitDetailFragment";
    private static final String ACTION_HOMEWORK_SUBMIT_SUCCESS =
            CLASS_NAME + "HomeworkSubmitSuccessFragment";
    private static final String ACTION_SELECT_PARENT_IDENTITY =
            CLASS_NAME + "SelectParentIdentityFragment";
    private static final String ACTION_PENDING_AUDIT = CLASS_NAME + "PendingAuditFragment";

    /**
     * Copied from the launching intent in onCreate and read by setStatusBarColor. It holds null
     * until onCreate assigns it, or when the intent has no action, and null matches no constant,
     * so the default colour applies.
     */
    private String currentAction;

    /**
     * Starts the web view screen. FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it. The
     * ACTION_H5 branch reads url and title back under the same keys and passes them on as they
     * are, null included.
     */
    public static void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_H5);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as launchAddChildren, but takes an Activity so it can follow
     * startActivity with overridePendingTransition: the new screen rolls up while the caller stays
     * still. onCreate sets useRollDownAnim for this action, so finish plays the reverse pair.
     */
    public static void launchAddChildrenWithAnim(Activity from, boolean isNeedExitApp,
            boolean isNeedShowHistory) {
        Intent intent = new Intent(from, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_ADD_CHILDREN);
        // The keys do not echo the parameter names: isNeedExitApp travels as ISNEEDLOGINOUT and
        // isNeedShowHistory as ISNEEDJUMP. onCreate reads both with false as the default.
        intent.putExtra("ISNEEDLOGINOUT", isNeedExitApp);
        intent.putExtra("ISNEEDJUMP", isNeedShowHistory);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);

    }

    /**
     * Context variant with no enter animation. Because the action is the same, onCreate still sets
     * useRollDownAnim and finish still plays the roll-down exit.
     */
    public static void launchAddChildren(Context from, boolean isNeedExitApp,
            boolean isNeedShowHistory) {
        Intent intent = new Intent(from, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_ADD_CHILDREN);
        intent.putExtra("ISNEEDLOGINOUT", isNeedExitApp);
        intent.putExtra("ISNEEDJUMP", isNeedShowHistory);
        from.startActivity(intent);

    }

    /**
     * Takes an Activity and leaves out FLAG_ACTIVITY_NEW_TASK, because startActivityForResult
     * delivers the outcome to that activity's onActivityResult tagged with requestCode.
     */
    public static void launchSelectSchoolForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.setAction(ACTION_SELECT_SCHOOL);
        context.startActivityForResult(intent, requestCode);
    }

    public static void openSetting(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_SETTING);
        context.startActivity(intent);
    }

    public static void openSettingAbout(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_SETTING_ABOUT);
        context.startActivity(intent);
    }

    /**
     * onCreate falls back to the product page when this extra is absent.
     */
    public static void openSettingAboutInfo(Context context, int type) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TYPE", type);
        intent.setAction(ACTION_SETTING_ABOUT_INFO);
        context.startActivity(intent);
    }

    /**
     * Stores the parcelable MineData under MINEDATA. The ACTION_SETTING_USER_INFO branch casts it
     * back to MineData, so the object stored here must be of that type.
     */
    public static void openUserInfo(Context context, MineData data) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.setAction(ACTION_SETTING_USER_INFO);
        intent.putExtra("MINEDATA", data);
        context.startActivity(intent);
    }

    /**
     * A for-result launcher like the school picker. The current name travels under NAME and
     * becomes ChangeNameFragment's argument, and the caller gets the outcome in onActivityResult
     * with requestCode.
     */
    public static void openSettingNameForResult(Activity context, String name, int requestCode) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("NAME", name);
        intent.setAction(ACTION_SETTING_NAME);
        context.startActivityForResult(intent, requestCode);
    }

    public static void openSettingPwd(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_SETTING_PWD);
        context.startActivity(intent);
    }

    public static void openSettingPwdConfirm(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_SETTING_PWD_CONFIRM);
        context.startActivity(intent);
    }

    /**
     * Opens the first phone-binding step with the password under PWD, and BindPhoneStepOneFragment
     * receives it as its only argument.
     */
    public static void openPhoneStep1(Context context, String password) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_SETTING_PHONE_STEP1);
        intent.putExtra("PWD", password);
        context.startActivity(intent);
    }

    /**
     * The password travels under "PWD", the same key step one uses. onCreate passes it as the
     * second argument of BindPhoneStepTwoFragment.
     */
    public static void openPhoneStep2(Context context, String phone, String password) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PHONE", phone);
        intent.putExtra("PWD", password);
        intent.setAction(ACTION_SETTING_PHONE_STEP2);
        context.startActivity(intent);
    }

    public static void openManageChildren(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_MANAGE_CHILDREN);
        context.startActivity(intent);
    }

    /**
     * NAME is the same key openSettingNameForResult uses. Each onCreate branch reads only its own
     * action's keys, so the two never mix. CHILDRENID holds the id passed to
     * ChildrenDetailFragment as its second argument.
     */
    public static void openChildrenDetail(Context context, String name, String childrenId) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("NAME", name);
        intent.putExtra("CHILDRENID", childrenId);
        intent.setAction(ACTION_CHILDREN_DETAIL);
        context.startActivity(intent);
    }

    /**
     * The ACTION_PARENT_DETAIL branch casts PARENT back to
     * ManageChildrenDetailData.BindStudentInfoEntity, so storing another Parcelable type here
     * makes that cast throw ClassCastException. The identity status string is read back under the
     * mixed-case key Parent_identity_status.
     */
    public static void openParentDetail(Context context, ManageChildrenDetailData.BindStudentInfoEntity parent
            , String identityStatus) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARENT", parent);
        intent.putExtra("Parent_identity_status", identityStatus);
        intent.setAction(ACTION_PARENT_DETAIL);
        context.startActivity(intent);
    }

    /**
     * Opens the same parent detail screen from an account id alone. It uses its own action so
     * onCreate can pick the single-argument factory.
     */
    public static void openParentDetailByAccount(Context context, String applyAccountId) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("apply_account_id", applyAccountId);
        intent.setAction(ACTION_PARENT_DETAIL1);
        context.startActivity(intent);
    }

    /**
     * The enter uses the fade pair slide_in_alpha and slide_out_alpha. onCreate sets useFadeAnim
     * for this action so finish replays that pair, and setStatusBarColor gives this action the
     * only non-default status bar treatment.
     */
    public static void openSelectChildren(Activity activity, String studentId) {
        Intent intent = new Intent(activity, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_SELECT_CHILDREN);
        intent.putExtra("STUDENT_ID", studentId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_alpha, R.anim.slide_out_alpha);
    }

    /**
     * ACTION_HOMEWORK_SUBMIT_DETAIL routes to HomeworkScoreFragment, which receives the
     * ChildrenInfoData stored under CHILDRENINFODATA.
     */
    public static void openHomeworkSubmitDetail(Context context, ChildrenInfoData data) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_HOMEWORK_SUBMIT_DETAIL);
        intent.putExtra("CHILDRENINFODATA", data);
        context.startActivity(intent);
    }

    /**
     * Five arguments travel under keys that must keep their spelling, including SCHOOLE_ID and
     * STDENT_NAME, because onCreate reads them back by the same literals. isNeedJump shares the
     * ISNEEDJUMP key of the add-children launchers and defaults to false when read.
     */
    public static void openSelectParentIdentity(Context context, String schoolId, String code,
            String name, boolean isNeedJump, ChildrenBindStatusData data) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SCHOOLE_ID", schoolId);
        intent.putExtra("STUDENT_CODE", code);
        intent.putExtra("STDENT_NAME", name);
        intent.putExtra("ISNEEDJUMP", isNeedJump);
        intent.putExtra("CHILDRENBINDSTATUSDATA", data);
        intent.setAction(ACTION_SELECT_PARENT_IDENTITY);
        context.startActivity(intent);
    }

    public static void openPendingAudit(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_PENDING_AUDIT);
        context.startActivity(intent);
    }

    /**
     * Opens the same screen as openPendingAudit, with an optional bundle. A null bundle adds no
     * extra, so getBundleExtra in onCreate returns null and deep-link handling is skipped. When
     * present, the bundle's action string goes to DeepLinkHandler before the pending audit
     * fragment is built.
     */
    public static void openPendingAuditWithBundle(Context context, Bundle data) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_PENDING_AUDIT);
        if (data != null) {
            intent.putExtra("launchBundle", data);
        }
        context.startActivity(intent);
    }

    /**
     * Rolls the success screen up over the still caller. This matches the roll-down exit finish
     * plays, because onCreate sets useRollDownAnim for this action.
     */
    public static void openHomeworkSubmitSuccess(Activity context, HomeWorkFinishData data) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_HOMEWORK_SUBMIT_SUCCESS);
        intent.putExtra("HOMEWORKFINISHDATA", data);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
    }

    /**
     * Uses the key STUDENTID with no underscore, unlike the STUDENT_ID key of the other student
     * launchers. The ACTION_HOME_WORK_HISTORY branch reads the same spelling, so the two must
     * change together.
     */
    public static void openHomeWorkHistory(Context context, String studentId) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("STUDENTID", studentId);
        intent.setAction(ACTION_HOME_WORK_HISTORY);
        context.startActivity(intent);
    }

    public static void openPhysicalInformation(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_PHYSICAL_INFORMATION);
        context.startActivity(intent);
    }

    /**
     * The key PhysicalData is mixed case, unlike most keys here, and the ACTION_SUBMIT_FINISH
     * branch reads it with that exact spelling before casting to PhysicalData.
     */
    public static void openSubmitFinish(Context context, PhysicalData data) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PhysicalData", data);
        intent.setAction(ACTION_SUBMIT_FINISH);
        context.startActivity(intent);
    }

    /**
     * The deadline is carried under the "INFO" key. onCreate passes it to
     * PhysicalSubmitFragment as the second argument.
     */
    public static void openSubmitToSchool(Context context, String studentId, String deadline) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_SUBMIT_TO_SCHOOL);
        intent.putExtra("STUDENT_ID", studentId);
        intent.putExtra("INFO", deadline);
        context.startActivity(intent);
    }

    /**
     * ACTION_BMI_HISTORY is the only action that leads to PhysicalHistoryFragment, which receives
     * the student id stored under STUDENT_ID.
     */
    public static void openBmiHistory(Context context, String studentId) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_BMI_HISTORY);
        intent.putExtra("STUDENT_ID", studentId);
        context.startActivity(intent);
    }

    /**
     * Leads to NationalFragment with the student id under STUDENT_ID.
     */
    public static void openPhysicalNational(Context context, String studentId) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(ACTION_PHYSICAL_NATIONAL);
        intent.putExtra("STUDENT_ID", studentId);
        context.startActivity(intent);
    }



    /**
     * Sends the whole work list as a parcelable ArrayList, the entry being finished under HOMEDO
     * and the child info under CHILDRENINFODATA. onCreate reads the list with
     * getParcelableArrayListExtra and casts the other two, so each must keep the type stored here.
     */
    public static void openDoHomeworkFinish(Context context,
            ArrayList<HomeWorkDetailData.WorkDataEntity> workList,
            HomeWorkDetailData.WorkDataEntity currentEntity, ChildrenInfoData data) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra("HOMEWORKDATA", workList);
        intent.putExtra("HOMEDO", currentEntity);
        intent.putExtra("CHILDRENINFODATA", data);
        intent.setAction(ACTION_DO_HOMEWORK_FINISH);
        context.startActivity(intent);
    }

    /**
     * Leads to EasyHomeworkRecordFragment with the student id under STUDENT_ID.
     */
    public static void openEasyHomeworkRecord(Context context, String studentId) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("STUDENT_ID", studentId);
        intent.setAction(ACTION_EASY_HOMEWORK_RECORD);
        context.startActivity(intent);
    }

    /**
     * Set in onCreate for the select-children action only. finish checks it before useRollDownAnim
     * and then plays the fade exit.
     */
    private boolean useFadeAnim;
    /**
     * Set in onCreate for the add-children and homework-submit-success actions, whose launchers
     * can roll the screen up. No action sets both flags, since each is set in a separate branch of
     * one else-if chain.
     */
    private boolean useRollDownAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.empty_root_view, the container the transaction adds the
        // fragment into.
        setContentView(R.layout.base_empty_layout);
        Intent intent = getIntent();
        // The transaction is opened before the fragment is chosen and committed only once the
        // chain below has picked one.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseFragment baseFragment = null;
        // Recorded before matching so setStatusBarColor can later read the same action.
        currentAction = intent.getAction();

        if (intent != null) {
            // TextUtils.equals treats two nulls as equal and a null against a non-null constant as
            // unequal, so an intent with no action matches none of these branches.
            if (TextUtils.equals(intent.getAction(), ACTION_H5)) {
                baseFragment = WebViewFragment.newInstance(intent.getStringExtra("url"),
                        intent.getStringExtra("title"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_SELECT_SCHOOL)) {
                baseFragment = SelectSchoolFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), ACTION_ADD_CHILDREN)) {
                // Pairs with the roll-up enter of launchAddChildrenWithAnim, and finish reads this
                // flag to roll the screen back down.
                useRollDownAnim = true;
                baseFragment = AddChildrenFragment.newInstance(
                        intent.getBooleanExtra("ISNEEDLOGINOUT", false),
                        intent.getBooleanExtra("ISNEEDJUMP", false));
            } else if (TextUtils.equals(intent.getAction(), ACTION_SETTING)) {
                baseFragment = SettingFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), ACTION_MANAGE_CHILDREN)) {
                baseFragment = ManageChildrenFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), ACTION_SETTING_ABOUT)) {
                baseFragment = SettingAboutFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), ACTION_SETTING_ABOUT_INFO)) {
                // The product page is the fallback when the launcher did not supply "TYPE".
                baseFragment = AboutFragment.newInstance(
                        intent.getIntExtra("TYPE", AboutFragment.TYPE_PRODUCT_INTRO));
            } else if (TextUtils.equals(intent.getAction(), ACTION_SETTING_USER_INFO)) {
                // The cast fixes the generic getParcelableExtra to MineData. A missing extra
                // yields null, which reaches the fragment as is.
                baseFragment =
                        UserInfoFragment.newInstance((MineData) intent.getParcelableExtra("MINEDATA"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_SETTING_NAME)) {
                baseFragment = ChangeNameFragment.newInstance(intent.getStringExtra("NAME"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_SETTING_PWD)) {
                baseFragment = ChangePasswordFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), ACTION_SETTING_PWD_CONFIRM)) {
                baseFragment = PasswordConfirmFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), ACTION_SETTING_PHONE_STEP1)) {
                baseFragment = BindPhoneStepOneFragment.newInstance(intent.getStringExtra("PWD"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_SETTING_PHONE_STEP2)) {
                baseFragment = BindPhoneStepTwoFragment.newInstance(intent.getStringExtra("PHONE"),
                        intent.getStringExtra("PWD"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_CHILDREN_DETAIL)) {
                baseFragment = ChildrenDetailFragment.newInstance(intent.getStringExtra("NAME"),
                        intent.getStringExtra("CHILDRENID"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_PARENT_DETAIL)) {
                baseFragment = ParentDetailFragment.newInstance(
                        (ManageChildrenDetailData.BindStudentInfoEntity) intent.getParcelableExtra(
                                "PARENT"), intent.getStringExtra("Parent_identity_status"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_PARENT_DETAIL1)) {
                baseFragment =
                        ParentDetailFragment.newInstance(intent.getStringExtra("apply_account_id"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_SELECT_CHILDREN)) {
                // Pairs with the fade enter of openSelectChildren, and finish reads this flag to
                // fade back out.
                useFadeAnim = true;
                baseFragment = ChildSelectFragment.newInstance(intent.getStringExtra("STUDENT_ID"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_HOMEWORK_SUBMIT_DETAIL)) {
                baseFragment = HomeworkScoreFragment.newInstance(
                        (ChildrenInfoData) intent.getParcelableExtra("CHILDRENINFODATA"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_HOMEWORK_SUBMIT_SUCCESS)) {
                useRollDownAnim = true;
                baseFragment = HomeworkSubmitSuccessFragment.newInstance(
                        (HomeWorkFinishData) intent.getParcelableExtra("HOMEWORKFINISHDATA"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_SELECT_PARENT_IDENTITY)) {
                baseFragment = SelectParentIdentityFragment.newInstance(
                        intent.getStringExtra("SCHOOLE_ID"), intent.getStringExtra("STUDENT_CODE"),
                        intent.getStringExtra("STDENT_NAME"),
                        intent.getBooleanExtra("ISNEEDJUMP", false),
                        (ChildrenBindStatusData) intent.getParcelableExtra(
                                "CHILDRENBINDSTATUSDATA"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_PENDING_AUDIT)) {
                // Only openPendingAuditWithBundle supplies this extra. After openPendingAudit the
                // lookup returns null.
                Bundle launchBundle = intent.getBundleExtra("launchBundle");
                if (launchBundle != null) {
                    // Runs before the fragment is built. getString returns null when the bundle
                    // has no "action" entry, and that null is passed on as is.
                    DeepLinkHandler.handleUrl(activity, launchBundle.getString("action"));
                }
                baseFragment = PendingAuditFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), ACTION_HOME_WORK_HISTORY)) {
                baseFragment = HomeworkHistoryTabFragment.newInstance(
                        intent.getStringExtra("STUDENTID"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_PHYSICAL_INFORMATION)) {
                baseFragment = NewsFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), ACTION_SUBMIT_FINISH)) {
                baseFragment = PhysicalFinishFragment.newInstance(
                        (PhysicalData) intent.getParcelableExtra("PhysicalData"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_SUBMIT_TO_SCHOOL)) {
                baseFragment = PhysicalSubmitFragment.newInstance(
                        intent.getStringExtra("STUDENT_ID"), intent.getStringExtra("INFO"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_BMI_HISTORY)) {
                baseFragment =
                        PhysicalHistoryFragment.newInstance(intent.getStringExtra("STUDENT_ID"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_PHYSICAL_NATIONAL)) {
                baseFragment =
                        NationalFragment.newInstance(intent.getStringExtra("STUDENT_ID"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_DO_HOMEWORK_FINISH)) {
                // Reads the list with getParcelableArrayListExtra to match
                // putParcelableArrayListExtra in openDoHomeworkFinish. HOMEDO and CHILDRENINFODATA
                // are cast to the types that launcher stored.
                baseFragment = HomeworkFinishFragment.newInstance(intent.getParcelableArrayListExtra(
                        "HOMEWORKDATA"), (HomeWorkDetailData.WorkDataEntity) intent.getParcelableExtra(
                        "HOMEDO"), (ChildrenInfoData) intent.getParcelableExtra(
                        "CHILDRENINFODATA"));
            } else if (TextUtils.equals(intent.getAction(), ACTION_EASY_HOMEWORK_RECORD)) {
                baseFragment = EasyHomeworkRecordFragment.newInstance(
                        intent.getStringExtra("STUDENT_ID"));
            }
        }
        // commit schedules the transaction rather than running it at once, so the fragment's views
        // exist only after onCreate returns.
        transaction.add(R.id.empty_root_view, baseFragment);
        transaction.commit();
    }

    /**
     * Overrides a MyBaseActivity hook. For the select-children action it calls
     * StatusBarUtil.setStatusBarAlpha with 204 on the inherited activity. Every other action, a
     * null currentAction included, gets the lp10_1fcc7b colour with 0 as the second argument.
     */
    @Override
    protected void setStatusBarColor() {
        if (TextUtils.equals(currentAction, ACTION_SELECT_CHILDREN)) {
            StatusBarUtil.setStatusBarAlpha(activity, 204);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.lp10_1fcc7b),
                    0);
        }
    }

    /**
     * Calls super.finish first, then hides the soft keyboard, then overrides the pending
     * transition. Android applies overridePendingTransition to the transition that the finish just
     * before it starts, so it must come after super.finish. Actions with neither flag keep the
     * default exit.
     */
    @Override
    public void finish() {
        super.finish();
        ViewUtils.hideKeyboard(this);
        if (useFadeAnim) {
            overridePendingTransition(R.anim.slide_in_alpha, R.anim.slide_out_alpha);
        } else if (useRollDownAnim) {
            overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
        }
    }
}

/*
 * Hosts a school-selection fragment in a full-screen, title-less screen opened from the homework
 * summary. startCommHint tags its intent with a private action; onCreate matches that action to
 * create the fragment and to set fromSummary, which finish later reads to pick a closing animation
 * that mirrors the roll-up used on opening.
 */
package cc.dranevan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import cc.dranevan.base.MyBaseActivity;
import cc.dranevan.basemoudle.util.statusbar.StatusBarUtil;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.ui.fragment.homework2.SchoolSelectFragment;

public class CommHintActivity extends MyBaseActivity {

    private String action;
    private boolean fromSummary;
    private boolean slideOutAlpha;
    /**
     * Private action that marks an intent as sent by startCommHint; onCreate compares it exactly
     * with TextUtils.equals.
     */
    private static final String SUMMARY_ACTION = "cc.dranevan.ui.activity.CommHintActivityHomeworkSummaryFragment";
    public static final String ACTIVITY_NAME = "cc.dranevan.ui.activity.CommHintActivity";

    /**
     * The enter transition is set on the calling activity right after startActivity, so the new
     * screen rolls up while the caller stays still.
     */
    public static void startCommHint(Activity activity) {
        Intent intent = new Intent(activity, CommHintActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(SUMMARY_ACTION);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which comes a few lines later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.base_empty_layout);
        Intent intent = getIntent();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        SchoolSelectFragment commFragment = null;
        action = intent.getAction();
        if (intent != null && TextUtils.equals(intent.getAction(),
                SUMMARY_ACTION)) {
            fromSummary = true;
            commFragment = SchoolSelectFragment.newInstance();
        }
        // A recreated screen already has its fragment back from the saved state.
        if (savedInstanceState == null) {
            transaction.add(R.id.empty_root_view, commFragment);
            transaction.commit();
        }
    }

    @Override
    public void finish() {
        // The transition is overridden after super.finish so it applies to this closing;
        // slideOutAlpha is tested before fromSummary, and with neither set the default animation
        // is kept.
        super.finish();
        ViewUtils.hideKeyboard(this);
        if (slideOutAlpha) {
            overridePendingTransition(R.anim.slide_in_alpha, R.anim.slide_out_alpha);
        } else if (fromSummary) {
            overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
        }
    }

    @Override
    protected void setStatusBarColor() {
        // A transparent status bar matches the full-screen window requested in onCreate.
        StatusBarUtil.setColor(activity, Color.TRANSPARENT);
    }
}

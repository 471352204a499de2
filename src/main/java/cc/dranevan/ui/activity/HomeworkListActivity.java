/*
 * Opens one child's homework list for a day. The three start methods differ only in the action
 * string they set on the intent, and all of them pass the same ChildrenInfoData. onCreate reads
 * the action back: the submit action gets the submit fragment, and every other action gets the
 * today fragment.
 */
package cc.dranevan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cc.dranevan.base.MyBaseActivity;
import cc.dranevan.basemoudle.app.fragment.base.BaseFragment;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.ui.fragment.homework2.HomeworkSubmitFragment;
import cc.dranevan.ui.fragment.homework2.TodayHomeworkFragment;

/**
 * A day's homework list. start opens it to submit the day once every item is done (submit or
 * wait); startTodayDetail opens today's (or a history day's) list; startHistory opens a past day
 * read-only. Each takes the child and day as ChildrenInfoData under "CHILDRENINFODATA".
 */
public class HomeworkListActivity extends MyBaseActivity {
    /**
     * Only ACTION_SUBMIT is compared in onCreate, so the today and history actions open the same
     * fragment and differ only by the history flag set on the data.
     */
    private static final String ACTION_SUBMIT = "cc.dranevan.ui.activity.HomeworkListActivitySubmit";
    private static final String ACTION_TODAY = "cc.dranevan.ui.activity.HomeworkListActivityToday";
    private static final String ACTION_HISTORY = "cc.dranevan.ui.activity.HomeworkListActivityHistory";

    public static void start(Activity activity, ChildrenInfoData data) {
        open(activity, ACTION_SUBMIT, data);
    }

    public static void startTodayDetail(Activity activity, ChildrenInfoData data) {
        open(activity, ACTION_TODAY, data);
    }

    public static void startHistory(Activity activity, ChildrenInfoData data) {
        // The flag is set on the caller's own object before it is parcelled, so that object stays
        // marked as history after this call.
        data.setHistory(true);
        open(activity, ACTION_HISTORY, data);
    }

    private static void open(Activity activity, String action, ChildrenInfoData data) {
        Intent intent = new Intent(activity, HomeworkListActivity.class);
        intent.setAction(action);
        intent.putExtra("CHILDRENINFODATA", data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_empty_layout);
        // On recreation the restored fragment is kept and the intent is not read again.
        if (savedInstanceState != null) {
            return;
        }
        ChildrenInfoData data = getIntent().getParcelableExtra("CHILDRENINFODATA");
        BaseFragment fragment;
        // TextUtils.equals accepts a null action, which then falls to the today list.
        if (TextUtils.equals(getIntent().getAction(), ACTION_SUBMIT)) {
            fragment = HomeworkSubmitFragment.newInstance(data);
        } else {
            fragment = TodayHomeworkFragment.newInstance(data);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.empty_root_view, fragment);
        transaction.commit();
    }
}

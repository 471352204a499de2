/*
 * Runs a homework item screen in an empty container. On first creation it adds DoHomeworkFragment,
 * built from the three intent extras. Later, when that fragment reports through HomeWorkListener,
 * it stacks an attempt fragment on top of it. Attempts are added, not replaced, and each goes on
 * the back stack, so popping one shows the untouched item fragment beneath it.
 */
package cc.dranevan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cc.dranevan.base.MyBaseActivity;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.DoHomeWorkData;
import cc.dranevan.modle.homework.HomeWorkDetailData;
import cc.dranevan.ui.fragment.base.HomeWorkListener;
import cc.dranevan.ui.fragment.homework.DoHomeWorkTimerFragment;
import cc.dranevan.ui.fragment.homework.DoHomeworkFragment;
import cc.dranevan.ui.fragment.homework.HomeworkStartFragment;

/**
 * Doing one homework item: hosts DoHomeworkFragment with the extras HOMEWORKDATA (the day's
 * items), HOMEDO (the item) and CHILDRENINFODATA, and puts the count-down (1) or the stopwatch
 * (2) attempt over it; those pop themselves off the back stack when done.
 */
public class HomeWorkActivity extends MyBaseActivity implements HomeWorkListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_empty_layout);
        Intent intent = getIntent();
        // Skipped on recreation because the fragment manager restores the fragment added before,
        // and adding it again would leave two item screens stacked.
        if (savedInstanceState == null && intent != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.empty_root_view, DoHomeworkFragment.newInstance(
                            intent.<HomeWorkDetailData.WorkDataEntity>getParcelableArrayListExtra("HOMEWORKDATA"),
                            (HomeWorkDetailData.WorkDataEntity) intent.getParcelableExtra("HOMEDO"),
                            (ChildrenInfoData) intent.getParcelableExtra("CHILDRENINFODATA")))
                    .commit();
        }
    }

    @Override
    public void onHomeWorkChanged(int type, DoHomeWorkData data) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Type 1 adds the count-down screen and type 2 the stopwatch; any other type returns
        // before commit, so the transaction is dropped and nothing changes.
        if (type == 1) {
            transaction.add(R.id.empty_root_view, HomeworkStartFragment.newInstance(data));
        } else if (type == 2) {
            transaction.add(R.id.empty_root_view, DoHomeWorkTimerFragment.newInstance(data));
        } else {
            return;
        }
        // The null back-stack name means the entry can only be popped by position, which is how
        // the attempt screens leave.
        transaction.addToBackStack(null).commit();
    }
}

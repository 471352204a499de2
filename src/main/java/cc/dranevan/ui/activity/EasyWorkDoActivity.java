/*
 * Opens the easy-homework answering screen for one item. startEasyWorkDo puts the item and its
 * list position in the intent, and onCreate reads both into fields and hosts an
 * EasyDoHomeWorkFragment in the empty root layout.
 */
package cc.dranevan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cc.dranevan.base.MyBaseActivity;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.easywork.EasyWorkItemEntity;
import cc.dranevan.ui.fragment.easyhomework.EasyDoHomeWorkFragment;

public class EasyWorkDoActivity extends MyBaseActivity {

    private static final String TAG = "dev-EasyWorkDoActivity";
    private static final String FRAGMENT_TAG = "dev-EasyWorkDoActivityEasyDoHomeWorkFragment";

    /**
     * Extra keys shared by startEasyWorkDo and onCreate; if only one side changed, onCreate would
     * read null and 0.
     */
    public static final String EXTRA_ENTITY = "EASYWORKITEMENTITY";
    public static final String EXTRA_POSITION = "ITEMPOSITION";

    private EasyWorkItemEntity entity;
    private int position;

    /**
     * The new screen slides in from the right while the caller slides out to the left; the
     * transition is set on the caller right after startActivity.
     */
    public static void startEasyWorkDo(Activity activity, int position, EasyWorkItemEntity entity) {

        Intent intent = new Intent(activity, EasyWorkDoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ENTITY, entity);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_empty_layout);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Intent intent = getIntent();
        if (intent != null) {

            entity = intent.getParcelableExtra(EXTRA_ENTITY);
            // A missing position falls back to 0.
            position = intent.getIntExtra(EXTRA_POSITION, 0);

            // The fragment is created without arguments, so entity and position stay only on this
            // activity. Nothing is added when there is no intent, nor when a recreated screen
            // already has its fragment back from the saved state.
            if (savedInstanceState == null) {
                transaction.add(R.id.empty_root_view, EasyDoHomeWorkFragment.newInstance());
                transaction.commit();
            }
        }
    }

}

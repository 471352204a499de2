/*
 * Hosts the tab bar and the pages behind it. The tab bar is added once under the tag "tabs" and
 * found by that tag again after recreation. Its listener is bound in the first onStart, with the
 * INDEX extra as the starting tab, and every selection then comes to onTabSelected. That method
 * builds one transaction over all four page tags: it shows the chosen page, adding it the first
 * time, and hides every other page that exists. currentIndex and homeworkPage are plain fields, so
 * on a new instance they start again at -1 and 1.
 */
package cc.dranevan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cc.dranevan.base.MyBaseActivity;
import cc.dranevan.lpty.R;
import cc.dranevan.tools.parseraction.DeepLinkHandler;
import cc.dranevan.ui.fragment.main.EasyHomeWorkFragment;
import cc.dranevan.ui.fragment.main.HomeworkFragment;
import cc.dranevan.ui.fragment.main.MineFragment;
import cc.dranevan.ui.fragment.main.PhysicalFragment;
import cc.dranevan.ui.fragment.main.TabsFragment;

/**
 * The main screen: the bottom TabsFragment and one page per tab, 0 physical, 1 homework, 2 mine.
 * Pages are added once and then shown or hidden, so each refreshes in onHiddenChanged. The
 * homework tab has two pages, today's homework and the easy homework list: tapping the homework
 * tab while it is showing switches between them.
 */
public class MainActivity extends MyBaseActivity implements TabsFragment.TabSelectListener {

    /**
     * Tag indexes 0 to 2 match tab positions and index 3 is the easy homework page; newPage uses
     * the same indexes, so the two must change together.
     */
    private static final String[] TAGS = {"main=0", "main=1", "main=2", "main=1easy"};

    private TabsFragment tabsFragment;
    /**
     * The tab shown, and which homework page (1 or 3) the homework tab shows.
     */
    private int currentIndex = -1;
    /**
     * Always 1 or 3, the TAGS index the homework tab opens; it is kept while other tabs are shown.
     */
    private int homeworkPage = 1;
    /**
     * onStart runs on every return to the foreground, so this flag limits setTabListener to one
     * call per activity instance.
     */
    private boolean tabsBound;

    public static void start(Activity activity) {
        startWithBundle(activity, null);
    }

    /**
     * Clears the task: the main screen becomes its root, and the login, register, add-child and
     * pending-audit screens that lead here are gone. A bundle's "action" is a deep link, handled
     * once the screen is created.
     */
    public static void startWithBundle(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (bundle != null) {
            intent.putExtra("launchBundle", bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * INDEX is read only once, when the tab listener is first bound; without it the tab at
     * position 0 opens.
     */
    public static void startAtIndex(Activity activity, int index) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("INDEX", index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableSwipeBack();
        setContentView(R.layout.lp10_activity_main);
        FragmentManager manager = getSupportFragmentManager();
        tabsFragment = (TabsFragment) manager.findFragmentByTag("tabs");
        if (tabsFragment == null) {
            tabsFragment = TabsFragment.newInstance();
            manager.beginTransaction().add(R.id.lp10_main_tabs, tabsFragment, "tabs").commit();
        }
        Bundle launchBundle = getIntent().getBundleExtra("launchBundle");
        // Only on first creation, so a rotation does not handle the same deep link again.
        if (savedInstanceState == null && launchBundle != null) {
            DeepLinkHandler.handleUrl(activity, launchBundle.getString("action"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tab bar styles its views in setTabListener, so it is bound once they exist.
        if (!tabsBound) {
            tabsBound = true;
            tabsFragment.setTabListener(this, getIntent().getIntExtra("INDEX", 0));
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Example: with homework page 1 showing, tapping the homework tab sets homeworkPage to 3,
        // so page is 3 and the easy list is shown while page 1 is hidden. A tap from another tab
        // keeps whichever page was last used.
        if (position == 1 && currentIndex == 1) {
            homeworkPage = homeworkPage == 1 ? 3 : 1;
        }
        int page = position == 1 ? homeworkPage : position;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Each existing page other than the chosen one is hidden, so at most one page is visible
        // after commit; pages are created only when first chosen.
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(TAGS[i]);
            if (i == page) {
                if (fragment == null) {
                    transaction.add(R.id.lp10_main_content, newPage(i), TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        // This stores the tab position, 0 to 2, and never the page index, because the toggle check
        // above compares positions.
        currentIndex = position;
    }

    private Fragment newPage(int page) {
        switch (page) {
            case 0:
                return PhysicalFragment.newInstance();
            case 1:
                return HomeworkFragment.newInstance();
            case 2:
                return MineFragment.newInstance();
            default:
                // Index 3, and any other value, gets the easy homework list.
                return EasyHomeWorkFragment.newInstance();
        }
    }
}

/*
 * Shows a titled page with four tabs (day, week, month, all), each backed by a
 * PhysicalHistoryItemFragment in a child fragment container. Every child gets the same studentId
 * argument. onActivityCreated sets the title, wires the tab clicks and selects tab 0. Each
 * selection first restyles the four tabs, then shows the matching child. Children are found by the
 * tags "physicalhistory=0" to "=3" in the child fragment manager, created on first use, and the
 * others are hidden.
 */
package cc.dranevan.ui.fragment.physical.history;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.lpty.R;
import cc.dranevan.ui.page.PageLayout;

import java.util.ArrayList;

public class PhysicalHistoryFragment extends BaseActivityFragment {
    /**
     * Wraps rootView with the page chrome; onCreateView returns its root view.
     */
    private PageLayout pageView;
    protected View rootView;
    /**
     * Read from the arguments and passed unchanged to every child tab fragment.
     */
    private String studentId;

    /**
     * @param studentId student id
     * @return A new instance of PhysicalHistoryFragment.
     */
    public static PhysicalHistoryFragment newInstance(String studentId) {
        final PhysicalHistoryFragment fragment = new PhysicalHistoryFragment();
        final Bundle args = new Bundle();
        args.putString("student_id", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            studentId = arguments.getString("student_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = PageLayout.create(activity, inflater, container);
        // The content is inflated without attaching to the container because PageLayout takes it
        // through setContentView.
        rootView = inflater.inflate(R.layout.lp10_physical_history_root_layout, container, false);
        pageView.setContentView(rootView);
        return pageView.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageView.enableBackButton(activity);
        pageView.setTitleText("身高体重指数");
        // Tab clicks are wired before the default tab is shown; both use rootView, which
        // onCreateView must already have inflated.
        bindTabClicks();
        setupNothing();
        selectDefaultTab();
    }

    private void selectDefaultTab() {
        selectTab(0);
    }

    private void setupNothing() {

    }

    /**
     * One listener serves all four tabs and maps the clicked view id to a tab index.
     */
    private void bindTabClicks() {
        View dayView = rootView.findViewById(R.id.lp10_physical_history_day);
        View weekView = rootView.findViewById(R.id.lp10_physical_history_week);
        View monthView = rootView.findViewById(R.id.lp10_physical_history_month);
        View allView = rootView.findViewById(R.id.lp10_physical_history_all);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any id not matched below falls back to tab 0.
                int selectedIndex = 0;
                if (v.getId() == R.id.lp10_physical_history_day) {
                    selectedIndex = 0;
                } else if (v.getId() == R.id.lp10_physical_history_week) {
                    selectedIndex = 1;
                } else if (v.getId() == R.id.lp10_physical_history_month) {
                    selectedIndex = 2;
                } else if (v.getId() == R.id.lp10_physical_history_all) {
                    selectedIndex = 3;
                }
                selectTab(selectedIndex);
            }
        };
        dayView.setOnClickListener(clickListener);
        weekView.setOnClickListener(clickListener);
        monthView.setOnClickListener(clickListener);
        allView.setOnClickListener(clickListener);
    }

    /**
     * Looks up all four children by tag, picks or creates the one for position and collects the
     * other three to hide. A position outside 0..3 returns before any transaction is committed.
     */
    private void showTabFragment(int position) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ArrayList<BaseActivityFragment> fragmentList = new ArrayList<>();
        String fragmentTag = "";
        BaseActivityFragment selectedFragment = null;
        // A lookup returns null for any tab that has not been added yet.
        BaseActivityFragment fragment0 = (BaseActivityFragment) fragmentManager.findFragmentByTag("physicalhistory=0");
        BaseActivityFragment fragment1 = (BaseActivityFragment) fragmentManager.findFragmentByTag("physicalhistory=1");
        BaseActivityFragment fragment2 = (BaseActivityFragment) fragmentManager.findFragmentByTag("physicalhistory=2");
        BaseActivityFragment fragment3 = (BaseActivityFragment) fragmentManager.findFragmentByTag("physicalhistory=3");
        switch (position) {
            case 0:
                selectedFragment = fragment0;
                if (selectedFragment == null) {
                    selectedFragment = PhysicalHistoryItemFragment.newInstance(studentId);
                }
                fragmentList.add(fragment1);
                fragmentList.add(fragment2);
                fragmentList.add(fragment3);
                fragmentTag = "physicalhistory=0";
                break;
            case 1:
                selectedFragment = fragment1;
                if (selectedFragment == null) {
                    selectedFragment = PhysicalHistoryItemFragment.newInstance(studentId);
                }
                fragmentList.add(fragment0);
                fragmentList.add(fragment2);
                fragmentList.add(fragment3);
                fragmentTag = "physicalhistory=1";
                break;
            case 2:
                selectedFragment = fragment2;
                if (selectedFragment == null) {
                    selectedFragment = PhysicalHistoryItemFragment.newInstance(studentId);
                }
                fragmentList.add(fragment0);
                fragmentList.add(fragment1);
                fragmentList.add(fragment3);
                fragmentTag = "physicalhistory=2";
                break;
            case 3:
                selectedFragment = fragment3;
                if (selectedFragment == null) {
                    selectedFragment = PhysicalHistoryItemFragment.newInstance(studentId);
                }
                fragmentList.add(fragment0);
                fragmentList.add(fragment1);
                fragmentList.add(fragment2);
                fragmentTag = "physicalhistory=3";
                break;
            default:
                return;
        }

        // A new child is added under its tag, while an existing one is only shown. For example,
        // the first tap on week (1) adds a new fragment tagged "physicalhistory=1", hides
        // fragment0 if present and skips the null fragment2 and fragment3.
        if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
            fragmentTransaction.add(R.id.lp10_main_physical_fragment_container, selectedFragment,
                    fragmentTag);
        } else {
            fragmentTransaction.show(selectedFragment);
        }

        for (BaseActivityFragment fragment : fragmentList) {
            // Null entries are tabs never opened, so there is nothing to hide.
            if (fragment != null) {
                fragmentTransaction.hide(fragment);
            }
        }
        // commit() schedules the transaction rather than running it immediately.
        fragmentTransaction.commit();
    }

    /**
     * 日、周、月选中
     *
     * @param position 选择项
     */
    public void selectTab(int position) {
        // Tab styles change before the child fragment is swapped.
        updateTabStyles(position);
        showTabFragment(position);
    }

    /**
     * 更新一/周/月/全部/的样式
     *
     * @param position 选中位置
     */
    private void updateTabStyles(int position) {
        // The three arrays are indexed by tab position and must keep the same day, week, month,
        // all order as the indexes in bindTabClicks.
        int[] tabContainers = { R.id.lp10_physical_history_day, R.id.lp10_physical_history_week,
                R.id.lp10_physical_history_month, R.id.lp10_physical_history_all };
        int[] tabImageViews = { R.id.lp10_physical_history_day_image,
                R.id.lp10_physical_history_week_image, R.id.lp10_physical_history_month_image,
                R.id.lp10_physical_history_all_image };
        int[] tabTextViews = { R.id.lp10_physical_history_day_text, R.id.lp10_physical_history_week_text,
                R.id.lp10_physical_history_month_text, R.id.lp10_physical_history_all_text };
        for (int i = 0; i < tabContainers.length; i++) {
            View container = rootView.findViewById(tabContainers[i]);
            View imageView = container.findViewById(tabImageViews[i]);
            TextView textView = (TextView) container.findViewById(tabTextViews[i]);
            // Only the tab at position is marked selected and bold; the other three are unselected
            // and normal weight.
            if (position == i) {
                imageView.setSelected(true);
                textView.setSelected(true);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                imageView.setSelected(false);
                textView.setSelected(false);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

}

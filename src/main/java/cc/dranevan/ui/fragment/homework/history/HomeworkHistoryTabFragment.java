/*
 * Shows the homework record page as four tabs: day, week, month and all. Each tab has its own
 * child fragment, tagged "homework=0" to "homework=3" in the child fragment manager. A tab click
 * maps the view id to an index, and `selectTab` restyles the tab bar and then switches the visible
 * child. Each child is created and added the first time its tab is chosen, and is shown or hidden
 * after that, so its state survives tab switches. `onActivityCreated` wires the clicks and then
 * opens tab 0.
 */
package cc.dranevan.ui.fragment.homework.history;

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

//作业记录
public class HomeworkHistoryTabFragment extends BaseActivityFragment {

    protected View rootView;
    private PageLayout titleBar;
    /**
     * Read from the arguments and handed to every child fragment it creates.
     */
    private String studentId;

    //传递数据
    public static HomeworkHistoryTabFragment newInstance(String studentId) {
        HomeworkHistoryTabFragment fragment = new HomeworkHistoryTabFragment();
        Bundle args = new Bundle();
        args.putString("STUDENTID", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            studentId = bundle.getString("STUDENTID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content layout sits inside a titled page wrapper. `rootView` keeps the inner layout,
        // because the tab ids are looked up there, while the wrapper's root is returned to the
        // framework.
        titleBar = PageLayout.create(activity, inflater, container);
        rootView = inflater.inflate(R.layout.lp10_homework_history_root_layout, container, false);
        titleBar.setContentView(rootView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These steps need `rootView` from `onCreateView`, so they run here rather than in
        // `onCreate`.
        titleBar.enableBackButton(activity);
        titleBar.setTitleText("作业记录");
        bindTabClicks();
        initPlaceholder();
        selectDefaultTab();
    }

    private void selectDefaultTab() {
        int defaultIndex = 0;
        selectTab(defaultIndex);
    }

    private void initPlaceholder() {

    }

    private void bindTabClicks() {
        View dayTab = rootView.findViewById(R.id.lp10_homework_history_day);
        View weekTab = rootView.findViewById(R.id.lp10_homework_history_week);
        View monthTab = rootView.findViewById(R.id.lp10_homework_history_month);
        View allTab = rootView.findViewById(R.id.lp10_homework_history_all);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectTab;

                // The indices 0–3 must match the order of the id arrays in `updateTabStyles` and
                // the cases in `switchFragment`. An unknown id falls back to the day tab.
                if (v.getId() == R.id.lp10_homework_history_day) {
                    selectTab = 0;
                } else if (v.getId() == R.id.lp10_homework_history_week) {
                    selectTab = 1;
                } else if (v.getId() == R.id.lp10_homework_history_month) {
                    selectTab = 2;
                } else if (v.getId() == R.id.lp10_homework_history_all) {
                    selectTab = 3;
                } else {
                    selectTab = 0;
                }
                selectTab(selectTab);
            }
        };
        dayTab.setOnClickListener(listener);
        weekTab.setOnClickListener(listener);
        monthTab.setOnClickListener(listener);
        allTab.setOnClickListener(listener);
    }


    private void switchFragment(int index) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Looks up all four tabs by tag, so that fragments the manager already holds are reused
        // rather than recreated.
        BaseActivityFragment dayFragment = (BaseActivityFragment) fm.findFragmentByTag("homework=0");
        BaseActivityFragment weekFragment = (BaseActivityFragment) fm.findFragmentByTag("homework=1");
        BaseActivityFragment monthFragment = (BaseActivityFragment) fm.findFragmentByTag("homework=2");
        BaseActivityFragment allFragment = (BaseActivityFragment) fm.findFragmentByTag("homework=3");
        String tag;
        BaseActivityFragment fragment;
        ArrayList<BaseActivityFragment> hideFragments = new ArrayList<BaseActivityFragment>();
        switch (index) {
            case 0:
                fragment = dayFragment;
                if (fragment == null) {
                    fragment = HomeworkHistoryFragment.newInstance(studentId);
                }
                hideFragments.add(weekFragment);
                hideFragments.add(monthFragment);
                hideFragments.add(allFragment);
                tag = "homework=0";
                break;
            case 1:
                fragment = weekFragment;

                if (fragment == null) {
                    // The week and month tabs share the chart fragment and differ only in the type
                    // constant.
                    fragment = HomeworkHistoryChartFragment.newInstance(studentId, HomeworkHistoryChartFragment.TYPE_WEEK);
                }
                hideFragments.add(dayFragment);
                hideFragments.add(monthFragment);
                hideFragments.add(allFragment);
                tag = "homework=1";
                break;
            case 2:
                fragment = monthFragment;
                if (fragment == null) {
                    fragment = HomeworkHistoryChartFragment.newInstance(studentId, HomeworkHistoryChartFragment.TYPE_MONTH);
                }
                hideFragments.add(dayFragment);
                hideFragments.add(weekFragment);
                hideFragments.add(allFragment);
                tag = "homework=2";
                break;
            case 3:
                fragment = allFragment;
                if (fragment == null) {
                    fragment = HistoryHomeworkFragment.newInstance(studentId);
                }
                hideFragments.add(dayFragment);
                hideFragments.add(weekFragment);
                hideFragments.add(monthFragment);
                tag = "homework=3";
                break;
            default:
                // An index outside 0–3 leaves without committing the transaction, so nothing
                // changes on screen.
                return;
        }
        // A fragment without a tag in the manager is added to the container under its tag. An
        // existing one is only shown again.
        if (fm.findFragmentByTag(tag) == null) {
            ft.add(R.id.lp10_main_physical_fragment_container, fragment, tag);
        } else {
            ft.show(fragment);
        }
        // Tabs never opened are null and are skipped. Every other tab is hidden in the same
        // commit.
        for (BaseActivityFragment hideFragment : hideFragments) {
            if (hideFragment != null) {
                ft.hide(hideFragment);
            }
        }
        ft.commit();
    }

    public void selectTab(int index) {
        // The tab bar is restyled before the fragment switch. Both use the same index.
        updateTabStyles(index);
        switchFragment(index);
    }

    private void updateTabStyles(int selectIndex) {
        //Tab icon
        int[] rootIds = new int[]{
                R.id.lp10_homework_history_day,
                R.id.lp10_homework_history_week,
                R.id.lp10_homework_history_month,
                R.id.lp10_homework_history_all,
        };

        int[] imageIds = new int[]{
                R.id.lp10_homework_history_day_image,
                R.id.lp10_homework_history_week_image,
                R.id.lp10_homework_history_month_image,
                R.id.lp10_homework_history_all_image,
        };

        int[] textIds = new int[]{
                R.id.lp10_homework_history_day_text,
                R.id.lp10_homework_history_week_text,
                R.id.lp10_homework_history_month_text,
                R.id.lp10_homework_history_all_text,
        };

        // Each index picks a tab root and then its icon and label inside it. The selected tab gets
        // the selected state and bold text, and every other tab is reset to normal.
        for (int i = 0; i < rootIds.length; i++) {
            View tabRoot = rootView.findViewById(rootIds[i]);
            View image = tabRoot.findViewById(imageIds[i]);
            TextView text = tabRoot.findViewById(textIds[i]);
            if (selectIndex == i) {
                image.setSelected(true);
                text.setSelected(true);
                text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                image.setSelected(false);
                text.setSelected(false);
                text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

    }

}

/*
 * Feeds a ViewPager one HomeworkItemFragment per homework record, each built with the shared
 * ChildrenInfoData. The adapter keeps a reference to the caller's list, so getCount follows that
 * list's size.
 */
package cc.dranevan.ui.fragment.homework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.DoHomeWorkData;
import cc.dranevan.ui.fragment.homework.HomeworkItemFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkPagerAdapter extends FragmentStatePagerAdapter {


    List<DoHomeWorkData> records = new ArrayList<>();
    ChildrenInfoData childrenInfo;

    public HomeWorkPagerAdapter(FragmentManager fm, List<DoHomeWorkData> records, ChildrenInfoData childrenInfo) {
        super(fm);
        this.records = records;
        this.childrenInfo = childrenInfo;
    }

    @Override
    public Fragment getItem(int position) {
        return HomeworkItemFragment.newInstance(records.get(position), childrenInfo);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed and recreate it on
        // notifyDataSetChanged, which picks up edits to records.
        return PagerAdapter.POSITION_NONE;
    }

}

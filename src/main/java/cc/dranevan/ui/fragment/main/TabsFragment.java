/*
 * Bottom tab bar with three tabs mapped to indices 0 to 2. A click turns the view id into an
 * index; selectTab marks that tab's image and text as selected, clears the others, then notifies
 * the listener. refreshTab only restyles, without a callback. setTabListener selects immediately
 * and updateTabStyle reads rootView, so it must follow onCreateView.
 */
package cc.dranevan.ui.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.lpty.R;

public class TabsFragment extends BaseActivityFragment {

    /**
     * Null until setTabListener; until then selectTab only restyles.
     */
    private TabSelectListener listener;
    /**
     * Assigned in onCreateView before bindTabClicks runs, which is why that method can read the
     * field instead of its parameter.
     */
    private View rootView;

    public static TabsFragment newInstance() {
        return new TabsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTabListener(TabSelectListener listener, int position) {
        this.listener = listener;
        selectTab(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lp_tabs_fragment, container, false);
        bindTabClicks(rootView);
		return rootView;
    }

    private void bindTabClicks(View rootView) {
        final View physicalTab = this.rootView.findViewById(R.id.lp10_tab_physical);
        final View homeworkTab = this.rootView.findViewById(R.id.lp10_tab_homework);
        final View mineTab = this.rootView.findViewById(R.id.lp10_tab_mine);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the three tab views get this listener, so the fallback 3 is not reached
                // from them; an index of 3 would leave every tab unselected.
                int index = 3;
                if (view.getId() == R.id.lp10_tab_physical) {
                    index = 0;
                } else if (view.getId() == R.id.lp10_tab_homework) {
                    index = 1;
                } else if (view.getId() == R.id.lp10_tab_mine) {
                    index = 2;
                }
                selectTab(index);
            }
        };

        physicalTab.setOnClickListener(listener);
        homeworkTab.setOnClickListener(listener);
        mineTab.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 选中tab
     */
    public void selectTab(int position){
        updateTabStyle(position);
        if (this.listener != null) {
            this.listener.onTabSelected(position);
        }
    }

    /**
     * 根据position改变tab样式
     */
    private void updateTabStyle(int position){
        // The three arrays are parallel by tab index, so entry i of each belongs to tab i; a
        // position outside 0 to 2 clears every tab.
        int[] tabTitleIds = new int[] {R.id.lp10_tab_physical,R.id.lp10_tab_homework,R.id.lp10_tab_mine};
        int[] tabImageIds = new int[] {R.id.lp10_tab_physical_img,R.id.lp10_tab_homework_img,R.id.lp10_tab_mine_img};
        int[] tabTextIds = new int[] {R.id.lp10_tab_physical_text,R.id.lp10_tab_homework_text,R.id.lp10_tab_mine_text};
        for(int i = 0;i < tabTitleIds.length;i++){
            View v = this.rootView.findViewById(tabTitleIds[i]);
            View img = v.findViewById(tabImageIds[i]);
            View txt = v.findViewById(tabTextIds[i]);
            if(position == i){
                img.setSelected(true);
                txt.setSelected(true);
            } else {
                img.setSelected(false);
                txt.setSelected(false);
            }
        }
    }

    /**
     * Syncs the highlight with an outside selection without calling the listener back.
     */
    public void refreshTab(int position) {
        updateTabStyle(position);
    }

    public interface TabSelectListener {
        void onTabSelected(int position);
    }

}

/*
 * Shows the screen that follows a finished homework item and offers what to do next. It names the
 * finished item and looks in workList for the first entry whose status is not "1". If there is
 * none, only the finish button is shown, and it opens the homework list. Otherwise the next button
 * closes the current screens and starts the next item, and the wait button just closes them. Back
 * presses are consumed and swipe-back is turned off, so the screen is left only through its
 * buttons.
 */
package cc.dranevan.ui.fragment.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.event.homework.CloseHomeworkEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkDetailData;
import cc.dranevan.ui.activity.DoHomeworkInfoActivity;
import cc.dranevan.ui.activity.HomeWorkActivity;
import cc.dranevan.ui.activity.HomeworkListActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class HomeworkFinishFragment extends BaseActivityFragment {

    private ImageView nextButton;
    private TextView nextInfoText;
    private TextView nameText;
    private TextView waitButton;
    private ArrayList<HomeWorkDetailData.WorkDataEntity> workList;
    private HomeWorkDetailData.WorkDataEntity currentEntity;
    /**
     * Stays null when every item is done; the click handler uses that to choose between the
     * homework list and the next item.
     */
    private HomeWorkDetailData.WorkDataEntity nextEntity;
    protected ChildrenInfoData childrenInfo;
    private View rootView;


    public static HomeworkFinishFragment newInstance(ArrayList<HomeWorkDetailData.WorkDataEntity> workList, HomeWorkDetailData.WorkDataEntity currentEntity, ChildrenInfoData childrenInfo) {
        HomeworkFinishFragment fragment = new HomeworkFinishFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("HOMEWORKDATA", workList);
        args.putParcelable("HOMEDO", currentEntity);
        args.putParcelable("CHILDRENINFODATA", childrenInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeworkFinishFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned off together with back interception, so the buttons are the only way out.
        activity.disableSwipeBack();
        Bundle args = getArguments();
        if (args != null) {
            workList = args.getParcelableArrayList("HOMEWORKDATA");
            currentEntity = args.getParcelable("HOMEDO");
            childrenInfo = args.getParcelable("CHILDRENINFODATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.lp10_do_homework_finish_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nextButton = (ImageView) rootView.findViewById(R.id.lp10_do_homework_next);
        nextInfoText = (TextView) rootView.findViewById(R.id.lp10_do_homework_next_info);
        nameText = (TextView) rootView.findViewById(R.id.lp10_homework_name);
        waitButton = (TextView) rootView.findViewById(R.id.lp10_do_homework_wait);
        updateView();
    }


    private void updateView() {
        // currentEntity and workList come from the arguments and are used here without a null
        // check.
        String name = currentEntity.getName()+ "做完啦！";
        nameText.setText(name);
        // find the first item need doHommework
        for (int i = 0; i < workList.size(); i++) {
            HomeWorkDetailData.WorkDataEntity entity = workList.get(i);
            if (!TextUtils.equals(entity.getStatus(), "1")) {
                nextEntity = entity;
                break;
            }
        }
        //if not have the uncomplete item we consider all item have finished.
        if (nextEntity == null) {
            // In this branch the wait button is hidden and gets no listener.
            waitButton.setVisibility(View.INVISIBLE);
            nextInfoText.setText("完成全部作业");
            nextButton.setImageResource(R.drawable.lp10_homework_icon_finish);
            nextButton.setOnClickListener(clickListener);
        } else {
            nextInfoText.setText("下个作业");
            nextButton.setImageResource(R.drawable.lp10_homework_icon_next);
            waitButton.setOnClickListener(clickListener);
            nextButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Opens DoHomeworkInfoActivity for the given item with the same extra keys as the fragment
     * arguments, using the roll-up transition.
     */
    private void startInfoActivity(ArrayList<HomeWorkDetailData.WorkDataEntity> workList, HomeWorkDetailData.WorkDataEntity nextEntity, ChildrenInfoData childrenInfo){
        Intent intent = new Intent(activity, DoHomeworkInfoActivity.class);
        intent.putParcelableArrayListExtra("HOMEWORKDATA",workList);
        intent.putExtra("HOMEDO",nextEntity);
        intent.putExtra("CHILDRENINFODATA",childrenInfo);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
    }

    /**
     * Starts two activities in order, DoHomeworkInfoActivity and then HomeWorkActivity, both with
     * the same extras.
     */
    private void startNextHomework(ArrayList<HomeWorkDetailData.WorkDataEntity> workList, HomeWorkDetailData.WorkDataEntity nextEntity, ChildrenInfoData childrenInfo){
        Intent intent = new Intent(activity, DoHomeworkInfoActivity.class);
        intent.putParcelableArrayListExtra("HOMEWORKDATA",workList);
        intent.putExtra("HOMEDO",nextEntity);
        intent.putExtra("CHILDRENINFODATA",childrenInfo);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);

        Intent homeworkIntent = new Intent(activity, HomeWorkActivity.class);
        homeworkIntent.putParcelableArrayListExtra("HOMEWORKDATA",workList);
        homeworkIntent.putExtra("HOMEDO",nextEntity);
        homeworkIntent.putExtra("CHILDRENINFODATA",childrenInfo);
        startActivity(homeworkIntent);
    }

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            switch (view.getId()){
                case R.id.lp10_do_homework_next:
                    if (nextEntity == null){
                        HomeworkListActivity.start(activity,childrenInfo);
                    }else{
                        // The finished item's screens close first, so only the next item's
                        // screens get its events.
                        activity.finish();
                        EventBus.getDefault().post(new CloseHomeworkEvent());
                        startNextHomework(workList,nextEntity,childrenInfo);
                    }
                    break;
                case R.id.lp10_do_homework_wait:
                    // Closes this screen and the other homework screens without starting another
                    // item.
                    activity.finish();
                    EventBus.getDefault().post(new CloseHomeworkEvent());
                    break;
            }
        }
    };

    @Override
    public boolean shouldInterceptBackPress() {
        // Returns true and does nothing else, so the back button has no effect here.
        return true;
    }
}

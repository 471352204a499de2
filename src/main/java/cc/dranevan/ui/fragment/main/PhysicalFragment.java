/*
 * Shows the current student's name and photo above three tabs whose content lives in child
 * fragments, and keeps that student in step with the server. onActivityCreated wires the tab
 * clicks, selects tab 0 and starts the first fetch; EventBus events and the fragment becoming
 * visible again start later fetches. Each fetch goes through loadStudentInfo, which caches the
 * student and id, updates the header, posts a StudentIdEvent when the id changes and sets push
 * tags. showTab hands the cached studentId to a child fragment only when it first creates that
 * fragment.
 */
package cc.dranevan.ui.fragment.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.holder.DefaultChildChangedEvent;
import cc.dranevan.holder.account.StudentIdEvent;
import cc.dranevan.holder.account.StudentIdRequestEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.physical.StudentInfo;
import cc.dranevan.tools.log.Logger;
import cc.dranevan.ui.activity.CommActivity;

import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhysicalFragment extends BaseActivityFragment {
    private static final String TAG = "zph--PhysicalFragment";
    protected View rootView;
    /**
     * Id from the last successful fetch, null until then; each new result is compared with it to
     * decide whether a StudentIdEvent is posted.
     */
    private String studentId;
    private StudentInfo student;
    /**
     * Subscriber of the latest student request; loadStudentInfo checks it so a second request is
     * not started while one is still subscribed.
     */
    ResultSubscriber<StudentInfo> studentSubscriber;

    private TextView studentName;
    private ImageView studentImage;

    public static PhysicalFragment newInstance() {
        return new PhysicalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the two onMessageEvent handlers can
        // run for the whole fragment lifetime, including while it is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.lp10_main_physical_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView is set in onCreateView, which runs before this, so the lookups here find the
        // inflated views. selectDefaultTab runs before the first refresh, so on a first creation
        // tab 0's fragment is built while studentId is still null.
        bindTabClicks();
        init();
        selectDefaultTab();

        studentImage = (ImageView) rootView.findViewById(R.id.lp10_student_image);
        // Placeholder shown until a fetch succeeds; ImageLoader later gets the same drawable as
        // its placeholder and error image.
        studentImage.setImageResource(R.drawable.lp_icon_normal_children_normal);
        studentName = (TextView) rootView.findViewById(R.id.lp10_student_name);

        rootView.findViewById(R.id.lp10_select_children).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // With no student or an empty id loaded yet, the click retries the fetch instead
                // of opening the picker, so openSelectChildren only ever gets a non-empty id.
                if (isStudentMissing()) {
                    refresh();
                } else {
                    CommActivity.openSelectChildren(activity,student.getStudent_id());
                }
            }
        });

        refresh();
    }


    /**
     * Both events lead to the same refetch; a call made while a request is still subscribed does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DefaultChildChangedEvent msg) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StudentIdRequestEvent msg) {
        refresh();
    }

    private void refresh() {
        loadStudentInfo();
    }

    private void loadStudentInfo() {
        // Only start a new request when none is currently running
        if (studentSubscriber == null || studentSubscriber.isUnsubscribed()) {
            Observable<BaseResponse<StudentInfo>> observable = ApiClient.getInstance()
                    .getPhysicalApi()
                    .fetchStudentInfo();
            studentSubscriber = new ResultSubscriber<StudentInfo>() {
                @Override
                protected void onMessage(String msg) {
                    // The failure message is shown to the user. A StudentIdEvent with an empty id
                    // carries it only while no id has been cached, so listeners hear of failures
                    // only before the first success.
                    activity.showToast(msg);
                    if (TextUtils.isEmpty(studentId)) {
                        EventBus.getDefault().post(new StudentIdEvent("", msg));
                    }
                }

                @Override
                protected void onSuccess(StudentInfo data) {
                    // The comparison uses the old studentId, so it must come before the
                    // assignments below. For example, cached "a1" and server "b2" posts an event
                    // with "b2" and then caches "b2", and the next identical result posts nothing.
                    // TextUtils.equals treats two nulls as equal, so a null id on first load posts
                    // nothing.
                    if (!TextUtils.equals(data.getStudent_id(), studentId)) {
                        EventBus.getDefault().post(new StudentIdEvent(data.getStudent_id(), ""));
                    }

                    student = data;
                    studentId = student.getStudent_id();

                    ImageLoader.load(studentImage, R.drawable.lp_icon_normal_children_normal,
                            R.drawable.lp_icon_normal_children_normal,
                            data.getStudent_image());
                    studentName.setText(data.getStudent_name());

                    // Push tags built from the student's class and school, e.g. class id 12 and
                    // school id 3 give "class_12" and "school_3"; the callback only logs, whatever
                    // isSuccess says.
                    final String classTag="class_"+data.getClass_id();
                    final String schoolTag="school_"+data.getSchool_id();
                    PushAgent.getInstance(activity).getTagManager().update(new TagManager.TCallBack() {
                        @Override
                        public void onMessage(final boolean isSuccess, final ITagManager.Result result) {
                            Logger.debug(TAG, "Umeng TAG class_id="+classTag+"  schoole_id="+schoolTag);
                        }
                    },classTag,schoolTag);
                }
            };
            // Hands the subscriber to RequestManager together with the host activity's
            // lifecycleSubject and ActivityState.DESTROY.
            RequestManager.getInstance().request(
                    observable, studentSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void selectDefaultTab() {
        selectTab(0);
    }

    private void init() {

    }

    private void bindTabClicks() {
        // Only these three views get the shared listener.
        View bodyTab=rootView.findViewById(R.id.lp10_physical_body);
        View scoreTab=rootView.findViewById(R.id.lp10_physical_score);
        View reportTab=rootView.findViewById(R.id.lp10_physical_report);
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the clicked view's id to a tab index. Any other id falls through to 3,
                // which showTab ignores and which leaves every tab unstyled in updateTabStyles.
                int position = v.getId() == R.id.lp10_physical_body ? 0
                        : v.getId() == R.id.lp10_physical_score ? 1
                        : v.getId() == R.id.lp10_physical_report ? 2 : 3;

                selectTab(position);
            }
        };
        bodyTab.setOnClickListener(tabClickListener);
        scoreTab.setOnClickListener(tabClickListener);
        reportTab.setOnClickListener(tabClickListener);
    }

    private void showTab(int position) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        BaseActivityFragment fragment = null;
        ArrayList<BaseActivityFragment> hiddenFragments = new ArrayList<>();
        // Tags let the child FragmentManager find each tab's fragment again on later calls, so a
        // fragment is created once and afterwards only shown or hidden.
        String bodyTag = "physical=0";
        String scoreTag = "physical=1";
        String reportTag = "physical=2";

        BaseActivityFragment bodyFragment = (BaseActivityFragment) fm.findFragmentByTag(bodyTag);
        BaseActivityFragment scoreFragment = (BaseActivityFragment) fm.findFragmentByTag(scoreTag);
        BaseActivityFragment reportFragment = (BaseActivityFragment) fm.findFragmentByTag(reportTag);

        String tag = null;
        switch (position) {
            case 0:
                tag = bodyTag;

                // The fully qualified name is needed because this class has the same simple name.
                // The student id is passed only at creation; a reused fragment keeps the id it was
                // built with.
                fragment = (bodyFragment == null) ? cc.dranevan.ui.fragment.physical.PhysicalFragment
                        .newInstance(studentId) : bodyFragment;
                hiddenFragments.add(scoreFragment);
                hiddenFragments.add(reportFragment);
                break;
            case 1:
                tag = scoreTag;

                fragment = scoreFragment == null ? cc.dranevan.ui.fragment.physical.PhysicalScoreFragment
                        .newInstance(studentId) : scoreFragment;
                hiddenFragments.add(bodyFragment);
                hiddenFragments.add(reportFragment);
                break;
            case 2:
                tag = reportTag;

                fragment = reportFragment == null ? cc.dranevan.ui.fragment.physical.ReportFragment.newInstance(studentId) : reportFragment;
                hiddenFragments.add(bodyFragment);
                hiddenFragments.add(scoreFragment);
                break;
            // Positions outside 0 to 2 return before commit, leaving the transaction unused and
            // the visible fragment unchanged.
            default:
                return;
        }

        // Same lookup as the three above for this tag; null means the fragment was just created and
        // must be added.
        BaseActivityFragment existing = (BaseActivityFragment) fm.findFragmentByTag(tag);

        // A new fragment is added to the container under its tag; an existing one is only shown.
        if (existing == null) {
            transaction.add(R.id.lp10_main_physical_fragment_container, fragment, tag);
        } else {
            transaction.show(fragment);
        }

        // Entries are null for tabs that have never been opened, so they are skipped.
        for (BaseActivityFragment f : hiddenFragments) {
            if (f != null) {
                transaction.hide(f);
            }
        }

        transaction.commit();
    }

    public void selectTab(int position) {
        // Styles are updated before the fragment switch, even for a position that showTab rejects.
        updateTabStyles(position);
        showTab(position);
    }

    private void updateTabStyles(int position) {
        // The three arrays are parallel: index i names tab i, its image and its text, matching the
        // positions showTab uses, so they must keep the same order and length.
        int[] tabIds = {R.id.lp10_physical_body, R.id.lp10_physical_score, R.id.lp10_physical_report};
        int[] imageIds = {
                R.id.lp10_physical_body_image,
                R.id.lp10_physical_score_image,
                R.id.lp10_physical_report_text_image};
        int[] textIds = {R.id.lp10_physical_body_text, R.id.lp10_physical_score_text, R.id.lp10_physical_report_text};

        for (int i = 0; i < tabIds.length; i++) {
            View tab = rootView.findViewById(tabIds[i]);
            // The image and text are looked up inside their own tab view.
            View iv = tab.findViewById(imageIds[i]);
            TextView tv = (TextView) tab.findViewById(textIds[i]);

            // Only the tab at position is selected and bold; with position 3 none is.
            if (position == i) {
                iv.setSelected(true);
                tv.setSelected(true);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                iv.setSelected(false);
                tv.setSelected(false);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    private boolean isStudentMissing() {
        // True before any success and also when the server returned an empty id.
        return student == null || TextUtils.isEmpty(student.getStudent_id());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Refetches each time the fragment becomes visible again; the subscriber check in
        // loadStudentInfo stops overlapping requests.
        if (!hidden) {
            loadStudentInfo();
        }
    }
}

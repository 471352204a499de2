/*
 * Shows one homework item: its name, an "id/count" caption, a start or redo control whose look and
 * clicks depend on the item's state, and, for redoable or finished items, the record plus a next
 * or finish control. The item and child data go into the argument bundle in newInstance and are
 * read back in onCreate. onCreateView picks the layout from put_type, and onActivityCreated binds
 * the views. Put type "3" is the timed kind: it gets its own layout, a custom font and a circular
 * bar with a 60000 maximum. Clicks go to the host activity, which must implement HomeWorkListener,
 * to a keyboard dialog, or out as a NextHomeworkItemEvent on the default EventBus.
 */
package cc.dranevan.ui.fragment.homework;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.event.homework.NextHomeworkItemEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.DoHomeWorkData;
import cc.dranevan.tools.dialog.KeyBoardDialog;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.tools.text.TimeFormatUtils;
import cc.dranevan.ui.fragment.base.HomeWorkListener;
import cc.dranevan.widget.CircleProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class HomeworkItemFragment extends BaseActivityFragment {

    protected View rootView;
    /**
     * Item being shown, read from the arguments in onCreate; its put_type, state, record and unit
     * decide everything on screen.
     */
    private DoHomeWorkData homeworkData;
    private ChildrenInfoData childrenInfo;
    /**
     * Host activity, cast in onAttach; start clicks for put types "2" and "3" report through it.
     */
    private HomeWorkListener interaction;

    private TextView nameView;
    private TextView countView;
    private ImageView startIcon;
    private ImageView nextIcon;
    private TextView startInfoView;
    private View nextView;
    private TextView nextInfoView;
    private TextView recordView;
    /**
     * Looked up only for put type "3" and otherwise stays null; every use below sits behind the
     * same put_type check.
     */
    private CircleProgressBar progressBar;
    private LinearLayout container;

    /**
     * Both objects travel as parcelables in the argument bundle, under the same keys onCreate
     * reads back.
     */
    public static HomeworkItemFragment newInstance(DoHomeWorkData homeworkData, ChildrenInfoData childrenInfo) {
        HomeworkItemFragment fragment = new HomeworkItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("DOHOMEWOEKDATA", homeworkData);
        args.putParcelable("CHILDRENINFODATA", childrenInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeworkItemFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the activity, not the passed context, so a host that isn't a HomeWorkListener
        // fails at attach time with IllegalArgumentException, before any click needs it.
        if (getActivity() instanceof HomeWorkListener) {
            interaction = (HomeWorkListener) getActivity();
        } else {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, which needs homeworkData to choose the layout, so the fragment
        // has to be built through newInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            homeworkData = bundle.getParcelable("DOHOMEWOEKDATA");
            childrenInfo = bundle.getParcelable("CHILDRENINFODATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Put type "3" (timed) uses the layout holding the circular progress bar; every other type
        // shares the plain item layout.
        if (TextUtils.equals(homeworkData.getPut_type(), "3")) {
            rootView = inflater.inflate(R.layout.lp10_do_homework_time_item_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.lp10_do_homework_item_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nameView = (TextView) rootView.findViewById(R.id.lp10_do_homework_item_name);
        countView = (TextView) rootView.findViewById(R.id.lp10_do_homework_item_count);
        startInfoView = (TextView) rootView.findViewById(R.id.lp10_do_homework_start_info);
        recordView = (TextView) rootView.findViewById(R.id.lp10_do_homework_item_record);
        startIcon = (ImageView) rootView.findViewById(R.id.lp10_do_homework_start);
        nextIcon = (ImageView) rootView.findViewById(R.id.lp10_do_homework_next);
        nextInfoView = (TextView) rootView.findViewById(R.id.lp10_do_homework_next_info);
        nextView = rootView.findViewById(R.id.lp10_do_homework_next_view);

        nameView.setText(homeworkData.getName());

        // The bar counts up to 60 * 1000, the same value used below as a full circle.
        if (TextUtils.equals(homeworkData.getPut_type(), "3")) {
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "DINEngschrift.otf");
            recordView.setTypeface(font);
            progressBar = (CircleProgressBar) rootView.findViewById(R.id.lp10_do_homework_progress);
            progressBar.setCountDown(false);
            progressBar.setMax(60 * 1000);
        }

        // Caption is the item id over the total count, e.g. id 2 and count 5 give "2/5".
        showCountWithSuffix(homeworkData.getId() + "", "/" + homeworkData.getCount(), countView);

        // NOSTART shows the start control greyed out, with no click listener and no next control.
        if (homeworkData.getHomeworkState() == DoHomeWorkData.NOSTART) {
            startIcon.setClickable(false);
            startInfoView.setText(getStartLabel(homeworkData.getPut_type()));
            startIcon.setImageResource(R.drawable.lp10_homework_icon_unstart);
            startInfoView.setTextColor(getResources().getColor(R.color.lp10_a5e5a3));
            nextView.setVisibility(View.GONE);

        } else if (homeworkData.getHomeworkState() == DoHomeWorkData.CANSTART) {
            // A ready item looks like NOSTART but is white and clickable; the next control stays
            // hidden.
            startIcon.setOnClickListener(clickListener);
            startInfoView.setText(getStartLabel(homeworkData.getPut_type()));
            startIcon.setImageResource(R.drawable.lp10_homework_icon_start);
            startInfoView.setTextColor(getResources().getColor(R.color.white));
            nextView.setVisibility(View.GONE);

        } else if (homeworkData.getHomeworkState() == DoHomeWorkData.RESTART) {
            // RESTART and FINISH differ only in the next control's icon and label ("下一组" versus
            // "完成"); both allow a redo, show the record and post the same next-item event.
            nextView.setVisibility(View.VISIBLE);
            startIcon.setImageResource(R.drawable.lp10_homework_icon_restart);
            startIcon.setOnClickListener(clickListener);
            startInfoView.setText(getRestartLabel(homeworkData.getPut_type()));
            startInfoView.setTextColor(getResources().getColor(R.color.white));
            recordView.setVisibility(View.VISIBLE);

            nextIcon.setImageResource(R.drawable.lp10_homework_icon_next);
            nextInfoView.setText("下一组");
            if (TextUtils.equals(homeworkData.getPut_type(), "3")) {
                // Timed items show the record as a formatted duration; others show the raw record
                // with its unit in a smaller size.
                showRecord(homeworkData.getRecord(), recordView);
            } else {
                showRecordWithUnit(homeworkData.getRecord(), homeworkData.getUnit(), recordView);
            }

            // The listener goes on the next icon itself, which is why clickListener switches on
            // the lp10_do_homework_next id.
            rootView.findViewById(R.id.lp10_do_homework_next).setOnClickListener(clickListener);

        } else if (homeworkData.getHomeworkState() == DoHomeWorkData.FINISH) {
            nextView.setVisibility(View.VISIBLE);
            startIcon.setImageResource(R.drawable.lp10_homework_icon_restart);
            startIcon.setOnClickListener(clickListener);
            startInfoView.setText(getRestartLabel(homeworkData.getPut_type()));
            startInfoView.setTextColor(getResources().getColor(R.color.white));
            recordView.setVisibility(View.VISIBLE);

            nextIcon.setImageResource(R.drawable.lp10_homework_icon_finish);
            nextInfoView.setText("完成");
            if (TextUtils.equals(homeworkData.getPut_type(), "3")) {
                showRecord(homeworkData.getRecord(), recordView);
            } else {
                showRecordWithUnit(homeworkData.getRecord(), homeworkData.getUnit(), recordView);
            }

            rootView.findViewById(R.id.lp10_do_homework_next).setOnClickListener(clickListener);

        }
        if (TextUtils.equals(homeworkData.getPut_type(), "3")) {
            // Redoable or finished timed items fill the bar from their record; other timed items
            // show a full bar.
            if (homeworkData.getHomeworkState() == DoHomeWorkData.RESTART || homeworkData.getHomeworkState() == DoHomeWorkData.FINISH) {
                // A TimerTask runs on the timer's own thread, so the progress is set 200 ms later
                // through runOnUiThread rather than directly.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs once, so its timer (and the timer's thread) ends here.
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The record is parsed as seconds (unparsable text gives 0),
                                // multiplied by 1000 and passed through
                                // TimeFormatUtils.getMilliseconds; a result of 0 is drawn as a
                                // full 60000 bar instead of an empty one.
                                int value = TimeFormatUtils.getMilliseconds(NumberUtils.parseFloatOrDefault(homeworkData.getRecord(), 0) * 1000);
                                progressBar.setProgress(value == 0 ? 60 * 1000 : value);
                            }
                        });
                    }
                }, 200);
            } else {
                progressBar.setProgress(60 * 1000);
            }
        }
    }

    /**
     * One listener serves both the start icon and the next icon, told apart by view id inside
     * onSafeClick.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_do_homework_start:
                    String putType = homeworkData.getPut_type();
                    // Put type picks the action: "1" opens the keyboard dialog to type a result,
                    // while "2" and "3" ask the host activity to switch, with codes 1 and 2; any
                    // other type does nothing.
                    if (TextUtils.equals(putType, "1")) {              //手动输入
                        KeyBoardDialog dialog = KeyBoardDialog.newInstance(homeworkData);
                        dialog.show(activity.getSupportFragmentManager(), "showJumpDailog");

                    }
                    if (TextUtils.equals(putType, "2")) {
                        interaction.onHomeWorkChanged(1, homeworkData);
                    }
                    if (TextUtils.equals(putType, "3")) {              //计时
                        interaction.onHomeWorkChanged(2, homeworkData);
                    }
                    break;
                case R.id.lp10_do_homework_next:  //下一组作业条目
                    // No item is passed; whoever subscribes to NextHomeworkItemEvent decides which
                    // item comes next.
                    EventBus.getDefault().post(new NextHomeworkItemEvent());
                    break;
            }
        }
    };


    /**
     * Shared by NOSTART and CANSTART: manual-entry items (put type "1") read "手动录入", every other
     * type "开始".
     */
    private String getStartLabel(String putType) {
        String label = "开始";
        if (TextUtils.equals(putType, "1")) {
            label = "手动录入";
        }
        return label;
    }

    /**
     * Redo label for RESTART and FINISH, with the manual-entry wording for put type "1".
     */
    private String getRestartLabel(String putType) {
        String label = "重做";
        if (TextUtils.equals(putType, "1")) {
            label = "重新录入";
        }
        return label;
    }

    private void showCountWithSuffix(String text, String suffix, TextView view) {
        SpannableString spannableString = new SpannableString(text + suffix);
        // suffixStart is where the suffix begins. For "2" + "/5", the length is 3 and suffixStart
        // is 1, so "2" is 22sp and "/5" is 16sp.
        int suffixStart = spannableString.length() - suffix.length();
        AbsoluteSizeSpan fontSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(22.0F, getActivity()));
        AbsoluteSizeSpan suffixSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(16.0F, getActivity()));
        spannableString.setSpan(fontSpan, 0, suffixStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(suffixSpan, suffixStart, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
    }

    /**
     * Same split as showCountWithSuffix but with the record at 40sp and the unit at 16sp: record
     * "12" with unit "m" gives length 3 and suffixStart 2, so "12" is large and "m" small. An
     * empty unit leaves the 40sp span over the whole text.
     */
    private void showRecordWithUnit(String text, String suffix, TextView view) {
        SpannableString spannableString = new SpannableString(text + suffix);
        int suffixStart = spannableString.length() - suffix.length();
        AbsoluteSizeSpan fontSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(40.0F, getActivity()));
        AbsoluteSizeSpan suffixSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(16.0F, getActivity()));
        spannableString.setSpan(fontSpan, 0, suffixStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(suffixSpan, suffixStart, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
    }

    /**
     * Text that fails to parse becomes 0; the float is turned back into a string for
     * TimeFormatUtils.formatDuration.
     */
    private void showRecord(String text, TextView view) {
        float value = NumberUtils.parseFloatOrDefault(text, 0);
        view.setText(TimeFormatUtils.formatDuration(value + ""));
    }

}

/*
 * Times one homework item with a stopwatch and, on save, posts the measured seconds and a computed
 * score through EventBus before leaving the page. The start button drives a three-state cycle held
 * in stopped and reset: running, stopped with the result shown, and reset to zero, with each press
 * moving to the next state. While running, timerHandler ticks every 61 ms, recomputing elapsedTime
 * from a start time taken with SystemClock.elapsedRealtime and redrawing the text and progress
 * ring. Save first checks the value against the item's score range. Cancel and the back key both
 * go through one reused exit dialog.
 */
package cc.dranevan.ui.fragment.homework;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.event.homework.ItemDetail;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.DoHomeWorkData;
import cc.dranevan.modle.score.ScoreToType;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.tools.log.ToastUtils;
import cc.dranevan.tools.score.ScoreEvaluator;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.tools.text.TimeFormatUtils;
import cc.dranevan.ui.fragment.base.HomeWorkListener;
import cc.dranevan.widget.CircleProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class DoHomeWorkTimerFragment extends BaseActivityFragment {

    protected View rootView;
    /**
     * Set in onAttach from the host activity.
     */
    private HomeWorkListener callback;
    /**
     * Item being timed, read from the HOMEWORKDATA argument in onCreate. onActivityCreated reads
     * its name, ID, count and state, so it must be supplied through newInstance.
     */
    private DoHomeWorkData homeWork;
    private TextView itemNameView, itemCountView;
    private CircleProgressBar progressBar;
    private TextView recordView;
    private TextView startInfoView;
    private ImageView startIcon;
    private View saveView;
    private ImageView saveIcon;
    private TextView hintView;
    /**
     * The what value of the only message timerHandler sends; removeMessages uses it to cancel a
     * pending tick.
     */
    private static final int TIMER_MSG = 0x2;
    /**
     * Tick period in ms. It only sets how often the display refreshes, because each tick
     * recomputes the time from startTime rather than adding this value.
     */
    private static final int TIMER_DELAY = 61;
    /**
     * Milliseconds since the last scheduleTick call, kept as a float so dividing by 1000 gives
     * fractional seconds; for example, 12345 gives 12.345.
     */
    private float elapsedTime;
    private long startTime;
    private ScoreToType.ItemsEntity scoreRange;

    public static DoHomeWorkTimerFragment newInstance(DoHomeWorkData homeWork) {
        DoHomeWorkTimerFragment fragment = new DoHomeWorkTimerFragment();
        Bundle args = new Bundle();
        args.putParcelable("HOMEWORKDATA", homeWork);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement HomeWorkListener fails at once with an
        // IllegalArgumentException.
        if (getActivity() instanceof HomeWorkListener) {
            callback = (HomeWorkListener) getActivity();
        } else {
            throw new IllegalArgumentException("activity must implements"
                    + " FragmentInteraction");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            homeWork = args.getParcelable("HOMEWORKDATA");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lp10_do_homework_start_time_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView.findViewById(R.id.lp10_homework_cancel).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lp10_do_homework_save).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lp10_do_homework_start).setOnClickListener(clickListener);

        itemNameView = (TextView) rootView.findViewById(R.id.lp10_do_homework_item_name);
        itemCountView = (TextView) rootView.findViewById(R.id.lp10_do_homework_item_count);
        progressBar = (CircleProgressBar) rootView.findViewById(R.id.lp10_do_homework_progress);
        recordView = (TextView) rootView.findViewById(R.id.lp10_do_homework_item_record);
        final Typeface font = Typeface.createFromAsset(activity.getAssets(), "DINEngschrift.otf");
        recordView.setTypeface(font);
        startIcon = (ImageView) rootView.findViewById(R.id.lp10_do_homework_start);
        startInfoView = (TextView) rootView.findViewById(R.id.lp10_do_homework_start_info);
        saveView = rootView.findViewById(R.id.lp10_do_homework_save_view);

        // The ring's max is one minute in ms, and refreshTime feeds it from elapsedTime.
        progressBar.setCountDown(false);
        progressBar.setMax(60 * 1000);

        itemNameView.setText(homeWork.getName());
        // Builds text such as "3/10" from the item's ID and the total count, sized by
        // setItemCount.
        setItemCount("" + homeWork.getId(), "/" + homeWork.getCount(), itemCountView);
        // RESTART and FINISH open in the idle reset state; every other state starts timing as soon as
        // the view is ready.
        if (homeWork.getHomeworkState() == DoHomeWorkData.RESTART) {
            resetTiming();
            return;
        }
        if (homeWork.getHomeworkState() == DoHomeWorkData.FINISH) {
            resetTiming();
            return;
        }
        startTiming();
    }

    /**
     * Converts elapsedTime to seconds for the text. The ring gets TimeFormatUtils.getMilliseconds
     * of the raw value, and a zero result is drawn as a full 60000 rather than an empty ring.
     */
    public void refreshTime() {
        float elapsedSeconds = elapsedTime / 1000;
        recordView.setText(TimeFormatUtils.formatTime(elapsedSeconds));
        int ms = TimeFormatUtils.getMilliseconds(elapsedTime);
        progressBar.setProgress(ms == 0 ? 60 * 1000 : ms);
    }

    /**
     * Clears both flags before scheduling, so the first tick passes the stopped check in
     * timerHandler.
     */
    private void startTiming() {
        stopped = false;
        reset = false;
        startIcon.setImageResource(R.drawable.lp10_homework_icon_stop);
        startInfoView.setText("停止");
        saveView.setVisibility(View.GONE);
        scheduleTick();
    }

    /**
     * 每次开始计时需要重置起始时间，保证时间精准度
     */
    private void scheduleTick() {
        // Taking startTime here means every run counts from zero and no earlier elapsed time is
        // carried over.
        startTime = SystemClock.elapsedRealtime();
        timerHandler.sendEmptyMessageDelayed(TIMER_MSG, TIMER_DELAY);
    }

    /**
     * Removing the pending message stops the loop at once, while elapsedTime keeps its last value
     * for saving. The save view is made visible only in this state.
     */
    private void stopTiming() {
        stopped = true;
        reset = false;
        timerHandler.removeMessages(TIMER_MSG);
        startIcon.setImageResource(R.drawable.lp10_homework_icon_resert);
        startInfoView.setText("复位");
        saveView.setVisibility(View.VISIBLE);
    }

    /**
     * reset=true marks the idle state, so the next start press begins timing. Calling refreshTime
     * with zero clears the text and fills the ring.
     */
    private void resetTiming() {
        stopped = true;
        reset = true;
        startIcon.setImageResource(R.drawable.lp10_homework_icon_start);
        startInfoView.setText("开始");
        saveView.setVisibility(View.GONE);
        elapsedTime = 0;
        refreshTime();
    }


    /**
     * Created with the default constructor on the fragment's thread, so ticks run on the UI thread
     * and may touch views. Each tick re-posts itself only while stopped is false.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_MSG:
                    if (!stopped) {
                        elapsedTime = SystemClock.elapsedRealtime() - startTime;
                        refreshTime();
                        timerHandler.sendEmptyMessageDelayed(TIMER_MSG, TIMER_DELAY);
                    }
                    break;
                default:
            }
        }
    };

    private boolean stopped = false;
    /**
     * While stopped is true, reset tells the two idle states apart: it is false after a stop and
     * true after a reset.
     */
    private boolean reset = false;//是就重置界面，否显示统计

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                // Trace from a fresh running state: the first press finds stopped false and calls
                // stopTiming; the second finds stopped true and reset false and calls resetTiming;
                // the third finds both true and calls startTiming.
                case R.id.lp10_do_homework_start:
                    //重置，暂停当前计时，显示成绩
                    if (!stopped) {
                        stopTiming();
                        break;
                    }
                    if (!reset) {
                        resetTiming();
                        break;
                    }
                    //开始计时
                    startTiming();
                    break;
                case R.id.lp10_homework_cancel:
                    showExitDialog();
                    break;
                case R.id.lp10_do_homework_save:
                    // The check and the event use the same seconds value, elapsedTime / 1000,
                    // turned into a string by concatenation.
                    if (checkScore(elapsedTime / 1000 + "")) {
                        // The event carries the item ID, the seconds as text, and the score from
                        // ScoreEvaluator for the item's home_id, sex and grade.
                        EventBus.getDefault().post(new ItemDetail(homeWork.getId(), (elapsedTime / 1000) + "",
                                "" + ScoreEvaluator.evaluateScore((elapsedTime / 1000),
                                        homeWork.getHome_id(), homeWork.getSex(), homeWork.getGrade())));
                        //延迟返回上一页
                        final Timer timer = new Timer();
                        // TimerTask runs on a background thread, so popping the back stack is sent
                        // to the UI thread; the 200 ms delay runs before leaving. The task runs
                        // once, so it ends its timer, and a page already left pops nothing.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getFragmentManager() != null) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                });

                            }
                        }, 200);

                    }
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Accepts when no range is found for the item or when min is not below max. Otherwise the
     * parsed value must lie in [min, max], inclusive at both ends.
     */
    private boolean checkScore(String text) {
        scoreRange = ScoreEvaluator.findItemById(homeWork.getHome_id());
        if (scoreRange != null) {
            float max = scoreRange.getMax();
            float min = scoreRange.getMin();
            if (min >= max) {
                return true;
            }
            // Unparsable text becomes -1, which falls outside any range whose min is above -1.
            float value = NumberUtils.parseFloatOrDefault(text, -1.0F);
            // Written with negations so that a NaN value, which fails both comparisons, is
            // rejected too. For example, with min 5, max 60 and value 3.2, the first test fails.
            if (!(value >= min) || !(value <= max)) {

                if (homeWork != null) {
                    // Format "1" shows the bounds through TimeFormatUtils.formatDuration; other
                    // formats show the raw float text.
                    String minS = TextUtils.equals(homeWork.getFormat(), "1") ? TimeFormatUtils.formatDuration(min + "") : (min + "");

                    String maxS = TextUtils.equals(homeWork.getFormat(), "1") ? TimeFormatUtils.formatDuration(max + "") : max + "";

                    ToastUtils.show(getContext(), homeWork.getName() + "在" + minS + "-" + maxS + "之间");
                }
                // Returning false blocks the save, so the page stays and the user can retake the
                // time.
                return false;
            }
        }
        return true;
    }

    private MessageDialog exitDialog;

    /**
     * The dialog is created once and reused; it is added at once (showNow), and the isAdded check
     * stops a second copy from being shown on repeated taps or back presses.
     */
    public void showExitDialog() {
        ViewUtils.hideKeyboard(activity);
        if (exitDialog == null) {
            exitDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title),
                    "本次作业未完成,确认退出?",
                    getString(R.string.lp10_dialog_confirm),
                    getString(R.string.lp10_dialog_cancel));
            exitDialog.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    exitDialog.dismiss();
                    getFragmentManager().popBackStack();
                }

                @Override
                public void onCancel() {
                    exitDialog.dismiss();
                }
            });
        }
        if (!exitDialog.isAdded()) {
            exitDialog.showNow(getFragmentManager(), "showhomeworkExitDialog");
        }
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // Every back press shows the exit dialog and returns true.
        showExitDialog();
        return true;
    }

    /**
     * Draws the item part at 22sp and the count part at 16sp; e.g. "3" and "/10" give itemEnd 4 -
     * 3 = 1.
     */
    private void setItemCount(String item, String count, TextView textView) {
        SpannableString ss = new SpannableString(item + count);
        int itemEnd = ss.length() - count.length();
        AbsoluteSizeSpan itemSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(22.0F, getActivity()));
        AbsoluteSizeSpan countSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(16.0F, getActivity()));
        ss.setSpan(itemSpan, 0, itemEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(countSpan, itemEnd, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    /**
     * Removing the pending tick keeps timerHandler from running refreshTime after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = false;
        if (timerHandler != null) {
            timerHandler.removeMessages(TIMER_MSG);
        }
    }
}

/*
 * Runs one timed homework attempt. After all four count-in sounds load, it animates 3, 2, 1, GO
 * with a sound for each, shrinks the number away, then counts down the item's duration in 100 ms
 * ticks on a circular bar. When the countdown completes it shows "时间到" and opens a keyboard dialog
 * for the result, and confirming that dialog pops this fragment off the back stack. Pausing drops
 * the ticker and keeps how far it got, so resuming rebuilds it for the remaining time; animators
 * are paused and resumed, or on old API levels cancelled and restarted. Cancel and back both go
 * through an exit confirmation dialog.
 */
package cc.dranevan.ui.fragment.homework;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.Subscriber;
import rx.Subscription;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.DoHomeWorkData;
import cc.dranevan.tools.dialog.KeyBoardDialog;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.ui.fragment.base.HomeWorkListener;
import cc.dranevan.widget.CircleProgressBar;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HomeworkStartFragment extends BaseActivityFragment {

    protected View rootView;
    private TextView nameView;
    private TextView countView;
    private TextView numberView;
    private CircleProgressBar progressBar;
    private DoHomeWorkData homeworkData;

    private HomeWorkListener interaction;
    private SoundPool soundPool;
    /**
     * Sound ids keyed by the count-in value they announce; its size is the number of load
     * callbacks the listener waits for.
     */
    private Map<Integer, Integer> soundIds;
    private ObjectAnimator countInAnimator;
    private ObjectAnimator shrinkAnimator;

    /**
     * Read from getDuration in onCreate and treated as seconds; the bar and ticker use its tick
     * form, durationSeconds * ticksPerSecond.
     */
    private int durationSeconds;
    private int durationMillis;
    /**
     * Set when the ticker completes, so onResume never rebuilds a finished countdown.
     */
    private boolean finished = false;
    /**
     * Counts load callbacks whatever their status, so a clip that fails to load still counts
     * toward starting the count-in.
     */
    private int loadedCount = 0;
    /**
     * Serves both as the number shown and as the soundIds key to play; it goes 3, 2, 1, 0 during
     * the count-in.
     */
    int countdownValue = 3;
    /**
     * With 100 ms ticks there are 10 per second, so a 30 s duration is 300 ticks.
     */
    final int tickMillis = 100;
    final int ticksPerSecond = 1000 / tickMillis;

    private Subscription timerSubscription;
    /**
     * Bar progress saved when the ticker is unsubscribed; the bar holds elapsed ticks, so this is
     * how many ticks had passed at the pause.
     */
    private int lastProgress = 0;

    /**
     * Created on first use and then reused, so repeated cancel or back presses show the same
     * dialog.
     */
    private MessageDialog exitDialog;

    public static HomeworkStartFragment newInstance(DoHomeWorkData homeworkData) {
        HomeworkStartFragment fragment = new HomeworkStartFragment();
        Bundle args = new Bundle();
        args.putParcelable("HOMEWORKDATA", homeworkData);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeworkStartFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof HomeWorkListener) {
            interaction = (HomeWorkListener) getActivity();
        } else {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            homeworkData = bundle.getParcelable("HOMEWORKDATA");
            // Needs the arguments from newInstance; without them both durations stay 0.
            durationSeconds = homeworkData.getDuration();
            durationMillis = durationSeconds * 1000;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lp10_do_homework_start_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cancel is wired before anything else, so the user can leave during the count-in as well
        // as during the timer.
        rootView.findViewById(R.id.lp10_homework_cancel).setOnClickListener(cancelListener);

        nameView = (TextView) rootView.findViewById(R.id.lp10_do_homework_item_name);
        countView = (TextView) rootView.findViewById(R.id.lp10_do_homework_item_count);
        nameView.setText(homeworkData.getName());
        showCountWithSuffix(homeworkData.getId() + "", "/" + homeworkData.getCount(), countView);

        //初始化声音池
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);

        numberView = (TextView) rootView.findViewById(R.id.lp10_do_homework_start_num);
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "DINEngschrift.otf");
        numberView.setTypeface(font);
        // Shows 3 before any sound has loaded; the count-in itself only starts from the load
        // listener.
        numberView.setText(countdownValue + "");
        progressBar = (CircleProgressBar) rootView.findViewById(R.id.custom_progress4);
        // Hidden during the count-in; the end of shrinkAndStartTimer shows it as the timer begins.
        progressBar.setVisibility(View.GONE);

        //声音全部加载完成后才开始倒数
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Called once per clip; when the count matches the map size (four clips), the
                // count-in starts.
                loadedCount++;
                if (soundIds.size() == loadedCount) {
                    startCountIn(numberView);
                }
            }
        });
        // Loaded only once the listener is set, so no clip can finish loading unseen.
        // Sounds are keyed by the count-in number they announce, with 0 being the "go" clip.
        soundIds = new HashMap<Integer, Integer>();
        soundIds.put(3, soundPool.load(activity, R.raw.n003, 1));
        soundIds.put(2, soundPool.load(activity, R.raw.n002, 1));
        soundIds.put(1, soundPool.load(activity, R.raw.n001, 1));
        soundIds.put(0, soundPool.load(activity, R.raw.ngo, 1));
    }


    /**
     * Each one-second cycle fades the number out while growing it to 1.5x. The start plays and
     * shows 3, the first two repeats show 2 and 1, and the third repeat reaches 0 and hands over
     * to GO. The fourth allowed repeat never runs because end() is called there.
     */
    public void startCountIn(final View view) {
        countInAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f));
        countInAnimator.setInterpolator(new DecelerateInterpolator());
        countInAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                soundPool.play(soundIds.get(countdownValue), 1f, 1f, 0, 0, 1f);
                numberView.setText((countdownValue) + "");
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                countdownValue--;
                if (countdownValue > 0) {
                    soundPool.play(soundIds.get(countdownValue), 1f, 1f, 0, 0, 1f);
                    numberView.setText((countdownValue) + "");
                } else if (countdownValue == 0) {
                    // end() jumps the view to the animation's final values (transparent, 1.5x), so
                    // alpha and scale are set back to 1 after it, not before, or GO! would stay
                    // invisible.
                    countInAnimator.end();
                    numberView.setText("GO!");
                    numberView.setAlpha(1f);
                    numberView.setScaleX(1f);
                    numberView.setScaleY(1f);
                    shrinkAndStartTimer(numberView);
                    // countdownValue is 0 here, so this plays the go clip.
                    soundPool.play(soundIds.get(countdownValue), 1f, 1f, 0, 0, 1f);
                }
            }
        });
        countInAnimator.setRepeatCount(4);
        countInAnimator.setRepeatMode(ValueAnimator.RESTART);
        countInAnimator.setDuration(1000).start();
    }

    /**
     * Shrinks GO! to nothing over 500 ms; only when it ends does the timer start, with the number
     * back at full size showing the whole duration in seconds.
     */
    public void shrinkAndStartTimer(View view) {
        shrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f));
        shrinkAnimator.setInterpolator(new DecelerateInterpolator());
        shrinkAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(View.VISIBLE);
                numberView.setText(durationSeconds + "");
                numberView.setScaleY(1f);
                numberView.setScaleX(1f);
                startTimer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        shrinkAnimator.setDuration(500).start();
    }


    /**
     * Grows the text from 0 to half size over 500 ms, then asks for the result in a keyboard
     * dialog; confirming it pops this fragment and leaves the timed attempt.
     */
    public void showTimeUp(final TextView view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 0.5f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 0.5f));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Set at the start, so the text scaling in is the time-up message rather than the
                // final 0.
                view.setText("时间到");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                KeyBoardDialog dialog = KeyBoardDialog.newInstance(homeworkData);
                dialog.setListener(new KeyBoardDialog.KeyboardDialogListener() {
                    @Override
                    public void onConfirm() {
                        getFragmentManager().popBackStack();
                    }
                });
                if (dialog != null) {
                    dialog.show(getFragmentManager(), "inputScoreBytime");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(500).start();
    }


    /**
     * Emits the remaining ticks counting down to 0, the first at once and then one every 100 ms.
     * The span comes from lastProgress: a fresh 30 s run gives 30000 ms and emits 300 down to 0
     * (301 values), while after a pause at 100 elapsed ticks it gives 20000 ms and emits 200 down
     * to 0.
     */
    private Observable<Integer> buildTicker() {
        final int milliseconds = durationMillis - lastProgress * tickMillis;
        return Observable.interval(0, tickMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when onPause drops the subscription; the bar's progress at that
                        // moment is the elapsed tick count the next buildTicker subtracts.
                        lastProgress = progressBar.getProgress();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long tick) {
                        // Turns the interval count 0, 1, 2… into remaining ticks: with 300 ticks,
                        // count 0 gives 300 and count 300 gives 0.
                        return (milliseconds / tickMillis) - tick.intValue();
                    }
                })
                .take((milliseconds / tickMillis) + 1);
    }


    /**
     * Used for the first run and from onResume after a pause. Each call builds a fresh ticker from
     * lastProgress, while the bar maximum stays the full duration in ticks, so resumed progress
     * continues where it stopped.
     */
    private void startTimer() {
        progressBar.setCountDown(true);
        progressBar.setMax(durationSeconds * ticksPerSecond);
        timerSubscription = buildTicker()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onNext(Integer tick) {
                        // The incoming value is remaining ticks, so this difference is elapsed
                        // ticks: with 300 in total, value 295 gives progress 5.
                        int ticksLeft = durationSeconds * ticksPerSecond - tick;
                        progressBar.setProgress(ticksLeft);
                        // Rounds the remaining time to whole seconds with a 0.9 offset before
                        // truncation: 295 ticks gives 29.5 + 0.9 = 30.4, shown as 30; 290 gives
                        // 29.9, shown as 29; and the last value, 0, shows 0.
                        double seconds = ((float) tick) / ticksPerSecond + 0.9;
                        numberView.setText((int) seconds + "");
                    }

                    @Override
                    public void onCompleted() {
                        // Marked done before the time-up animation, so a later onResume does not
                        // rebuild the ticker.
                        finished = true;
                        progressBar.setVisibility(View.INVISIBLE);
                        showTimeUp(numberView);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        /**
         * ANDROID SDK 19版本才有模拟Pause方法
         */
        if (!finished) {
            // A ticker dropped in onPause is rebuilt here for the time that remains. Before the
            // sounds have loaded, no animator or ticker exists and nothing happens.
            if (timerSubscription != null && timerSubscription.isUnsubscribed()) {
                startTimer();
            } else {
                // Animator pause and resume exist only from API 19. On older versions the
                // animators were cancelled in onPause and are restarted from the beginning, but
                // not a count-in that has reached GO, nor a shrink whose cancel (which ends it)
                // has started the timer.
                if (Build.VERSION.SDK_INT >= 19) {
                    if (countInAnimator != null && countInAnimator.isPaused()) {
                        countInAnimator.resume();
                    }
                    if (shrinkAnimator != null && shrinkAnimator.isPaused()) {
                        shrinkAnimator.resume();
                    }
                } else {
                    if (countInAnimator != null && !countInAnimator.isRunning() && countdownValue > 0) {
                        countInAnimator.start();
                    }
                    if (shrinkAnimator != null && !shrinkAnimator.isRunning() && timerSubscription == null) {
                        shrinkAnimator.start();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing fires doOnUnsubscribe in buildTicker, which stores the elapsed ticks for
        // the rebuild in onResume.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
        // On API 19 and later, animators are paused in place; earlier versions lack pause, so
        // running animators are cancelled instead.
        if (Build.VERSION.SDK_INT >= 19) {
            if (countInAnimator != null && !countInAnimator.isPaused()) {
                countInAnimator.pause();
            }
            if (shrinkAnimator != null && !shrinkAnimator.isPaused()) {
                shrinkAnimator.pause();
            }
        } else {
            if (countInAnimator != null && countInAnimator.isRunning()) {
                countInAnimator.cancel();
            }
            if (shrinkAnimator != null && shrinkAnimator.isRunning()) {
                shrinkAnimator.cancel();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pool and its clips are made with each view in onActivityCreated.
        soundPool.release();
    }

    /**
     * Bound to the cancel view in onActivityCreated and reacts only to that id.
     */
    private View.OnClickListener cancelListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_homework_cancel:
                    confirmExit();
                    break;
            }
        }
    };


    /**
     * Hides the keyboard first. Cancelling only dismisses the dialog, and nothing here stops the
     * ticker or the animators, so the countdown carries on behind it.
     */
    public void confirmExit() {
        ViewUtils.hideKeyboard(activity);
        if (exitDialog == null) {
            exitDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title), "本次作业未完成,确认退出?",
                    getString(R.string.lp10_dialog_confirm), getString(R.string.lp10_dialog_cancel));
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
        // Keeps a second press from showing the dialog again while it is already visible.
        if (!exitDialog.isVisible()) {
            exitDialog.show(getFragmentManager(), "showhomeworkExitDialog");
        }
    }

    /**
     * Answers every back press with the exit confirmation and returns true; leaving happens only
     * through the dialog's confirm.
     */
    @Override
    public boolean shouldInterceptBackPress() {
        confirmExit();
        return true;
    }

    /**
     * Same sizing as the item screen's caption: the id at 22sp and "/count" at 16sp.
     */
    private void showCountWithSuffix(String text, String suffix, TextView view) {
        SpannableString spannableString = new SpannableString(text + suffix);
        int suffixStart = spannableString.length() - suffix.length();
        AbsoluteSizeSpan fontSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(22.0F, getActivity()));
        AbsoluteSizeSpan suffixSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(16.0F, getActivity()));
        spannableString.setSpan(fontSpan, 0, suffixStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(suffixSpan, suffixStart, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
    }
}

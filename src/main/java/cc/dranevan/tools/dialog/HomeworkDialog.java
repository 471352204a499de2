/*
 * Shows one of three homework prompts in a centered dialog fragment that takes its content's size.
 * A caller builds it with newInstance, which stores the prompt type and homework count in the
 * fragment arguments. onCreate reads them back, so they survive recreation, and onCreateView picks
 * texts, image and visible buttons by type. All button taps go through one shared click listener,
 * which reports left or right taps to the HomeworkListener given via setListener and then closes
 * the dialog. The listener is kept only in a field, not in the arguments.
 */
package cc.dranevan.tools.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.lpty.R;

/**
 * 作业模块的弹框。
 * 第1种：完成作业的弹框提示
 * 第2种：未完成作业的弹框提示
 * 第3种：未提交作业的弹框提示
 */
public class HomeworkDialog extends DialogFragment {
    /**
     * Type codes passed to newInstance and compared in onCreateView. Any other value leaves the
     * layout's own texts and image, including 0, which is what type holds when no arguments were
     * set.
     */
    public static final int TYPE_FINISHED = 0x01;
    public static final int TYPE_UNFINISHED = 0x02;
    public static final int TYPE_UNSUBMITTED = 0x03;

    private HomeworkListener listener;
    private int type;
    /**
     * Count shown in large type in front of the summary text. Only the TYPE_FINISHED prompt uses
     * it.
     */
    private int homeworkNum;

    /**
     * The values go into the arguments bundle rather than fields, so the system can restore them
     * when it recreates the fragment; onCreate reads them back under the same keys.
     */
    public static HomeworkDialog newInstance(int dialogType, int homeworkNum) {
        HomeworkDialog dialog = new HomeworkDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("DIALOG_TYPE", dialogType);
        bundle.putInt("HOMEWORK_NUM", homeworkNum);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(HomeworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses don't close the dialog; the dismiss calls in the click listener do.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CenterDialog);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("DIALOG_TYPE");
            homeworkNum = args.getInt("HOMEWORK_NUM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.lp10_submit_homework_dialog_layout, container, false);
        view.findViewById(R.id.lp10_submit_homework_left).setOnClickListener(clickListener);
        view.findViewById(R.id.lp10_submit_homework_right).setOnClickListener(clickListener);
        TextView right = (TextView) view.findViewById(R.id.lp10_submit_homework_right_text);
        TextView left = (TextView) view.findViewById(R.id.lp10_submit_homework_left_text);
        TextView homeworkFlagTextView = (TextView) view.findViewById(R.id.lp10_submit_homework_info);
        TextView homeworkInfoText = (TextView) view.findViewById(R.id.lp10_submit_homework_info_text);
        ImageView homeworkImg = (ImageView) view.findViewById(R.id.lp10_submit_homework_image);
        // The finished prompt uses the second set of button texts and puts the count in front of
        // the total text.
        if (type == TYPE_FINISHED) {
            left.setText(getText(R.string.lp10_submit_homework_dialog_btn_left2));
            right.setText(getText(R.string.lp10_submit_homework_dialog_btn_right2));
            homeworkInfoText.setText(getText(R.string.lp10_submit_homework_dialog_info_finish));

            // Builds "<count><tail>" and splits it where the tail starts. For homeworkNum 12 and a
            // 3-character tail the text has 5 characters, so headEnd is 2: the count gets the 28sp
            // span and the rest gets the 18sp span.
            String tail = getText(R.string.lp10_submit_homework_dialog_total).toString();
            SpannableString spannableString = new SpannableString(homeworkNum + tail);
            int headEnd = spannableString.length() - tail.length();
            // Sizes are converted from sp to pixels because the one-argument AbsoluteSizeSpan
            // constructor takes pixels.
            AbsoluteSizeSpan headSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(28.0F, getActivity()));
            AbsoluteSizeSpan tailSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(18.0F, getActivity()));
            spannableString.setSpan(headSpan, 0, headEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(tailSpan, headEnd, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            homeworkFlagTextView.setText(spannableString);

            homeworkImg.setImageResource(R.drawable.lp10_homework_finish_dialog);
        } else if (type == TYPE_UNFINISHED) {
            //未完成作业的弹框提示
            homeworkInfoText.setText(getText(R.string.lp10_submit_homework_dialog_info_unfinish));
            left.setText(getText(R.string.lp10_submit_homework_dialog_btn_left1));
            right.setText(getText(R.string.lp10_submit_homework_dialog_btn_right1));
            homeworkFlagTextView.setText(getText(R.string.lp10_submit_homework_dialog_total1));
            homeworkImg.setImageResource(R.drawable.lp10_homework_unfinish_dialog);
        } else if (type == TYPE_UNSUBMITTED) {
            //未提交作业的弹框提示
            homeworkInfoText.setText(getText(R.string.lp10_submit_homework_dialog_info_unsubmit));
            homeworkFlagTextView.setText(getText(R.string.lp10_submit_homework_dialog_total2));
            homeworkImg.setImageResource(R.drawable.lp10_homework_unsubmit_dialog);
            // The unsubmitted prompt offers no left/right choice. The two-button area is hidden
            // and a single dismiss view, wired to the same click listener, is shown instead.
            view.findViewById(R.id.lp10_homework_two).setVisibility(View.GONE);
            view.findViewById(R.id.lp10_homework_dismiss).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lp10_homework_dismiss).setOnClickListener(clickListener);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window attributes are set in onStart, once the dialog's window exists, so the dialog
        // takes its content's size and sits centered.
        final Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Set up by a field initializer, so it exists before onCreateView attaches it to the views.
     * Left and right taps call the listener first and then dismiss; the dismiss view only closes
     * the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener (none was set, or the dialog was recreated after a rotation)
            // every view just closes the dialog, since it cannot be cancelled.
            if (listener == null) {
                dismiss();
                return;
            }
            switch (v.getId()) {
                case R.id.lp10_submit_homework_left:
                    listener.onLeftClick();
                    dismiss();
                    break;
                case R.id.lp10_submit_homework_right:
                    listener.onRightClick();
                    dismiss();
                    break;
                case R.id.lp10_homework_dismiss:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Callbacks for the two buttons of the finished and unfinished prompts. The dialog is
     * dismissed right after each call.
     */
    public interface HomeworkListener {
        public abstract void onRightClick();

        public abstract void onLeftClick();
    }

}

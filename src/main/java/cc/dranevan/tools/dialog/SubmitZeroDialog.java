/*
 * Shows a centred, untitled dialog from a custom layout whose single confirm button only dismisses
 * it, so the caller gets no result.
 */
package cc.dranevan.tools.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cc.dranevan.lpty.R;

/**
 * Tells that nothing of the day's homework is done yet, so there is nothing to submit.
 */
public class SubmitZeroDialog extends DialogFragment {

    public static SubmitZeroDialog getInstance() {
        return new SubmitZeroDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here in onCreate, before the dialog exists, or the no-title style
        // and the centred theme are not applied to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CenterDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is also asked for no title; requestFeature must come before any content is
        // set on the window, which is why it runs before the layout is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.lp10_submit_zero_dialog_layout, container, false);
        view.findViewById(R.id.lp10_submit_zero_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}

/*
 * Shows one child awaiting review as a card with an avatar, info text and an action button, and
 * lets the user resubmit the verification request. newInstance puts the child entity into the
 * arguments as a Parcelable, and onCreate reads it back. onCreateView inflates the card, and
 * onActivityCreated finds the other views, wires the button and binds the data. A successful
 * resubmission sets the child's status to "0" and rebinds.
 */
package cc.dranevan.ui.fragment.pendingaudit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.children.ChildrenWaitData;

public class ChildAuditItemFragment extends BaseActivityFragment {
    private ChildrenWaitData.ChildrenEntity child;
    private View rootView;
    private CardView card;
    private ImageView avatar;
    private TextView actionLabel;
    private TextView infoText;
    private FrameLayout actionButton;
    public static ChildAuditItemFragment newInstance(ChildrenWaitData.ChildrenEntity child) {
        ChildAuditItemFragment fragment = new ChildAuditItemFragment();
        Bundle args = new Bundle();
        // onCreate reads the entity back under this same key, so the two strings must match.
        args.putParcelable("CHILDRENITEM", child);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, child stays null and bindData leaves the views as inflated.
        if (arguments != null){
            child = arguments.getParcelable("CHILDRENITEM");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lp10_children_pendingaudit_adapter,container,false);

        card = (CardView) rootView.findViewById(R.id.cardView);
        // Gives the card shadow room for twice its layout elevation, because CardPageTransformer
        // raises elevation up to twice the adapter's base while swiping.
        card.setMaxCardElevation(card.getCardElevation()*2.0F);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up here rather than in onCreateView, after rootView has been
        // inflated.
        avatar = (ImageView) rootView.findViewById(R.id.lp10_children_pendingaudit_adapter_img);
        actionLabel = (TextView) rootView.findViewById(R.id.lp10_children_pendingaudit_adapter_btn_info);
        infoText = (TextView) rootView.findViewById(R.id.lp10_children_pendingaudit_adapter_info);
        actionButton = (FrameLayout) rootView.findViewById(R.id.lp10_children_pendingaudit_adapter_btn);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerification(child.getId());
            }
        });
        bindData();
    }

    private void bindData() {
        if (child != null){
            ImageLoader.load(avatar,R.drawable.lp10_icon_header_error,R.drawable.lp10_icon_header_error,
                    child.getStudent_avatar());
            // The format string receives the student name, the identity type and the student name
            // again, in that order.
            infoText.setText(String.format(getResources().getString(R.string.lp10_pending_auditqueding_info),
                    child.getStudent_name(), child.getIdentity_type(),
                    child.getStudent_name()));
            // Status "0" shows the btn2 label on an unclickable button with the c9c9d0 background.
            // Status "1" shows btn1 on a clickable button with the 1fcc7b background. Any other
            // status leaves the button as it was.
            if (TextUtils.equals(child.getStatus(),"0")) {
                actionLabel.setText(getString(R.string.lp10_pending_auditqueding_btn2));
                actionButton.setClickable(false);
                actionButton.setBackgroundResource(R.drawable.lp10_angle30_circle_button_c9c9d0);
            }
            else if (TextUtils.equals(child.getStatus(),"1")){
                actionLabel.setText(getString(R.string.lp10_pending_auditqueding_btn1));
                actionButton.setClickable(true);
                actionButton.setBackgroundResource(R.drawable.lp10_angle30_circle_button_1fcc7b);
            }
        }
    }

    private void submitVerification(String childId) {
            // The progress shown here is hidden again in both callbacks.
            activity.showProgress(getString(R.string.progress_add_again));
            Observable<BaseResponse<Verification>> childrenObservable = ApiClient.getInstance().getChildrenApi().addChildAgain(childId);
            ResultSubscriber<Verification> childrenResultSubscriber = new ResultSubscriber<Verification>() {
                @Override
                protected void onMessage(String message) {
                    activity.hideProgress();
                    activity.showToast(message);
                }

                @Override
                protected void onSuccess(Verification verification) {
                    activity.hideProgress();
                    // Sets the status locally without a refetch, so bindData switches the button
                    // to unclickable and the card can't start a second submission.
                    child.setStatus("0");
                    bindData();
                }

            };
            RequestManager.getInstance().request(childrenObservable, childrenResultSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject,
                    false, false);
    }

    public CardView getCard() {
        return card;
    }
}

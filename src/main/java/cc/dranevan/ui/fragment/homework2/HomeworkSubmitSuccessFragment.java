/*
 * Shows a summary once homework has been submitted. onCreate reads the finish data from the
 * arguments. Once the activity exists, its calorie, time, unfinished and total values are written
 * into four text views as large numbers followed by smaller unit strings.
 */
package cc.dranevan.ui.fragment.homework2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.HomeWorkFinishData;
import cc.dranevan.ui.page.PageLayout;

public class HomeworkSubmitSuccessFragment extends BaseActivityFragment {
    private HomeWorkFinishData finishData;
    private View contentView;
    protected PageLayout pageLayout;

    public static HomeworkSubmitSuccessFragment newInstance(HomeWorkFinishData data){
        HomeworkSubmitSuccessFragment fragment = new HomeworkSubmitSuccessFragment();
        Bundle bundle = new Bundle();
        // The key must match the one onCreate reads back.
        bundle.putParcelable("HOMEWORKFINISHDATA",data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            finishData = bundle.getParcelable("HOMEWORKFINISHDATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLayout = PageLayout.create(activity,inflater,container);
        contentView = inflater.inflate(R.layout.lp10_homework_submit_success_layout, container,false);
        // The inflated layout is kept in contentView so showData can look up its text views later.
        pageLayout.setContentView(contentView);
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The back button uses the cancel icon on this page.
        pageLayout.enableBackButtonWithIcon(activity,R.drawable.lp_icon_cancel);

        showData(finishData);
    }

    private void showData(HomeWorkFinishData data){
        // With null data the four views keep whatever text the layout gives them.
        if (data != null){
            TextView energyText = (TextView) contentView.findViewById(R.id.lp10_submit_homework_energy);
            TextView timeText = (TextView) contentView.findViewById(R.id.lp10_submit_homework_time);
            TextView unfinishText = (TextView) contentView.findViewById(R.id.lp10_submit_homework_unfinish);
            TextView totalText = (TextView) contentView.findViewById(R.id.lp10_submit_homework_total);
            setUnitText(
                    data.getCalorie(),
                    getString(R.string.lp10_submit_homework_energy_unit),
                    energyText);
            setUnitText(
                    data.getTake_time(),
                    getString(R.string.lp10_submit_homework_time_unit),
                    timeText);
            setUnitText(
                    data.getSurplus(),
                    getString(R.string.lp10_submit_homework_unfinish_unit),
                    unfinishText);
            setUnitText(
                    data.getNum(),
                    getString(R.string.lp10_submit_homework_total_unit),
                    totalText);
        }
    }

    /**
     * The unit is appended, and the split falls at the total length minus the unit length. For "8"
     * with a three-character unit the length is 4 and start is 1, so index 0 is drawn at 20sp and
     * indexes 1 to 3 at 10sp. An empty value leaves only the small unit.
     */
    private void setUnitText(String text ,String unit,TextView textView){
        SpannableString spannable = new SpannableString(text + unit);
        int start = spannable.length() - unit.length();
        AbsoluteSizeSpan numberSpan = new AbsoluteSizeSpan(
                DensityUtils.spToPx(20.0F,getActivity()));    //数字字号设为20sp (转为px)
        AbsoluteSizeSpan unitSpan = new AbsoluteSizeSpan(
                DensityUtils.spToPx(10.0F,getActivity()));    //单位字号设为10sp (转为px)
        spannable.setSpan(numberSpan,0,start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(unitSpan,start,spannable.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}

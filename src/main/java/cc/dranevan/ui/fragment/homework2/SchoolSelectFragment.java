/*
 * Lists schools and returns the one the user taps to the calling activity. The presenter owns the
 * school data. onCreate takes its current SchoolData, refreshData asks it to load with an empty
 * keyword, and the result comes back through onLoadResult, which rereads the data on success or
 * shows the message on failure. The adapter is created only in loadData, so loadData must run
 * before refreshData or any result handler touches the adapter.
 */
package cc.dranevan.ui.fragment.homework2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.dranevan.contract.children.SchoolContract;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.children.SchoolData;
import cc.dranevan.ui.children.SchoolPresenter;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;

import java.util.List;

public class SchoolSelectFragment extends BaseRefreshListFragment implements SchoolContract.SchoolView {

    protected View rootView;
    private SchoolData schoolData;
    private SchoolContract.Presenter<SchoolData> presenter;

    public static SchoolSelectFragment newInstance(){
        return new SchoolSelectFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built with this view and the activity lifecycle subject, and it is
        // stored through setPresenter before getData is read from it.
        this.setPresenter(new SchoolPresenter(this,activity.lifecycleSubject));
        schoolData = presenter.getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lp10_homework_summary_layout,container,false);
        ViewGroup contentView = rootView.findViewById(R.id.contentView);
        contentView.addView(
                super.onCreateView(inflater,contentView,savedInstanceState)
        );
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.lp10_homework_summary_close).setOnClickListener(clickListener);
    }

    @Override
    protected void loadData() {
        // The adapter starts with whatever schools the presenter held when onCreate ran;
        // showSchools swaps in new data later.
        adapter = new SchoolAdapter(schoolData.getSchools());

        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener(){
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores taps past the end of the current list: with three schools, position 3
                // gives 3 < 4 and returns.
                if (schoolData == null || schoolData.getSchools() == null || schoolData.getSchools().size() < position + 1) return;
                SchoolData.SchoolsEntity entity = schoolData.getSchools().get(position);

                Intent intent = new Intent();
                // The chosen entity goes back under the SCHOOLENTITY key with RESULT_OK, and the
                // activity then closes.
                intent.putExtra("SCHOOLENTITY",entity);

                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
            }

            // The remaining callbacks only defer to the base listener.
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildLongClick(adapter, view, position);
            }
        });
    }

    /*======================================刷新相关 start======================================*/
    @Override
    public void refreshData() {
        // The loading view serves as the empty view while the request runs, and an empty keyword
        // is sent.
        adapter.setEmptyView(getLoadingView());
        requestSchools("");
    }

    private void requestSchools(String word){
        presenter.loadSchools(word);
    }

    @Override
    public void onLoadResult(boolean success, String res) {
        if (success){
            showSchools(res);
        }else {
            showError(res);
        }
    }

    @Override
    public void setPresenter(SchoolContract.Presenter presenter) {
        this.presenter  = presenter;
    }

    private void showSchools(String result){
        // Rereads the data from the presenter so schoolData, and with it the tap bounds check,
        // reflects the latest result.
        schoolData = presenter.getData();
        if (schoolData.getSchools() == null || schoolData.getSchools().isEmpty()){
            adapter.setEmptyView(createMessageView(getString(R.string.lp10_list_empty)));
        }
        // setNewData runs in both branches, so an empty result replaces the old rows and the empty
        // message can show.
        adapter.setNewData((List)schoolData.getSchools());
    }

    private void showError(String res){
        activity.showToast(res);
        // On failure, rows already shown stay on screen; the message becomes the empty view only
        // when there is no school to show.
        if (schoolData.getSchools() == null || schoolData.getSchools().isEmpty()){
            adapter.setEmptyView(createMessageView(res));
        }
    }
    /*======================================刷新相关 end======================================*/

    private SchoolAdapter adapter;
    class SchoolAdapter extends BaseQuickAdapter<SchoolData.SchoolsEntity,BaseViewHolder> {

        public SchoolAdapter(List<SchoolData.SchoolsEntity> list) {
            super(R.layout.lp10_homework_summary_adapter,list);
        }

        @Override
        protected void convert(BaseViewHolder helper, SchoolData.SchoolsEntity item) {
            helper.setText(R.id.lp10_homework_summary_name, item.getSchool_name());
        }
    }

    private  View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                // Closing leaves without setting a result.
                case R.id.lp10_homework_summary_close:  //关闭
                    activity.finish();
                    break;
            }
        }
    };
}

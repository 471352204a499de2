/*
 * Shows a searchable list of schools and returns the tapped one to the calling activity. A
 * SchoolPresenter created in onCreate loads schools by keyword and reports back through
 * onLoadResult. The fragment then rereads the presenter's data and gives its school list to the
 * adapter. A search runs on every text change and on the keyboard search action, and refreshData
 * loads with an empty keyword. Choosing a school puts it in the result intent under "SCHOOLENTITY"
 * with RESULT_OK and finishes the activity.
 */
package cc.dranevan.ui.fragment.children;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.contract.children.SchoolContract;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.children.SchoolData;
import cc.dranevan.ui.children.SchoolPresenter;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.ui.page.PageLayout;

import java.util.List;

public class SelectSchoolFragment extends BaseRefreshListFragment implements SchoolContract.SchoolView {


    private EditText searchEditText;
    private SchoolContract.Presenter<SchoolData> presenter;
    private SchoolData schoolData;

    protected PageLayout titleBar;
    protected View rootView;

    public SelectSchoolFragment() {
    }

    public static SelectSchoolFragment newInstance() {
        return new SelectSchoolFragment();
    }

    private SchoolAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setPresenter stores the presenter, so presenter.getData() on the next line is already
        // available for loadData's first adapter.
        setPresenter(new SchoolPresenter(this, activity.lifecycleSubject));
        schoolData = presenter.getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleBar = PageLayout.create(activity, inflater, container);
        rootView = inflater.inflate(R.layout.lp10_select_school_layout, container, false);
        ViewGroup contentView = (ViewGroup) rootView.findViewById(R.id.contentView);
        // The superclass inflates the list view, and it is nested inside this layout's
        // contentView, below the search field.
        contentView.addView(super.onCreateView(inflater, contentView, savedInstanceState));
        titleBar.setContentView(rootView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText(activity.getString( R.string.lp10_select_school_tittle));
        titleBar.enableBackButton(activity);
        searchEditText = (EditText) rootView.findViewById(R.id.lp10_add_school_search);
        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setOnEditorActionListener(searchActionListener);
    }
    @Override
    protected void loadData() {
        // The adapter is created here; refreshData, showSchools and showError all use it.
        adapter = new SchoolAdapter(schoolData.getSchools());
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.addOnItemTouchListener(new ItemClickListener() {
               @Override
               public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                   // size >= position + 1 means position is a valid index; for example, with 3
                   // schools only positions 0 to 2 pass. Other taps return nothing.
                   if(schoolData!=null&&schoolData.getSchools()!=null&&schoolData.getSchools().size()>=position+1){
                       SchoolData.SchoolsEntity entity = schoolData.getSchools().get(position);
                       Intent intent = new Intent();
                       intent.putExtra("SCHOOLENTITY",entity);
                       activity.setResult(activity.RESULT_OK,intent);
                       activity.finish();
                   }
               }


               @Override
               public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                   super.onItemLongClick(adapter, view, position);
               }

               @Override
               public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                   super.onItemChildClick(adapter, view, position);
               }

               @Override
               public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                   super.onItemChildLongClick(adapter, view, position);
               }
           });
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs on every edit, including clearing the field, which loads with an empty keyword
            // just as refreshData does.
            searchSchools(editable.toString());
        }
    };

    private TextView.OnEditorActionListener searchActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    // The keyboard search action searches only non-empty text. Returning true
                    // consumes every editor action, not only search.
                    if (searchEditText.getText() != null) {
                        String keyword = searchEditText.getText().toString();
                        if (!TextUtils.isEmpty(keyword)) {
                            searchSchools(keyword);
                        }
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    public void refreshData() {
        // The loading view stands in as the empty view until onLoadResult replaces it or data
        // arrives.
        adapter.setEmptyView(getLoadingView());
        searchSchools("");
    }

    private void searchSchools(String keyword) {
        presenter.loadSchools(keyword);
    }

    @Override
    public void onLoadResult(boolean isSucc, String message) {
        if (isSucc) {
            showSchools(message);
        } else {
            showError(message);
        }
    }

    @Override
    public void setPresenter(SchoolContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Rereads the presenter's data so schoolData follows the latest load. An empty or null list
     * gets the "empty" message view before setNewData.
     */
    private void showSchools(String message) {
        schoolData = presenter.getData();
        if (schoolData.getSchools()==null||schoolData.getSchools().isEmpty()) {
            adapter.setEmptyView(getErrorView(getString(R.string.lp10_select_school_empty)));
        }
        adapter.setNewData(schoolData.getSchools());
    }

    /**
     * The toast always shows. The error view replaces the empty view only when the current list is
     * null or empty, so results already on screen stay.
     */
    private void showError(String message) {
        activity.showToast(message);
        if (schoolData.getSchools()==null||schoolData.getSchools().isEmpty()) {
            adapter.setEmptyView(getErrorView(message));
        }

    }
    /**
     * Each row shows only the school name; the whole entity goes back through the result intent.
     */
    class SchoolAdapter extends BaseQuickAdapter<SchoolData.SchoolsEntity, BaseViewHolder> {
        public SchoolAdapter(List<SchoolData.SchoolsEntity> schools) {
            super(R.layout.lp10_select_school_adapter, schools);
        }

        @Override
        protected void convert(BaseViewHolder helper, SchoolData.SchoolsEntity entity) {
            helper.setText(R.id.lp10_school_name, entity.getSchool_name());
        }
    }
}

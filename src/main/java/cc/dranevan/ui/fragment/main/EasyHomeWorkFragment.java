/*
 * Shows today's exercise homework for the selected child. refreshData cancels any pending request
 * and fetches today's data. On success, showTodayData stores workEntity and selectedChild, updates
 * the header avatar and name, and calls loadData, which puts the PageLayout into an error, empty
 * or list state. The adapter, its footer and its click handling are set up on the first non-empty
 * load; later loads only swap the data. EventBus events either reload after a child switch or
 * replace one item in place, and skipNextLoad lets onHiddenChanged refresh without the loading
 * view.
 */
package cc.dranevan.ui.fragment.main;

import rx.Observable;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.holder.DefaultChildChangedEvent;
import cc.dranevan.event.easywork.EasyWorkItemHolder;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.children.SelectChildrenData;
import cc.dranevan.modle.easywork.EasyWorkEntity;
import cc.dranevan.modle.easywork.EasyWorkItemEntity;
import cc.dranevan.modle.easywork.EasyWorkTodayData;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.DoHomeworkInfoActivity;
import cc.dranevan.ui.activity.EasyWorkDoActivity;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.ui.page.PageLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 轻松作业
 * 今日作业
 */
public class EasyHomeWorkFragment extends BaseRefreshListFragment{
	private static final String TAG = "zph-EasyHomeWork";

	/**
	 * Stays null until loadData first sees a non-empty item list; from then on the same instance
	 * is reused.
	 */
	private WorkItemAdapter adapter;
	/**
	 * The in-flight request; it is kept so the next refreshData can unsubscribe it and only the
	 * newest response reaches showTodayData.
	 */
	private ResultSubscriber<EasyWorkTodayData> todayRequest;
	/**
	 * Null until a response arrives; loadData treats null as a failure, and refreshData shows the
	 * loading view while it is null or empty.
	 */
	private EasyWorkEntity workEntity;
	/**
	 * Source of the student id passed to the record and child-selection screens; null until the
	 * first successful load.
	 */
	private SelectChildrenData.ChildListEntity selectedChild;


	private ImageView avatarView;
	private TextView nameView;

	/**
	 * List view built by the base class; onCreateView places it inside stateLayout.
	 */
	protected View contentView;
	// 状态视图
	private PageLayout stateLayout;
	// 下次刷新时不显示加载视图
	private boolean skipNextLoad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	public static EasyHomeWorkFragment newInstance(){
		return new EasyHomeWorkFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base list view is wrapped by the PageLayout and the wrapper's root is returned, so
		// the title bar and state views surround the list.
		stateLayout = PageLayout.create(activity, inflater, container);
		contentView = super.onCreateView(inflater, container,savedInstanceState);
		stateLayout.setContentView(contentView);
		return stateLayout.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		skipNextLoad = false;

		// The record screen needs a student id, so before any child has loaded the label only
		// triggers a reload.
		stateLayout.setTitleRightLabel("记录", new SafeClickListener() {
			@Override
			public void onSafeClick(View view) {
				if(selectedChild != null && selectedChild.getStudent_id() != null) {
					CommActivity.openEasyHomeworkRecord(activity, selectedChild.getStudent_id());
				} else {
					refreshData();
				}
			}
		});
		// Opens child selection with the current student id; does nothing while no child has been
		// loaded.
		stateLayout.showCircleView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedChild != null) {
					CommActivity.openSelectChildren(activity, selectedChild.getStudent_id());
				}
			}
		});
		stateLayout.setTitleText("今日作业");
		avatarView = stateLayout.getCircleImage();
		avatarView.setImageResource(R.drawable.lp_icon_normal_children_normal);
		nameView = stateLayout.getCircleText();

	}

	@Override
	protected void initRecyclerView() {
		super.initRecyclerView();
		super.initRefreshRecyclerView();
	}


	@Override
	protected void loadData() {
		// A null entity or null item list shows a retry error, and an empty list shows the empty
		// image and returns before the adapter is touched.
		if(workEntity == null || workEntity.getItems() == null) {
			stateLayout.showErrorWithRetry(new PageLayout.RetryListener() {
				@Override
				public void onRetry() {
					refreshData();
				}
			}, "获取作业失败,请稍后重试");
		} else {
			if(workEntity.getItems().isEmpty()) {
				stateLayout.showErrorWithImage("老师今天没有安排锻炼项目", R.drawable.lp10_icon_homework_empty);
				return;
			}
			stateLayout.showContent();
			// Only the data is replaced, so the footer and touch listener are added once; the
			// footer keeps the times from the first non-empty load.
			if(adapter != null) {
				adapter.setNewData(workEntity.getItems());
				return;
			}
			adapter = new WorkItemAdapter(workEntity.getItems());
			//footer
			updateFooter();
			recyclerView.setAdapter(adapter);
			recyclerView.addOnItemTouchListener(new ItemClickListener() {
				@Override
				public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
					if(workEntity.getItems() != null && workEntity.getItems().size() < position+1) {
						return;
					}
				}

				@Override
				public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
					super.onItemChildClick(adapter, view, position);
					// Checked against the current list, which may have been replaced since the row
					// was bound.
					if(workEntity !=null && workEntity.getItems() != null && position < workEntity.getItems().size()) {
						switch (view.getId()) {
							case R.id.lp11_work_finish_btn:
								// Only unfinished items (finish other than 1) open the do screen,
								// and the row position is passed along with the item.
								if(workEntity.getItems().get(position).getFinish() != 1) {
									//完成按钮
									Log.d(TAG, "完成按钮执行");
									EasyWorkDoActivity.startEasyWorkDo(activity, position, workEntity.getItems().get(position));
								}
								break;
							case R.id.lp11_work_detail_btn:
								Log.d(TAG, "查看详情按钮执行");
								//查看详情
								EasyWorkItemEntity entity = workEntity.getItems().get(position);
								Intent intent = new Intent(activity, DoHomeworkInfoActivity.class);
								// The item is handed to the detail screen under the "HOMEDO" key.
								intent.putExtra("HOMEDO", entity);
								startActivity(intent);
								activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
								break;
						}
					}
				}
			});
		}
	}

	@Override
	public void refreshData() {
		// skipNextLoad suppresses the loading view for exactly one refresh; otherwise it appears
		// only when no list is shown, so pull-to-refresh keeps the current items visible.
		if(skipNextLoad) {
			skipNextLoad = false;
		} else if(workEntity == null || workEntity.getItems() == null || workEntity.getItems().size() <=0) {
			stateLayout.showLoading();
		}
		if(todayRequest != null && !todayRequest.isUnsubscribed()) {
			todayRequest.unsubscribe();
		}
		Observable<BaseResponse<EasyWorkTodayData>> pageObservable = ApiClient.getInstance().getEasyWorkApi().fetchTodayWork();
		todayRequest = new ResultSubscriber<EasyWorkTodayData>() {
			@Override
			protected void onMessage(String message) {
				// On a failure message: stop the refresh spinner, show a retry page with the
				// message and also toast it.
				if(swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
				stateLayout.showErrorWithRetry(new PageLayout.RetryListener() {
					@Override
					public void onRetry() {
						refreshData();
					}
				}, message);
				EasyHomeWorkFragment.this.activity.showToast(message);
			}

			@Override
			protected void onSuccess(EasyWorkTodayData data) {
				// loadData, reached through showTodayData, may still swap this content state for
				// an error or empty page.
				stateLayout.showContent();
				showTodayData(data);
			}
		};

		// Ties the request to the activity's lifecycle, ending at DESTROY.
		RequestManager.getInstance().request(pageObservable, todayRequest, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
	}

	private void showTodayData(EasyWorkTodayData data) {
		if(swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
		// A null payload is shown as a retry error rather than an empty list.
		if(data == null) {
			stateLayout.showErrorWithRetry(new PageLayout.RetryListener() {
				@Override
				public void onRetry() {
					refreshData();
				}
			}, "获取作业信息失败，请稍后重试");
		} else {
			stateLayout.showContent();
			// Both fields are replaced before loadData, which reads workEntity.
			workEntity = data.getWorkEntity();
			selectedChild = data.getSelectedChild();
			// nameView is null before onActivityCreated, and the header is left unchanged when no
			// child came back.
			if(nameView != null && selectedChild != null) {
				nameView.setText(selectedChild.getStudent_name());
				ImageLoader.load(avatarView, R.drawable.lp_icon_normal_children_normal, R.drawable.lp_icon_normal_children_normal, selectedChild.getStudent_image());
			}
			loadData();

		}
	}

	/**
	 * Parses a loosely typed map instead of EasyWorkTodayData, then follows the same path as
	 * showTodayData.
	 */
	private void showMapData(Object object) {
		if(object == null) {
			stateLayout.showErrorWithRetry(new PageLayout.RetryListener() {
				@Override
				public void onRetry() {
					refreshData();
				}
			}, "获取作业信息失败，请稍后重试");
		} else {
			stateLayout.showContent();
			Map<String, Object> map = (Map<String, Object>)object;
			Gson gson = (new GsonBuilder()).create();
			// Serializing each sub-map back to JSON and parsing it turns it into a typed object; a
			// missing key gives null, Gson parses "null" to null, and loadData then shows the
			// failure page.
			workEntity = gson.fromJson(gson.toJson((Map<String, Object>) map.get("work_info")), EasyWorkEntity.class);
			selectedChild = gson.fromJson(gson.toJson((Map<String, Object>) map.get("student_info")), SelectChildrenData.ChildListEntity.class);
			if(nameView != null && selectedChild != null) {
				nameView.setText(selectedChild.getStudent_name());
				ImageLoader.load(avatarView, R.drawable.lp_icon_normal_children_normal, R.drawable.lp_icon_normal_children_normal, selectedChild.getStudent_image());
			}
			loadData();

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(DefaultChildChangedEvent event) {
		refreshData();
		Log.d(TAG, "检测到切换了孩子");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EasyWorkItemHolder itemHolder) {
		int position = itemHolder.getPosition();
		if(workEntity !=null && workEntity.getItems() != null && workEntity.getItems().size() > position && itemHolder.getItem() !=null) {
			workEntity.getItems().set(position, itemHolder.getItem());
			adapter.setNewData(workEntity.getItems());
			Log.d(TAG, "作业完成了");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			// 重新显示时刷新，但不显示加载视图
			skipNextLoad = true;
			refreshData();
		}
	}

	private void updateFooter() {
		if(workEntity != null && adapter != null) {
			// Start and end times fill the two %s slots in order.
			String footerTxt = String.format("作业仅限当天%s—%s内完成", workEntity.getStartTime(), workEntity.getEndTime());
			adapter.addFooterView(createFooterView(footerTxt));
		}
	}

	private View createFooterView(String content) {
		// Inflated with a null parent, so layout params must be set by hand;
		// DrawerLayout.LayoutParams is a MarginLayoutParams, which the footer accepts.
		View view = activity.getLayoutInflater().inflate(R.layout.lp11_main_homework_info_footer, null);
		// Full width, and the height of the content.
		DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		TextView textView = (TextView) view.findViewById(R.id.lp10_homework_footer_text);
		textView.setText(content);
		return view;
	}

	/**
	 * Binds name, detail and finish state, and registers the two buttons as child clicks so
	 * onItemChildClick receives them.
	 */
	class WorkItemAdapter extends BaseQuickAdapter<EasyWorkItemEntity,BaseViewHolder> {

		public WorkItemAdapter(List<EasyWorkItemEntity> data) {
			super(R.layout.lp11_main_homework_info_adapter, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, EasyWorkItemEntity item) {
			helper.setText(R.id.lp11_work_name_tv, item.getItemName())
					.setText(R.id.lp11_work_detail_tv, item.getItemDetail())
					.addOnClickListener(R.id.lp11_work_detail_btn)
					.addOnClickListener(R.id.lp11_work_finish_btn);
			ImageView imageView = (ImageView) helper.getView(R.id.lp11_work_finish_btn);
			// Same test as the click handler: finish == 1 shows the completed image, and any other
			// value shows the active button.
			if(item.getFinish() == 1) {
				//图片
				imageView.setImageResource(R.drawable.lp11_easy_work_finish_btn_end);
			} else {
				imageView.setImageResource(R.drawable.lp11_easy_work_finish_btn);
			}

		}


	}
}

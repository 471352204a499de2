/*
 * Tests BaseQuickAdapter inside a real RecyclerView: paging through the load-more footer, and the
 * positions reported for item and child clicks when a header is present. The adapter wraps the
 * mutable rows list with a two-line platform layout. setUp hosts the RecyclerView in an activity.
 * layout() measures, lays out and idles the looper, so that rows and footer are actually bound and
 * any posted load-more callback runs. pagesAsked counts onLoadMore calls and is the measure of
 * every paging step.
 */
package cc.dranevan.basemoudle.widget.adapter;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseQuickAdapterTest {
    private RecyclerView recyclerView;
    private final List<String> rows = new ArrayList<>(Arrays.asList("a", "b", "c"));
    private int pagesAsked;
    private final BaseQuickAdapter<String, BaseViewHolder> adapter =
            new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_2, rows) {
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    helper.setText(android.R.id.text1, item).addOnClickListener(android.R.id.text2);
                }
            };

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
    }

    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String loadMoreText() {
        // Assumes the footer is the last laid-out child and that its second child holds the
        // message. A hidden message is reported as "loading".
        ViewGroup row = (ViewGroup) recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        TextView message = (TextView) row.getChildAt(1);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "loading";
    }

    @Test
    public void loadMoreAsksOncePerPageRetriesOnTapAndStopsAtTheEnd() {
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreListener(new BaseQuickAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                pagesAsked++;
            }
        });
        // The first layout binds the footer while only three rows exist, which asks for page one.
        layout();
        assertEquals(1, pagesAsked);
        adapter.notifyDataSetChanged();
        layout();
        assertEquals("a request in flight is not asked again", 1, pagesAsked);

        // Five rows now. loadMoreComplete ends the outstanding page, so the next footer bind asks
        // again, giving 2.
        rows.addAll(Arrays.asList("d", "e"));
        adapter.setNewData(rows);
        adapter.loadMoreComplete();
        layout();
        assertEquals(2, pagesAsked);

        // After a failure the footer shows the retry text. A tap on the footer row asks again,
        // giving 3.
        adapter.loadMoreFailed();
        layout();
        assertEquals("加载失败，点击重试", loadMoreText());
        recyclerView.getChildAt(recyclerView.getChildCount() - 1).performClick();
        layout();
        assertEquals(3, pagesAsked);

        // Once loading has ended, the footer is still counted as a row: 5 data rows plus 1.
        // Rebinding it asks for nothing more.
        adapter.setLoadMoreEnd(false);
        layout();
        assertEquals("没有更多数据了", loadMoreText());
        adapter.notifyDataSetChanged();
        layout();
        assertEquals(3, pagesAsked);
        assertEquals(5 + 1, adapter.getItemCount());
    }

    @Test
    public void clicksReportDataPositionsPastTheHeader() {
        final List<String> clicks = new ArrayList<>();
        // The header occupies adapter position 0, so child 2 shows "b" and child 3 shows "c". The
        // listener must subtract the header to get data positions 1 and 2.
        adapter.addHeaderView(new TextView(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                clicks.add("item " + adapter.getItem(position));
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                clicks.add("child " + adapter.getItem(position));
            }
        });
        layout();
        recyclerView.getChildAt(2).performClick();
        recyclerView.getChildAt(3).findViewById(android.R.id.text2).performClick();
        // A click on the header itself must report nothing, which is why the expected list has
        // only two entries.
        recyclerView.getChildAt(0).performClick();
        assertEquals(Arrays.asList("item b", "child c"), clicks);
    }
}

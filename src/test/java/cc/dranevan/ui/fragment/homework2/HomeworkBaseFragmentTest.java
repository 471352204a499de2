/*
 * One Robolectric test follows a homework item from the day's list into the screen where it is
 * done. It signs in, takes the first of today's items held in HomeworkState for the default
 * student, opens HomeworkListActivity through startTodayDetail, and clicks the row holding the
 * detail view. It then checks that the HomeWorkActivity intent carries that item's id under
 * "HOMEDO", builds the screen from that intent, and checks the item name.
 */
package cc.dranevan.ui.fragment.homework2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkDetailData.WorkDataEntity;
import cc.dranevan.stub.HomeworkState;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.HomeWorkActivity;
import cc.dranevan.ui.activity.HomeworkListActivity;
import cc.dranevan.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeworkBaseFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Test
    public void aWorksRowInTheDaysListStartsDoingIt() {
        // The permissions MainActivity lists are granted on the application shadow before any
        // screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MainActivity().permissions);
        StubState.Account parent = stub.login();
        // This item is checked later by id and by name, so it must be the first of today's items
        // for the default student.
        HomeworkState.Item first = stub.state().area(HomeworkState.class)
                .items(parent.defaultStudentId, HomeworkState.today()).get(0);
        ChildrenInfoData child = new ChildrenInfoData();
        child.setStudent_id(parent.defaultStudentId);
        child.setWorkDate(HomeworkState.today());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The caller's shadow records the intent instead of launching it; the next statement
        // builds the list screen from it.
        HomeworkListActivity.startTodayDetail(caller, child);
        HomeworkListActivity list = Robolectric.buildActivity(HomeworkListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Waits until at least one row with the detail view has been bound.
        stub.waitFor(() -> list.findViewById(R.id.lp10_homework_item_detail_click) != null);

        RecyclerView rows = list.findViewById(R.id.base_recyclerview);
        // findContainingItemView climbs from the first detail view found up to its row, so the
        // click goes to the row itself.
        View row = rows.findContainingItemView(list.findViewById(R.id.lp10_homework_item_detail_click));
        row.performClick();
        Intent doing = shadowOf(list).getNextStartedActivity();
        assertEquals(HomeWorkActivity.class.getName(), doing.getComponent().getClassName());
        // The "HOMEDO" extra is a parcelable WorkDataEntity whose id must match the item taken
        // from the state.
        assertEquals(first.id, ((WorkDataEntity) doing.getParcelableExtra("HOMEDO")).getId());

        ActivityController<HomeWorkActivity> controller = Robolectric.buildActivity(HomeWorkActivity.class, doing);
        HomeWorkActivity screen = controller.setup().get();
        assertEquals(first.name, ((TextView) screen.findViewById(R.id.lp10_do_homework_item_name)).getText().toString());
        // Its pages leave EventBus, so they don't answer a later test's events.
        controller.pause().stop().destroy();
    }
}

package cc.dranevan.ui.fragment.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkDetailData.WorkDataEntity;
import cc.dranevan.stub.HomeworkState;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.DoHomeworkInfoActivity;
import cc.dranevan.ui.activity.HomeWorkActivity;
import cc.dranevan.ui.activity.HomeWorkActivityTest;
import cc.dranevan.ui.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeworkFinishFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Test
    public void theDoneScreenOffersTheNextItemOrClosesTheItemScreens() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(new MainActivity().permissions);
        StubState.Account parent = stub.login();
        List<HomeworkState.Item> items = stub.state().area(HomeworkState.class).items(parent.defaultStudentId, HomeworkState.today());
        items.get(0).status = "1";
        items.get(1).status = "0";
        Intent doing = HomeWorkActivityTest.doIntent(items, parent.defaultStudentId, 0);
        HomeWorkActivity itemScreen = Robolectric.buildActivity(HomeWorkActivity.class, doing).setup().get();
        ArrayList<WorkDataEntity> list = doing.getParcelableArrayListExtra("HOMEWORKDATA");
        CommActivity.openDoHomeworkFinish(app, list, list.get(0), (ChildrenInfoData) doing.getParcelableExtra("CHILDRENINFODATA"));
        CommActivity done = Robolectric.buildActivity(CommActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals(items.get(0).name + "做完啦！", ((TextView) done.findViewById(R.id.lp10_homework_name)).getText().toString());
        assertEquals("下个作业", ((TextView) done.findViewById(R.id.lp10_do_homework_next_info)).getText().toString());
        done.findViewById(R.id.lp10_do_homework_next).performClick();
        // Both the item page and, over it, the item screen of the next item.
        Intent next = shadowOf(app).getNextStartedActivity();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeWorkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DoHomeworkInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(items.get(1).id, ((WorkDataEntity) next.getParcelableExtra("HOMEDO")).getId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        done.findViewById(R.id.lp10_do_homework_wait).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.isFinishing());
        assertTrue(itemScreen.isFinishing());
    }
}
